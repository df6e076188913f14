/*
 * Shows the details of a send-express order passed in by the starting screen and lets the courier
 * open a locker box for it. onCreate reads the SendExpressDetailInfo parcel from the intent and
 * fills the labels. Tapping the open-box image calls OpenBox, which checks the account, waybill
 * code and sender phone before sending a GET to the open_box endpoint. On success the same parcel
 * is forwarded to FillMsgActivity and this screen closes; the person-centre image opens
 * PersonActivity.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.object.SendExpressDetailInfo;
import cn.ixdetix.angelapp.util.MyApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

//查看详情界面

public class OrderInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Created in onCreate and stopped in onDestroy; OpenBox adds its request here.
     */
    private RequestQueue queue;

    private ImageView iv_openbox;

    private ImageView iv_personCenter;

	/**
	 * Set once from the intent in onCreate; OpenBox reads it for validation and forwards it
	 * unchanged on success.
	 */
	private SendExpressDetailInfo sendExpressDetailInfo;

    private TextView tv_submitInfor;

	private boolean mBegetOrderInfo = false;

	private int REQUEST_CODE_ORDERINFO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
        setContentView(R.layout.activity_orderinfo);

		queue = Volley.newRequestQueue(this);

        //获取订单信息
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The starting intent must carry the parcel under "SendExpressDetail"; every label below
        // dereferences it.
        sendExpressDetailInfo = bundle.getParcelable("SendExpressDetail");

        TextView tv_descrip = (TextView)findViewById(R.id.id_description);
        // A field holding the literal text "null" is shown blank; the same rule is repeated for
        // each label below.
        tv_descrip.setText(sendExpressDetailInfo.getDescription().equals("null") ? "" : sendExpressDetailInfo.getDescription());

        TextView tv_orderNum = (TextView)findViewById(R.id.id_orderNum);
        tv_orderNum.setText(sendExpressDetailInfo.getSeCode().equals("null") ? "" : sendExpressDetailInfo.getSeCode());

        TextView tv_sender = (TextView)findViewById(R.id.id_sender);
        tv_sender.setText(sendExpressDetailInfo.getSenderName().equals("null") ? "" : sendExpressDetailInfo.getSenderName());

        TextView tv_senderAddr= (TextView)findViewById(R.id.id_senderAddr);
        tv_senderAddr.setText(sendExpressDetailInfo.getSenderAddress().equals("null") ? "" : sendExpressDetailInfo.getSenderAddress());

        TextView tv_receiverAddr= (TextView)findViewById(R.id.id_receiverAddr);
        tv_receiverAddr.setText(sendExpressDetailInfo.getReceiverAddress().equals("null") ? "" : sendExpressDetailInfo.getReceiverAddress());

        TextView tv_senderPhone  = (TextView)findViewById(R.id.id_senderPhone);
        tv_senderPhone.setText(sendExpressDetailInfo.getSenderPhone().equals("null") ? "" : sendExpressDetailInfo.getSenderPhone());

        TextView tv_receiverPhone = (TextView)findViewById(R.id.id_receiverPhone);
        tv_receiverPhone.setText(sendExpressDetailInfo.getReceiverPhone().equals("null") ? "" : sendExpressDetailInfo.getReceiverPhone());

        TextView tv_weight = (TextView)findViewById(R.id.id_weight);
        tv_weight.setText(sendExpressDetailInfo.getWeight().equals("null") ? "" : sendExpressDetailInfo.getWeight());


        iv_openbox = (ImageView) findViewById(R.id.iv_openboxId_Orderinfo);
        // Java assertions are normally disabled on Android, so these lines do not stop execution
        // when a view is missing.
        assert iv_openbox != null;
        iv_openbox.setOnClickListener(this);

        iv_personCenter = (ImageView) findViewById(R.id.iv_personcenterId_Orderinfo);
        assert iv_personCenter != null;
        iv_personCenter.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; only the open-box and person-centre images are registered as
        // listeners in onCreate.
        switch (v.getId()){
            case R.id.iv_openboxId_Orderinfo:
                OpenBox(v);
                break;
            case R.id.iv_personcenterId_Orderinfo:
                Intent intent = new Intent(OrderInfoActivity.this,PersonActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_settingId_Orderinfo:
                intent = new Intent(OrderInfoActivity.this,SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

	//调用开箱
	public void OpenBox(View view) {

		// The account comes from MyApplication; without it no request is sent.
		String  account = ((MyApplication) this.getApplication()).getAccount();
		if (account == null||account.equals("")) {
			Toast.makeText(this,"未能获得账户信息",Toast.LENGTH_LONG).show();
			return;
		}

		// The waybill code identifies the box to open and is the only order field sent to the
		// server.
		final String seCode = sendExpressDetailInfo.getSeCode();
		if (seCode == null || seCode.equals("")) {
			Toast.makeText(OrderInfoActivity.this,"运单号不能为空",Toast.LENGTH_LONG).show();
			return;
		}

        final String senderPhone = sendExpressDetailInfo.getSenderPhone();
		// The sender phone is not sent, but the box is opened only when one is known; the text
		// "null" counts as missing, matching how the labels treat it.
		if (senderPhone == null || senderPhone.equals("") || senderPhone.equals("null")) {
			Toast.makeText(this,"不能获得发件人电话信息",Toast.LENGTH_LONG).show();
			return;
		}

		String strUrl = "http://api.parcel-locker.example/app/base/open_box.html?account="+account+"&seCode="+seCode;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(strUrl,null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("TAG",response.toString());
				try {
						String resultCode = response.getString("resultCode");//00000表示返回正常
					    // "00000" means the box opened; any other code shows the server's
					    // resultMessage after a failure prefix.
					    if(resultCode.equals("00000")){
						   Toast.makeText(OrderInfoActivity.this,"开箱成功",Toast.LENGTH_LONG).show();


							Intent intent = new Intent(OrderInfoActivity.this,FillMsgActivity.class);
							Bundle bundle = new Bundle();
							// Passes the same parcel under the same key, so FillMsgActivity
							// receives the order this screen showed.
							bundle.putParcelable("SendExpressDetail",sendExpressDetailInfo);
							intent.putExtras(bundle);
							startActivity(intent);

							// Finishing removes this screen from the back stack, so leaving
							// FillMsgActivity does not show it again.
							finish();
					    }else{
					    	String message = response.getString("resultMessage");
							Toast.makeText(OrderInfoActivity.this,"开箱失败"+message,Toast.LENGTH_LONG).show();
					    }

				} catch (JSONException e) {
						e.printStackTrace();
						// A response missing resultCode or resultMessage is reported as a plain
						// failure.
						Toast.makeText(OrderInfoActivity.this,"开箱失败",Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("TAG",String.valueOf(error.getMessage()));
				// Network or HTTP errors only log and toast; nothing is forwarded and the screen
				// stays open.
				Toast.makeText(OrderInfoActivity.this,"网络异常，开箱失败",Toast.LENGTH_LONG).show();
			}
		});
		queue.add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's threads started in onCreate.
		queue.stop();
	}

}
