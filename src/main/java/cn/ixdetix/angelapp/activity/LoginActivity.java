/*
 * Runs a phone-number login screen that uses a texted verification code. timeCodeClick checks the
 * number and sends a captcha request through the shared Volley queue. It then locks the button for
 * a 60-step countdown. loginOnClick sends the account and code to the login endpoint; on success
 * it copies the returned profile into MyApplication and SaveData and opens HomeActivity. The
 * screen also starts the application's shared location client and shows a tappable agreement link.
 */
package cn.ixdetix.angelapp.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.SaveData;
import cn.ixdetix.angelapp.util.Validate;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	
	private RequestQueue queue;
	/**
	 * Last resultCode from the captcha endpoint, written by getRequestPhone's listener; it stays
	 * empty until a captcha response arrives.
	 */
	private String mResultCode = "";
	private String mLoginResultCode = "";
	private String message = "";
	/**
	 * Captured by timeCodeClick when a captcha is requested and reused by both login paths, so
	 * login sends the number the code was requested for.
	 */
	private String phone;
	/**
	 * Set true while the resend countdown runs; timeCodeClick ignores clicks until the animator
	 * sets it back to false.
	 */
	private boolean isCheck ; /*验证码倒计时中*/
	private MyApplication application;
	private TextView mCodeTv, mAgreementTv;
	private ImageView mRadio, mCodeBg;
	private EditText mPhone, mCode;
	/**
	 * Toggled by imgClick; loginOnClick sends the request only while this is false.
	 */
	private boolean isRadio;
	/*定位对象*/
	private LocationClient mLocationClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
		setContentView(R.layout.activity_login);
		
		queue = Volley.newRequestQueue(this);
		application = (MyApplication) getApplication();
		
		// Uses the LocationClient held by MyApplication. Options are set through InitLocation
		// before start() so the first request already uses them.
		mLocationClient = ((MyApplication)getApplication()).mLocationClient;
		InitLocation(mLocationClient);
		mLocationClient.start();
		
		mCodeTv = (TextView) findViewById(R.id.tv_codeId_login);
		mAgreementTv = (TextView) findViewById(R.id.txt_agreementid_login);
		mRadio = (ImageView) findViewById(R.id.radio_id_login);
		mCodeBg = (ImageView) findViewById(R.id.tv_code_Bg_id);
		mPhone = (EditText) findViewById(R.id.et_phoneId_login);
		mCode = (EditText) findViewById(R.id.et_codeId_login);
		
		mAgreementTv.setText(getClickableSpan());
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the agreement link would not open.
		mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**登陆**/
	public void loginOnClick(View v) {
		String code = mCode.getText().toString().trim();
		// Checks run in a fixed order: empty code first, then the isRadio flag, then the request;
		// each failed check shows its own toast and returns.
		if(!TextUtils.isEmpty(code)){
			if(!isRadio){
				// Reads the input box only when no captcha was requested in this activity
				// instance; otherwise the number saved by timeCodeClick is used, even if the box
				// was edited later.
				if (phone == null) {
					phone = mPhone.getText().toString().trim();
				}
				Log.i("TAG", phone+"手机号==================================");
				String url = "http://api.courier.example/app/base/login.html?account="+phone+"&captcha="+code;
				
				JsonObjectRequest loginRequest = new JsonObjectRequest(url, null, 
						
						new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG,ToLogin", response.toString());
						try {
							// Any missing key here or under "data" throws JSONException, which the
							// catch below turns into a generic failure toast.
							mLoginResultCode = response.getString("resultCode");
							Log.i("TAG", "================+==============" + mResultCode);
							if(mLoginResultCode.equals("00000")){
								//data
								JSONObject data = response.getJSONObject("data");
								String account = data.getString("account");
								String memberId = data.getString("memberId");
								String balance = data.getString("balance");
								String waybillNum = data.getString("waybillNum");
								String sendNum = data.getString("sendNum");
								String authState = data.getString("authState");
								int havePaypassword = data.getInt("havePaypassword");
								
								application.setAccount(account);
								application.setBalance(balance);
								application.setSendNum(sendNum);
								application.setMemberId(memberId);
								application.setWaybillNum(waybillNum);
								application.setAuthState(authState);
								application.setHavePaypassword(havePaypassword);
								
								SaveData.setLogin(LoginActivity.this, true);
								SaveData.saveData(LoginActivity.this, account, memberId, balance, waybillNum, sendNum, authState,havePaypassword);
								Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
								startActivity(intent);
								// finish() removes the login screen, so going back from
								// HomeActivity does not return here.
								finish();
							}else if(mLoginResultCode.equals("000042")){
								Toast.makeText(LoginActivity.this, "无效验证码", Toast.LENGTH_SHORT).show();
							}else{
								message = response.getString("resultMessage");
								Toast.makeText(LoginActivity.this, "登陆失败," + message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "数据段错误，登陆失败", Toast.LENGTH_LONG).show();
						}	
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Called for Volley network or HTTP failures; the VolleyError text is
						// appended to the toast.
						Toast.makeText(LoginActivity.this, "网络异常，登陆失败" + error.toString(), Toast.LENGTH_LONG).show();
					}
				});
				queue.add(loginRequest);
				
				return;
			}
			Toast.makeText(this, "未同意用户协议", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
	}
	
	/**同意协议**/
	public void imgClick(View v){
		// Flips isRadio and swaps the check image so the drawable always matches the flag.
		if(!isRadio){
			mRadio.setImageResource(R.drawable.duihaoh);
			isRadio = true;
			return;
		}
		mRadio.setImageResource(R.drawable.duihao);
		isRadio = false;
	}

	/**获取验证码**/
	public void timeCodeClick(View v) {
		// While the countdown runs, the whole click is ignored, so no second captcha request is
		// sent.
		if(!isCheck){
			boolean isNumber = false;

			phone = mPhone.getText().toString().trim();
			if(!TextUtils.isEmpty(phone)){
				// Validate decides the number format; only a passing number sends the captcha
				// request and starts the countdown.
				if(Validate.getPhoneBoolean(phone)){
					isNumber = true;
					getRequestPhone(phone);
					Toast.makeText(this, "手机号正确", Toast.LENGTH_SHORT).show();
				}else{
					isNumber = false;
					Toast.makeText(this, "手机号是空号", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}
			if(isNumber){
				isCheck = true;
				mCodeBg.setImageResource(R.drawable.juxing2);
				// The animator runs from 0 to 60 over 60 000 ms, and the label shows 60 minus the
				// current value; at value 0 the text is "(60)", and at value 45 it is "(15)".
				ValueAnimator animator = ValueAnimator.ofInt(0,60);
				animator.setDuration(60*1000);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation.getAnimatedValue();
						Integer values = 60 - value;
						mCodeTv.setText("("+values+")"+"重新发送");
						mCodeTv.setTextSize(9);
						// values reaches 0 only on the final frame, when the animated value is 60.
						// That frame restores the background and label and clears isCheck so a new
						// code can be requested.
						if(values == 0){
							mCodeBg.setImageResource(R.drawable.juxing);
							mCodeTv.setTextSize(9);
							mCodeTv.setText("获取验证码");
							isCheck = false;
						}
					}
				});
				animator.start();
			}
			
		}	
	}
	
	private SpannableString getClickableSpan(){
		String text = "我已同意《示例e站系统使用协议》";
		SpannableString spa = new SpannableString(text);
		// Offsets 4 to 15 (end exclusive) cover the bracket-opened title from its opening mark
		// through its last character. The closing mark at index 15 stays unstyled. The same range
		// is used for all three spans.
		spa.setSpan(new UnderlineSpan(), 4, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tapping the underlined range opens MessageActivity.
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(new Intent(LoginActivity.this,MessageActivity.class));
			}
		};
		spa.setSpan(clickSpan, 4, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.login_agreement));
		spa.setSpan(colorSpan, 4, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return spa;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
/**
 * Sends the captcha request for the given number and only records resultCode. Parse errors and
 * network errors each show a toast; the countdown has already started either way.
 */
public void getRequestPhone (String phone) {
		
		String url ="http://api.courier.example/app/base/get_message_captcha.html?mobile="+phone;
		JsonObjectRequest captchaRequest = new JsonObjectRequest(url, null, 
				
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG,getCode",response.toString());
						try {
							mResultCode = response.getString("resultCode");
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "数据段错误，获取验证码失败", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(LoginActivity.this, "网络异常，获取验证码失败", Toast.LENGTH_LONG).show();
					}
				});
		queue.add(captchaRequest);
		
	}
	
	/**
	 * Sends the same login URL as loginOnClick, using the saved phone. On success it fills six
	 * MyApplication fields but does not persist them or change screens. Failures are only printed
	 * or ignored.
	 */
	public void getRequestLogin (String code) {
		
		String url = "http://api.courier.example/app/base/login.html?account="+phone+"&captcha="+code;
		
		JsonObjectRequest loginRequest = new JsonObjectRequest(url, null, 
				
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("TAG", response.toString());
						try {
							mLoginResultCode = response.getString("resultCode");
							Log.i("TAG", "================+==============" + mResultCode);
							
							//data
							JSONObject data = response.getJSONObject("data");
							String test = data.getString("account");
							Log.i("TAG", "================+==============" + test);
							if(mLoginResultCode.equals("00000")){
								//data
								JSONObject data1 = response.getJSONObject("data");
								application.setAccount(data1.getString("account"));
								application.setBalance(data1.getString("balance"));
								application.setSendNum(data1.getString("sendNum"));
								application.setMemberId(data1.getString("memberId"));
								application.setWaybillNum(data1.getString("waybillNum"));
								application.setAuthState(data1.getString("authState"));
								
								
							}else{
								message = response.getString("resultMessage");
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						
					}
				});
		queue.add(loginRequest);
		
	}
	
	
	/**
	 * Configures the given client for high-accuracy mode, gcj02 coordinates and address results.
	 * It must run before start() for these options to take effect.
	 */
	static void InitLocation(LocationClient mLocationClient){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//设置返回的坐标类型为gcj02
		// A scan span of 1000 ms makes the client request a fix once per second after start.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setProdName("示例快递桂"); 
		mLocationClient.setLocOption(option);
	}
}
