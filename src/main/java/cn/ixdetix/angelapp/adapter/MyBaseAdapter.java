/*
 * Feeds the my-shop list with one row per SelectStore, showing the cabinet name and the send and
 * collect counts with their labels. A row is inflated from item_myshop only when no recycled view
 * is given, and all three texts are reset on each call, so a reused row never keeps another
 * store's values.
 */
package cn.ixdetix.angelapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.object.SelectStore;

import java.util.List;

/**
 * 我的店铺列表：柜子名称、派件数、揽件数
 */
public class MyBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<SelectStore> mList;

    public MyBaseAdapter(Context context, List<SelectStore> list) {
        this.mContext = context;
        this.mList = list;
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
        // The position doubles as the row id, so ids follow positions rather than stores.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the layout params set on the row's root in the
            // XML.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myshop, null);
        }
        SelectStore store = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cabinetNameId_myshop)).setText(store.getCabinetName());
        ((TextView) convertView.findViewById(R.id.tv_sendId_myshop)).setText("派件：" + store.getSend());
        ((TextView) convertView.findViewById(R.id.tv_collectId_myshop)).setText("揽件：" + store.getCollect());
        return convertView;
    }
}
