/*
 * Lets the courier reject a parcel identified by the "seCode" extra. Tapping reject sends a GET to
 * reject_express. If the server answers "00000", openBox queues a second GET to open_box for the
 * same code, and the screen moves to HomeActivity at once with a rejection message and the code.
 * The open-box result arrives after that and is reported only by toast or log.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  选择是否拒收界面
 */
public class RejectActivity extends Activity {
    private String mSeCode;
    private RequestQueue mQueue;
    /**
     * Read once in onCreate from MyApplication and shared by both requests.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_state2);
        /** 获得运单号 */
        Intent intent = this.getIntent();
        // Both requests send this code as-is; it is not checked for null or empty.
        mSeCode = intent.getStringExtra("seCode");
        mQueue = Volley.newRequestQueue(this);
        account = ((MyApplication) this.getApplication()).getAccount();
    }

    /** 点击事件 */
    public void click(View view){
        switch (view.getId()){
            case R.id.iv_rejectId_collectstate2:
                rejectExpress();
                break;
        }
    }

    /** 拒收请求 */
    private void rejectExpress(){

        // Checks the account cached at creation, so a login made after this screen opened is not
        // seen here.
        if (account == null || account.equals("")){
            Toast.makeText(RejectActivity.this,"请重新登陆",Toast.LENGTH_LONG).show();
            return;
        }

        String url = "http://api.parcel-locker.example/app/courier/reject_express.html?" +
                "account="+account +
                "&seCode="+mSeCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("resultCode");
                    // Only the success code has a branch: any other code does nothing, and JSON or
                    // network errors only log, so the user stays on this screen.
                    if (code.equals("00000")){
                        Log.d("拒收","拒收成功");

                        // openBox only enqueues its request and returns, so the navigation below
                        // does not wait for the box to open.
                        openBox();

                        Intent intent = new Intent(RejectActivity.this, HomeActivity.class);
                        Bundle bundle = new Bundle();
                        // HomeActivity receives the message under "data" and the waybill code
                        // under "number".
                        bundle.putString("data","运费不足，已拒收！");
                        bundle.putString("number",mSeCode);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Because the screen finishes here, openBox's toasts appear after this
                        // screen has closed.
                        finish();
                    }
                } catch (JSONException e) {
                    Log.d("拒收","拒收失败");
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("拒收","网络异常，拒收失败");
            }
        });
        mQueue.add(jsonObjectRequest);
    }
    /**开箱*/
    private void openBox(){
        String url = "http://api.parcel-locker.example/app/base/open_box.html?account="+account+"&seCode="+mSeCode;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("resultCode").equals("00000")){
                        Log.d("拒收","开箱成功");
                        Toast.makeText(RejectActivity.this,"开箱成功",Toast.LENGTH_LONG).show();
                    }else {
                        Log.d("拒收","开箱失败");
                        Toast.makeText(RejectActivity.this, jsonObject.getString("resultMessage") + ",开箱失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RejectActivity.this,"网络异常,开箱失败",Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, so the user sees no message for them.
                Log.d("Service",volleyError.toString());
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**  返回事件 */
    public void getBack(View view) {
        finish();
    }
}
