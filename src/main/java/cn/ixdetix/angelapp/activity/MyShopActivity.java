/*
 * Lets the signed-in courier pick a start and end date and fetch per-cabinet counts for the stores
 * they referred, shown in a ListView. onCreate sets both date pickers and both date labels to
 * today. Tapping a label reveals its picker, and picker changes rewrite that label through
 * onDateChanged. The query button hides both pickers and sends the two labels' text to the server,
 * so the labels, not the Date holders, are what the query reads.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.adapter.MyBaseAdapter;
import cn.ixdetix.angelapp.object.SelectStore;
import cn.ixdetix.angelapp.util.MyApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends Activity implements DatePicker.OnDateChangedListener{

    /**
     * Volley queue created in onCreate and stopped in onDestroy; each query adds one GET request
     * to it.
     */
    private RequestQueue mQueue;
    private DatePicker mDatePickerStartDate;
    private DatePicker mDatePickerEndDate;
    /**
     * Filled by onDateChanged with a 1-based month; a new one is created each time the start label
     * is tapped, and it is not read when building the query.
     */
    private Date mStartDate;
    private Date mEndDate;
    private TextView mStartDateShow;
    private TextView mEndDateShow;
    private ListView mSelectStore;

    /**
     * Plain holder for a picked date; month is stored 1-based, the same as shown to the user.
     */
    private class Date{
        private int year;
        private int month;
        private int day;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop);
        mQueue = Volley.newRequestQueue(this);


        //日期
        mDatePickerStartDate = (DatePicker)findViewById(R.id.datepickerStartDateId_myshop);
        mDatePickerEndDate = (DatePicker)findViewById(R.id.datepickerEndDateId_myshop);
        Calendar c = Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0; the pickers take it as-is, and only the
        // display strings add one.
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);
        /** OnDateChangedListener 日期改变监听*/
        mDatePickerStartDate.init(year, month, day, this);
        mDatePickerEndDate.init(year, month, day, this);

        mStartDateShow = (TextView)findViewById(R.id.tv_startDateId_myshop);
        mEndDateShow = (TextView)findViewById(R.id.tv_endDateId_myshop);
        // Same unpadded year/month/day form that onDateChanged writes; for example, month index 2
        // and day 7 show as .../3/7.
        String date = String.format("%d/%d/%d",year,month+1,day);
        mStartDateShow.setText(date);
        mEndDateShow.setText(date);
        mSelectStore = (ListView)findViewById(R.id.lv_storeId_myshop);
    }

    /**
     * Click handler for views wired from the layout; showing one picker always hides the other, so
     * only one is open at a time.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.tv_startDateId_myshop:
                // A holder must exist before the start picker reports a change, because
                // onDateChanged writes into mStartDate without creating it.
                mStartDate = new Date();
                mDatePickerEndDate.setVisibility(View.GONE);
                mDatePickerStartDate.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_endDateId_myshop:
                mEndDate = new Date();
                mDatePickerStartDate.setVisibility(View.GONE);
                mDatePickerEndDate.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_queryId_myshop:
                mDatePickerStartDate.setVisibility(View.GONE);
                mDatePickerEndDate.setVisibility(View.GONE);
                selectReferrerStore();
                break;
        }
    }

    /**
     * Asks the server for store counts between the two dates shown in the labels, using the
     * account held by MyApplication.
     */
    private void selectReferrerStore(){
        String account = ((MyApplication)this.getApplication()).getAccount();
        String startDate = mStartDateShow.getText().toString();
        String endDate = mEndDateShow.getText().toString();
        // The label text goes into the query string as displayed, so the slashes of the
        // year/month/day form are part of the parameter values.
        String url = "http://api.parcel-locker.example/app/courier/select_referrer_store_count.html?account="+account+
                "&startDate="+startDate+"&endDate="+endDate;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // "00000" is the success code; any other code only shows the server's
                    // resultMessage and leaves the current list as it was.
                    if(jsonObject.getString("resultCode").equals("00000")){
                        Toast.makeText(MyShopActivity.this,jsonObject.getString("resultMessage"),Toast.LENGTH_LONG).show();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        List<SelectStore> selectStoreList = new ArrayList<SelectStore>();
                        // Each element must carry all four string keys; one missing key throws
                        // JSONException, which skips the adapter update for the whole response.
                        for(int i = 0 ; i< dataArray.length() ; i++){
                            SelectStore selectStore = new SelectStore();
                            JSONObject obj = dataArray.getJSONObject(i);
                            selectStore.setCabinetCode(obj.getString("cabinetCode"));
                            selectStore.setCabinetName(obj.getString("cabinetName"));
                            selectStore.setCollect(obj.getString("collect"));
                            selectStore.setSend(obj.getString("send"));
                            selectStoreList.add(selectStore);
                        }
                        // A new adapter replaces the old one on every successful query; an empty
                        // data array yields an empty list.
                        mSelectStore.setAdapter(new MyBaseAdapter(MyShopActivity.this,selectStoreList));

                    }else{
                        Toast.makeText(MyShopActivity.this,jsonObject.getString("resultMessage"),Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyShopActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for transport or HTTP errors; the toast appends the error's
                // text.
                Toast.makeText(MyShopActivity.this,"网络异常"+volleyError.toString(),Toast.LENGTH_LONG).show();
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's worker threads that Volley.newRequestQueue started in onCreate.
        mQueue.stop();
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        switch (datePicker.getId()){
            case R.id.datepickerStartDateId_myshop:
                // DatePicker months are zero-based; adding one gives the calendar month (11
                // becomes 12), and both the holder and the label use it.
                int month = monthOfYear+1;
                mStartDate.year = year;
                mStartDate.month = month;
                mStartDate.day = dayOfMonth;
                String date = String.format("%d/%d/%d",year,month,dayOfMonth);
                mStartDateShow.setText(date);
                break;
            case R.id.datepickerEndDateId_myshop:
                int monthEndDate = monthOfYear+1;
                mEndDate.year = year;
                mEndDate.month = monthEndDate;
                mEndDate.day = dayOfMonth;
                String dateEnd = String.format("%d/%d/%d",year,monthEndDate,dayOfMonth);
                mEndDateShow.setText(dateEnd);
                break;
        }

    }

    /**  返回事件 */
    public void getBack(View view) {
        // Closes this screen and returns to whichever screen started it.
        finish();
    }

}
