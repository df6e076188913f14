/*
 * Feeds a ListView from a list of maps and picks one of three row layouts per item from the
 * Integer under its "type" key (0, 1 or 2, matching TYPE_1 to TYPE_3). getView inflates a fresh
 * layout for the item's type and binds its TextViews through a holder. It fills them from keys
 * that depend on the type: title, address and sendno for type 0; message and number for type 1;
 * title, distance, time and address for type 2. Type-0 rows show the current clock time from
 * getSystemTime rather than a value from the map.
 */
package cn.ixdetix.angelapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixdetix.angelapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> mList;
    /**
     * Must equal the number of distinct type values; every getItemViewType result must lie in 0 to
     * VIEW_TYPE-1.
     */
    final int VIEW_TYPE = 3;

    public static final int TYPE_1 = 0;
    public static final int TYPE_2 = 1;
    public static final int TYPE_3 = 2;


    public HomeAdapter(Context context, ArrayList<HashMap<String, Object>> mData) {
        this.mContext = context;
        this.mList = mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item must hold an Integer under "type", since the value is cast and unboxed
        // directly.
        return (Integer) mList.get(position).get("type");
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    /**
     * Holders keep the TextViews found in one row layout: ViewHolder serves type 0, ViewHolder2
     * type 1 and ViewHolder3 type 2.
     */
    public class ViewHolder {
        TextView mName;
        TextView mAddr;
        TextView mNum;
        TextView mTime;
    }

    public class ViewHolder2 {
        TextView mMessage;
        TextView mNumber;
    }

    public class ViewHolder3 {
        TextView mTitle;//标题
        TextView mAddress;//地址
        TextView mTime;
        TextView mDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;
        // The type chooses both the layout to inflate and the holder used by the binding switch
        // below; for types 0 to 2, exactly one holder is non-null.
        int type = getItemViewType(position);
        // 每次都重新创建布局，不复用convertView
        if (true) {
            switch (type) {
                case TYPE_1: //第一种布局
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_listview, null);
                    viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_titleId_home);
                    viewHolder.mAddr = (TextView) convertView.findViewById(R.id.tv_addressId_home);
                    viewHolder.mNum = (TextView) convertView.findViewById(R.id.tv_numId_home);
                    viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time_home);

                    break;

                case TYPE_2://第二种布局
                    viewHolder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_right_home_listview, null);
                    viewHolder2.mMessage = (TextView) convertView.findViewById(R.id.tv_messageId);
                    viewHolder2.mNumber = (TextView) convertView.findViewById(R.id.tv_numberId);

                    break;

                case TYPE_3://第三种布局
                    viewHolder3 = new ViewHolder3();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_right_listview, null);
                    viewHolder3.mTitle = (TextView) convertView.findViewById(R.id.tv_rtitleId_home);
                    viewHolder3.mAddress = (TextView) convertView.findViewById(R.id.tv_addressId_home);
                    viewHolder3.mTime = (TextView) convertView.findViewById(R.id.tv_time_home);
                    viewHolder3.mDistance = (TextView) convertView.findViewById(R.id.tv_disance_home);
                    break;

            }

        } else {
            switch (type) {
                case TYPE_1: //第一种布局
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;

                case TYPE_2://第二种布局
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;

                case TYPE_3://第三种布局
                    viewHolder3 = (ViewHolder3) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            //使用不同的View，根据不同的数据源
            case TYPE_1:
                viewHolder.mName.setText(mList.get(position).get("title").toString());
                viewHolder.mAddr.setText(mList.get(position).get("address").toString());

                // sendno is wrapped as a count label, e.g. 3 becomes 待揽件：3个.
                viewHolder.mNum.setText("待揽件：" + mList.get(position).get("sendno").toString() + "个");
                viewHolder.mTime.setText(getSystemTime());

                break;
            case TYPE_2:
                viewHolder2.mMessage.setText(mList.get(position).get("message").toString());
                viewHolder2.mNumber.setText(mList.get(position).get("number").toString());
                break;
            case TYPE_3:
                viewHolder3.mTitle.setText(mList.get(position).get("title").toString());

                // distance is shown in metres, e.g. 120 becomes 距离：120米.
                viewHolder3.mDistance.setText("距离：" + mList.get(position).get("distance").toString() + "米");
                viewHolder3.mTime.setText(mList.get(position).get("time").toString());
                viewHolder3.mAddress.setText(mList.get(position).get("address").toString());


                break;
        }
        return convertView;
    }

    /**
     * Formats the current local time as year/month/day hour:minute. Calendar.MONTH is zero-based,
     * hence the +1. Fields are not zero-padded, so five past nine prints as 9:5.
     */
    public String getSystemTime() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取年份
        int month = c.get(Calendar.MONTH) + 1; //获取月份
        int day = c.get(Calendar.DATE); //获取日
        int hour = c .get(Calendar.HOUR_OF_DAY); //时
        int minute = c.get(Calendar.MINUTE); //分

        return String.format("%d/%d/%d %d:%d" ,year ,month , day , hour, minute);
    }
}
