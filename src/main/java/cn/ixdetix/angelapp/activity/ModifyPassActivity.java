/*
 * Lets the user change a password by entering the old one and the new one twice. The input is
 * validated locally before anything is posted to the server. Each field shows its own clear icon
 * only while it has focus. Leaving by the back icon or the Back key goes through a confirm dialog.
 * The request is a form-encoded POST on the activity's Volley queue; on a success resultCode the
 * server message is shown and the screen closes.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.RequestUrl;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassActivity extends Activity implements View.OnFocusChangeListener {

	private EditText m_formerPass, m_newPass, m_newPassAgn;
	private MyApplication application;
	private String message;
	private String mResultCode;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		setContentView(R.layout.activity_modifypass);
		application = (MyApplication) getApplication();
		queue = Volley.newRequestQueue(this);
		setFocusChangeListen();
	}

	/**
	 * Single click handler for the layout's buttons. The three clear icons empty their matching
	 * field, the back icon opens the leave dialog, and the confirm button runs validation.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.iv_backId_modifyPass:
			isGiveupModify();
			break;
		case R.id.iv_modifyNewPassId_modifyPass:
			m_newPass.setText(null);
			break;
		case R.id.iv_modifyNewPassAgnId_modifyPass:
			m_newPassAgn.setText(null);
			break;
		case R.id.iv_modifyFormerId_modifyPass:
			m_formerPass.setText(null);
			break;
		case R.id.bt_confirmModifyId_modifyPass:
			confirmDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * Checks run in this order, and the first failure stops with a toast: old password empty, both
	 * new fields empty, new fields different, shorter than 6 characters, contains a CJK ideograph.
	 */
	private void confirmDialog(){
		if (TextUtils.isEmpty(m_formerPass.getText().toString())) {
			Toast.makeText(this, "请输入原来的密码", Toast.LENGTH_LONG).show();
		} else {
			// Only both empty hits this branch; if just one is empty, the inequality check below
			// rejects it.
			if (m_newPass.getText().toString().length() == 0
					&& m_newPassAgn.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG)
						.show();
			} else {
				if (!m_newPass.getText().toString().equals(m_newPassAgn.getText().toString())) {
					Toast.makeText(this, "您两次输入的密码不一致，请重新输入", Toast.LENGTH_LONG).show();
				} else if (m_newPassAgn.getText().toString().length() < 6) {
					Toast.makeText(this, "请设置一个6位数以上的交易密码", Toast.LENGTH_LONG).show();
				}  else if (bPasswordContainChinese(m_newPassAgn.getText().toString())) {
					Toast.makeText(this, "密码不能包含汉字", Toast.LENGTH_LONG).show();
				} else {
					updatePassWord(m_formerPass.getText().toString(), m_newPass.getText().toString());
				} 
			}
		}
	}
	/**
	 * Tests each character on its own against U+4E00 to U+9FA5 and returns true at the first
	 * match. An empty string, or one with no character in that range, returns false.
	 */
	boolean bPasswordContainChinese(String carryNum){
		boolean contains= false;
		for(int i = 0; i < carryNum.length(); i++){
			Pattern  p = Pattern.compile("[\u4E00-\u9FA5]");
			String subString = carryNum.substring(i,  i+1);
			Matcher m = p.matcher(subString);
			if(m.matches()){
				contains = true;
				break;
			}
			contains = false;
		}
		return contains;
	}

	/**
	 * Binds the three EditTexts to their fields and registers this activity as their focus
	 * listener. onCreate must call it before click or confirmDialog use the fields.
	 */
	private void setFocusChangeListen() {
		m_formerPass = (EditText) findViewById(R.id.et_formerPassId_modifyPass);
		m_newPass = (EditText) findViewById(R.id.et_newPassId_modifyPass);
		m_newPassAgn = (EditText) findViewById(R.id.et_newPassAgnId_modifyPass);

		m_formerPass.setOnFocusChangeListener(this);
		m_newPass.setOnFocusChangeListener(this);
		m_newPassAgn.setOnFocusChangeListener(this);
	}

	/**
	 * Looks up the clear icons on every focus event. It shows the icon for the field that gained
	 * focus and hides it for the field that lost focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ImageView modifyFormer = (ImageView) findViewById(R.id.iv_modifyFormerId_modifyPass);
		ImageView modifyNew = (ImageView) findViewById(R.id.iv_modifyNewPassId_modifyPass);
		ImageView modifyNewAgn = (ImageView) findViewById(R.id.iv_modifyNewPassAgnId_modifyPass);

		switch (v.getId()) {
		case R.id.et_formerPassId_modifyPass:
			if (hasFocus)
				modifyFormer.setVisibility(View.VISIBLE);
			else
				modifyFormer.setVisibility(View.GONE);
			break;
		case R.id.et_newPassId_modifyPass:
			if (hasFocus)
				modifyNew.setVisibility(View.VISIBLE);
			else
				modifyNew.setVisibility(View.GONE);
			break;
		case R.id.et_newPassAgnId_modifyPass:
			if (hasFocus)
				modifyNewAgn.setVisibility(View.VISIBLE);
			else
				modifyNewAgn.setVisibility(View.GONE);
			break;

		default:
			Log.i("TAG", "undefined focus change event on ModifyPassAcitivity");
			break;
		}

	}

	/**
	 * Inflates a custom dialog each time it is called. OK dismisses it and closes the activity;
	 * Cancel only dismisses it.
	 */
	private void isGiveupModify() {
		View viewInflater = getLayoutInflater().inflate(R.layout.dialog_midifypass, null);
		final Dialog dialog = new AlertDialog.Builder(this).setView(viewInflater).create();
		dialog.show();
		Button btOk = (Button) viewInflater.findViewById(R.id.bt_okId_dialog);
		Button btCancel = (Button) viewInflater.findViewById(R.id.bt_cancelId_dialog);

		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			isGiveupModify();
		}
		// Returning true for every Back event, repeats included, keeps the default Back handling
		// from closing the activity. Only the dialog can close it, and other keys go to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the account, the old password and the new password as a form body. Each password is
	 * encoded with Uri.encode so characters such as & or = cannot break the field layout.
	 */
	private void updatePassWord(String pwd,String newPwd) {
		Log.i("TAG", "go=====================");
		// 密码只放在HTTPS的POST请求体中，不拼入URL
		String url = RequestUrl.URL + RequestUrl.AlterPayPassword;
		String body = "account="+application.getAccount()+"&originalPwd="+Uri.encode(pwd)+"&newPwd="+Uri.encode(newPwd);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", response.toString());
						try {
							mResultCode = response.getString("resultCode");
							message = response.getString("resultMessage");
							Log.i("TAG", "================+==============" + message);
						// On the success code the server message is shown and the screen closes.
						// Any other code shows the message and keeps the screen open for another
						// try.
						if(mResultCode.equals("00000")){
							Toast.makeText(ModifyPassActivity.this, response.getString("resultMessage"), Toast.LENGTH_LONG).show();
							finish();
						}else{
							Toast.makeText(ModifyPassActivity.this, response.getString("resultMessage"), Toast.LENGTH_SHORT).show();
							
						}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ModifyPassActivity.this, "修改交易密码失败", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(ModifyPassActivity.this, "网络异常，修改交易密码失败", Toast.LENGTH_LONG).show();
					}
				}) {
			// Volley's JsonObjectRequest declares a JSON body type by default. This override
			// labels the key=value body as form data so the server parses it as fields.
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};
		queue.add(jsonObjectRequest);
	}
	
	
	
}
