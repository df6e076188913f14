/*
 * Sets the account's pay password together with a security question and answer. The password
 * arrives as the "password" extra from the starting screen. On confirm, setPayPass checks the
 * account and answer, form-encodes account, question id, answer and password into a POST body, and
 * sends it. On "00000" it marks MyApplication as having a pay password, then opens PersonActivity
 * and closes.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.RequestUrl;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密保问题与交易密码界面
 */
public class SecurityActivity extends Activity {
    private EditText mSecurityAnswer;
    private RequestQueue mQueue;
    private Spinner mSpinnerQuestion;
    /**
     * Comes from the "password" extra and must be present, because URLEncoder.encode throws on a
     * null string.
     */
    private String payPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        mQueue = Volley.newRequestQueue(this);
        mSecurityAnswer = (EditText)findViewById(R.id.ev_securityAnswerId_security);
        mSpinnerQuestion = (Spinner)findViewById(R.id.spinnerQuestionId_security);
        Intent intent = getIntent();
        payPwd = intent.getStringExtra("password");
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.bt_confirmModifyId_modifyPass:
                setPayPass();
                break;
        }
    }

    private void setPayPass(){
        final String  account = ((MyApplication) this.getApplication()).getAccount();
        if(account == null || account.equals("")){
            Toast.makeText(this,"请重新登陆",Toast.LENGTH_LONG).show();
            return;
        }

        // Question ids are 1-based: the spinner's selected item id plus one, so item id 0 is sent
        // as "1".
        String id = (mSpinnerQuestion.getSelectedItemId() + 1) + "";
        String answer = mSecurityAnswer.getText().toString();
        // An empty answer stops here before any request is made.
        if(answer == null || answer.equals("")){
            Toast.makeText(this,"请输入密保问题答案",Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("Id","==========="+"密保id:"+id);
        // 答案与密码为用户输入，需编码后放入HTTPS的POST请求体，不拼入URL
        String encodedAnswer = answer;
        String encodedPayPwd = payPwd;
        try {
            // Encoding keeps reserved characters from splitting fields; for example, an answer
            // "a&b" becomes "a%26b" rather than starting a new field.
            encodedAnswer = URLEncoder.encode(answer, "UTF-8");
            encodedPayPwd = URLEncoder.encode(payPwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String strUrl = RequestUrl.URL + RequestUrl.SetPayPass;
        // Fields are joined in name=value&... form to match the content type declared below.
        String body = "account="+account +
                "&id="+id +
                "&answer="+encodedAnswer +
                "&payPwd="+encodedPayPwd;
        // This constructor takes the body as a string and still parses the response as JSON.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, strUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if(jsonObject.getString("resultCode").equals("00000")){
                        // Updating the cached flag to 1 lets a newly created PersonActivity route
                        // charge clicks to ChargeActivity instead of CreatePass.
                        Toast.makeText(SecurityActivity.this,"设置交易密码成功",Toast.LENGTH_LONG).show();
                        ((MyApplication) SecurityActivity.this.getApplication()).setHavePaypassword(1);//表示用户已经设置交易密码
                        startActivity(new Intent(SecurityActivity.this,PersonActivity.class));
                        finish();
                    }else{
                        Toast.makeText(SecurityActivity.this,jsonObject.getString("resultMessage"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SecurityActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SecurityActivity.this,volleyError.toString(),Toast.LENGTH_LONG).show();
            }
        }) {
            // JsonObjectRequest would otherwise declare a JSON content type; overriding it tells
            // the server the body is a form, matching the name=value encoding above.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        mQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads started in onCreate.
        mQueue.stop();
    }

    /** 返回事件 */
    public void getBack(View view) {
        finish();
    }

}
