/*
 * Collects a cardholder name, card number and amount, and sends them with the account held by
 * MyApplication as one withdrawal request through a Volley queue. The queue is created in onCreate
 * and stopped in onDestroy. click checks the three fields in order before anything is sent. The
 * JSON reply's resultCode decides between a success dialog and an error toast. The dialog's layout
 * opens PersonActivity when tapped.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class GetMoneyActivity extends Activity {

	private EditText name;
	private EditText num;
	private EditText money;
	/**
	 * Set only inside the response listener, from the last reply's resultCode.
	 */
	private String mResultCode;
	private RequestQueue queue;
	private MyApplication application;
	/**
	 * Chooses which of the two images the confirm button shows next; it flips on every click,
	 * whatever the validation outcome.
	 */
	private boolean isClick;
	private ImageView mOkIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney);
		queue = Volley.newRequestQueue(this);
		application = (MyApplication) getApplication();
		mOkIv = (ImageView) findViewById(R.id.iv_OKbtn_getMoneyBGId);
		name = (EditText) findViewById(R.id.et_cardName);
		num = (EditText) findViewById(R.id.et_cardNum);
		money = (EditText) findViewById(R.id.et_cardMoney);	

			

	}

	public void click(View view) {

		String et_name = name.getText().toString().trim();
		String et_num = num.getText().toString().trim();
		String et_money = money.getText().toString().trim();

		// The checks are nested, so only the first empty field is reported: with name and amount
		// both empty, only the name toast appears.
		if (et_name != null && !et_name.equals("")) {

			if (et_num != null && !et_num.equals("")) {

				if (et_money != null && !et_money.equals("")) {
					
					// Every value goes through Uri.encode, so a space, an ampersand or a Chinese
					// name cannot break the query; a space in the name becomes %20.
					String url = "http://api.withdraw.example/app/base/withdraw_deposits.html?account=" + Uri.encode(application.getAccount()) + "&bankCardId=" + Uri.encode(et_num) + "&money=" + Uri.encode(et_money) + "&cardholder=" + Uri.encode(et_name);

					// With a null body, Volley's JsonObjectRequest sends a GET, and both listeners
					// run on the main thread, so the toasts and dialog are allowed there.
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
						//请求成功的返回
						@Override
						public void onResponse(JSONObject response) {

							Log.i("TAG,getCode", response.toString());
							
							try {
								// getString throws JSONException when the key is absent, which
								// leads to the catch below and its failure toast.
								mResultCode = response.getString("resultCode");

								// Only the exact string 00000 counts as success; any other code
								// shows the input-error toast.
								if (mResultCode.equals("00000")) {
									dialog();
								} else {
									Toast.makeText(GetMoneyActivity.this, "输入数据有问题，请认真查看", Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(GetMoneyActivity.this, "数据段错误，提现失败", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						//请求失败的返回
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(GetMoneyActivity.this, "网络异常，提现失败", Toast.LENGTH_SHORT).show();
						}
					});

					//把这个请求添加进队列中
					queue.add(jsonObjectRequest);
					
				} else {
					Toast.makeText(this, "金钱输入不能为空", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "银行卡号输入不能为空", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "姓名输入不能为空", Toast.LENGTH_SHORT).show();
		}

		// Runs after validation, so the image flips even when a field was empty or no request was
		// sent.
		if (!isClick) {
			mOkIv.setImageResource(R.drawable.wancheng_pressed);
			isClick = true;

		} else {
			mOkIv.setImageResource(R.drawable.wancheng_normal);
			isClick = false;
		}

	}

	private void dialog() {
		
		View dialogLogin = getLayoutInflater().inflate(R.layout.dialog_get_money, null);

		Dialog dialog = new Dialog(this, R.style.dialog);

		dialog.setContentView(dialogLogin);

		dialog.show();

		LinearLayout layout = (LinearLayout) dialogLogin.findViewById(R.id.layout_id_dialog_get_money);
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GetMoneyActivity.this, PersonActivity.class));
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched to listeners of a
		// destroyed activity.
		queue.stop();
	}

	public void getBack(View view) {
		
		finish();
		
	}

}
