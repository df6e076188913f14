/*
 * Builds the home list from three kinds of rows. An optional result message can come in the
 * starting intent. Nearby cabinets and their pending pickup orders are fetched from the server,
 * and tapping an order row opens its detail screen. Scanning a cabinet code through the capture
 * activity looks the cabinet up, stores its name, code and type in the shared application object
 * and opens the send-box screen. Each of the three requests shown goes through one Volley queue
 * and a ResultListener that reaches onSuccess only when resultCode is "00000". Pressing back twice
 * finishes every activity registered with AppManager.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.adapter.HomeAdapter;
import cn.ixdetix.angelapp.object.SendExpressDetailInfo;
import cn.ixdetix.angelapp.util.MapDistance;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.RequestUrl;
import cn.ixdetix.angelapp.util.exit;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：操作结果、附近待揽件、扫描柜子投件
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the scan; onActivityResult ignores any result that carries another code.
     */
    private static final int SCAN_CABINET = 0;

    private RequestQueue queue;
    private MyApplication application;
    /**
     * The adapter is given this same list, so rows appended here show once notifyDataSetChanged is
     * called, and onItemClick reads rows by the clicked position.
     */
    private ArrayList<HashMap<String, Object>> mList;
    private HomeAdapter mAdapter;
    /**
     * Tracks back presses for the double-press exit in onKeyDown.
     */
    private exit mExit = new exit();

    /** 服务器返回成功时处理应答，否则提示resultMessage */
    private abstract class ResultListener implements Response.Listener<JSONObject> {
        /**
         * Subclasses put their success handling here. A code other than "00000" shows the server's
         * resultMessage instead. A missing key, or a JSONException thrown from onSuccess, shows
         * the data-error toast.
         */
        abstract void onSuccess(JSONObject json) throws JSONException;

        @Override
        public void onResponse(JSONObject json) {
            try {
                // getString throws when resultCode is absent, which lands in the catch below
                // instead of escaping the response callback.
                if (json.getString("resultCode").equals("00000")) {
                    onSuccess(json);
                } else {
                    Toast.makeText(HomeActivity.this, json.getString("resultMessage"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(HomeActivity.this, "数据段错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The same listener serves all three requests, so every Volley error, including a timeout or
     * an HTTP error status, shows the same toast.
     */
    private final Response.ErrorListener mNetworkError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(HomeActivity.this, "网络异常", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets AppManager.finishAllActivity close this screen.
        AppManager.addActivity(this);
        setContentView(R.layout.activity_home);

        queue = Volley.newRequestQueue(this);
        application = (MyApplication) getApplication();

        mList = new ArrayList<HashMap<String, Object>>();
        Bundle bundle = getIntent().getExtras();
        // A caller can pass a "data" message, and optionally a "number", to show as a TYPE_2 row
        // at the top. Without it the list starts empty until the nearby request answers.
        if (bundle != null && bundle.getString("data") != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", HomeAdapter.TYPE_2);
            map.put("message", bundle.getString("data"));
            map.put("number", bundle.getString("number", ""));
            mList.add(map);
        }
        mAdapter = new HomeAdapter(this, mList);
        ListView listView = (ListView) findViewById(R.id.lv_homeId);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.layout_scanId_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back in onActivityResult under SCAN_CABINET.
                startActivityForResult(new Intent(HomeActivity.this, CaptureActivity.class), SCAN_CABINET);
            }
        });

        //记住登录时不经过登录界面，在这里启动定位
        LoginActivity.InitLocation(application.mLocationClient);
        // getNearbySendExpressInfo reads the stored lat/lng straight after this start call, so it
        // uses whatever position the application object already holds.
        application.mLocationClient.start();
        getNearbySendExpressInfo();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_personcenterId_home:
                startActivity(new Intent(this, PersonActivity.class));
                break;
            case R.id.iv_settingId_home:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    //附近的待揽件
    private void getNearbySendExpressInfo() {
        final String lat = application.getLat();
        final String lng = application.getLng();
        // With no stored position no request is made, so the list holds at most the intent's
        // result row.
        if (lat == null || lng == null) {
            Toast.makeText(this, "未能获取您的位置", Toast.LENGTH_LONG).show();
            return;
        }
        // Each query value is URI-encoded, so characters such as & or spaces in the account or
        // coordinates stay inside their parameter.
        String url = RequestUrl.URL + RequestUrl.GetNearbySendExpressInfo + "?account=" + Uri.encode(application.getAccount())
                + "&lat=" + Uri.encode(lat) + "&lng=" + Uri.encode(lng);
        queue.add(new JsonObjectRequest(url, null, new ResultListener() {
            @Override
            void onSuccess(JSONObject json) throws JSONException {
                // The coordinates captured when the request was built are used, so distances are
                // measured from where the request was sent.
                double myLat = Double.parseDouble(lat);
                double myLng = Double.parseDouble(lng);
                JSONArray cabinets = json.getJSONArray("data");
                for (int i = 0; i < cabinets.length(); i++) {
                    JSONObject cabinet = cabinets.getJSONObject(i);
                    JSONArray orders = cabinet.getJSONArray("orders");
                    // Each cabinet adds one TYPE_1 header row with its order count under "sendno",
                    // followed by one TYPE_3 row per order; a cabinet with 2 orders adds 3 rows.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("type", HomeAdapter.TYPE_1);
                    map.put("title", cabinet.getString("cabinetName"));
                    map.put("address", cabinet.getString("address"));
                    map.put("sendno", orders.length());
                    mList.add(map);
                    for (int j = 0; j < orders.length(); j++) {
                        JSONObject order = orders.getJSONObject(j);
                        double distance = MapDistance.getGPS_distance(myLat, myLng, order.getDouble("lat"), order.getDouble("lng"));
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("type", HomeAdapter.TYPE_3);
                        item.put("title", "订单：" + order.getString("seCode"));
                        item.put("seCode", order.getString("seCode"));
                        item.put("address", order.getString("address"));
                        item.put("time", order.getString("createTime"));
                        // The long cast truncates rather than rounds, e.g. 1234.9 becomes 1234.
                        item.put("distance", (long) distance);
                        mList.add(item);
                    }
                }
                // Rows are appended after any existing ones, so the intent's result row stays
                // first; the list only redraws after this call.
                mAdapter.notifyDataSetChanged();
            }
        }, mNetworkError));
    }

    //点击待揽件订单查看详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = mList.get(position);
        // Header and result rows do nothing on click; only TYPE_3 rows carry a "seCode" to query.
        if (!item.get("type").equals(HomeAdapter.TYPE_3)) {
            return;
        }
        String url = RequestUrl.URL + RequestUrl.QuerySendExpressDetail + "?account=" + Uri.encode(application.getAccount())
                + "&seCode=" + Uri.encode(item.get("seCode").toString());
        queue.add(new JsonObjectRequest(url, null, new ResultListener() {
            @Override
            void onSuccess(JSONObject json) throws JSONException {
                Intent intent = new Intent(HomeActivity.this, OrderInfoActivity.class);
                Bundle bundle = new Bundle();
                // The detail is wrapped as a Parcelable so the receiving screen can read it back
                // under the "SendExpressDetail" key.
                bundle.putParcelable("SendExpressDetail", new SendExpressDetailInfo(json.getJSONObject("data")));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, mNetworkError));
    }

    //扫描柜子二维码返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results for other request codes are ignored, so data is only read
        // after a successful scan.
        if (requestCode != SCAN_CABINET || resultCode != RESULT_OK) {
            return;
        }
        // The capture activity returns the decoded code under "result".
        String code = data.getExtras().getString("result");
        Log.i("TAG", "result============================" + code);
        String url = RequestUrl.URL + RequestUrl.QueryCabinetByCode + "?account=" + Uri.encode(application.getAccount())
                + "&cabinetCode=" + Uri.encode(code);
        queue.add(new JsonObjectRequest(url, null, new ResultListener() {
            @Override
            void onSuccess(JSONObject json) throws JSONException {
                JSONObject cabinet = json.getJSONObject("data");
                // The cabinet details are stored in the application object before SendBoxActivity
                // starts, rather than passed in the intent.
                application.setCabinetName(cabinet.getString("cabinetName"));
                application.setCabinetCode(cabinet.getString("cabinetCode"));
                application.setCabinetType(cabinet.getString("cabinetType"));
                startActivity(new Intent(HomeActivity.this, SendBoxActivity.class));
            }
        }, mNetworkError));
    }

    //连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows a toast and arms mExit; a second press while isExit reports
            // true finishes every registered activity. Returning true consumes the back key, so
            // this screen never finishes on a single press.
            if (mExit.isExit()) {
                AppManager.finishAllActivity();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExit.clickTwiceExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
