/*
 * Courier screen for a send-express order received in the launching Intent. The courier fills in a
 * waybill number, typed or scanned, and a fee, then confirms the fee in a dialog, and the fee
 * request's outcome decides between HomeActivity and RejectActivity. A scan goes through
 * onActivityResult and bCarryNumValid, which rejects Chinese characters and otherwise asks the
 * server to check the number. confirmCharge stores mCarryNo, mCharge and the dialog in fields that
 * feeDeduction and mHandler read later.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zxing.activity.CaptureActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FillMsgActivity extends Activity implements View.OnClickListener
{

	private RequestQueue mQueue; // 向服务器请求的队列，用于访问服务器获取json数据
	private LinearLayout scanQr; // 用于扫二维码
	private ImageView iv_personCenter; // 点击进入个人中心
	private EditText mEt_carryNum; // 运单号编辑框
	private TextView mTvOrderNum; // 订单号TextView
	private String mOrderNo; // 订单号
	private EditText mEtCharge; // 费用编辑框
	private String mCarryNo; // 运单号
	private String mCharge; // 费用
    private SendExpressDetailInfo sendExpressDetailInfo;// 有关寄件的详细信息

	/**
	 * Message codes for mHandler. feeDeduction sends CHARGE_SUCCESS on resultCode 00000,
	 * REJECT_EXPRESS on 000027 or 00006, and CHARGE_FAIL only on a network error.
	 */
	private final int CHARGE_SUCCESS = 0; // handler常量，表示扣费成功
	private final int CHARGE_FAIL = 1; // handler常量，表示扣费失败
	private final int REJECT_EXPRESS = 2; // handler常量，表示拒收
	private Handler mHandler;
	
	/**
	 * Set by confirmCharge and dismissed by mHandler on success, so it always refers to the latest
	 * confirmation dialog.
	 */
	private Dialog dialog;
    private ImageView iv_openbox;
    private ImageView iv_openBox;
	private int RESULT_CODE_FILLMSG;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        AppManager.addActivity(this);

        setContentView(R.layout.activity_fill_msg);

		mQueue = Volley.newRequestQueue(this);
		// The launching Intent must carry a SendExpressDetail parcelable; getExtras() returns null
		// for an Intent with no extras, and this line would then throw.
		sendExpressDetailInfo = getIntent().getExtras().getParcelable("SendExpressDetail");
		// The order's seCode serves as the order number: it is shown on screen, sent as seCode
		// with the fee, and passed on to HomeActivity or RejectActivity.
		mOrderNo = sendExpressDetailInfo.getSeCode();

		iv_openBox = (ImageView) findViewById(R.id.iv_openboxId_FillMsg);
        iv_openBox.setOnClickListener(this);
		iv_personCenter = (ImageView) findViewById(R.id.iv_personcenterId_Orderinfo);
        iv_personCenter.setOnClickListener(this);
		scanQr = (LinearLayout) findViewById(R.id.layout_scanId_FillMsg);
        scanQr.setOnClickListener(this);
		mEt_carryNum = (EditText) findViewById(R.id.et_carryNumId_FillMsg);
		mTvOrderNum = (TextView) findViewById(R.id.id_orderNum);
		mTvOrderNum.setText(mOrderNo);

		mEtCharge = (EditText) findViewById(R.id.edInputChargeId_fill_msg);

		// Created on the main thread, so every branch runs on the UI thread; feeDeduction routes
		// success, failure and rejection through here.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case CHARGE_SUCCESS:
					Toast.makeText(FillMsgActivity.this, "收费成功", Toast.LENGTH_LONG).show();

					dialog.dismiss();
					FillMsgActivity.this.finish();

				   	// HomeActivity receives the message under data and the order number under
				   	// number.
				   	Intent intent = new Intent(FillMsgActivity.this,HomeActivity.class);

    				Bundle bundle = new Bundle();
    				bundle.putString("data", "揽件成功！");				
    				bundle.putString("number", mOrderNo);
    				intent.putExtras(bundle);				

    				
    				FillMsgActivity.this.startActivity(intent);
    				FillMsgActivity.this.finish();
    								
							
					
					break;
				case CHARGE_FAIL:
					Toast.makeText(FillMsgActivity.this, "收费失败", Toast.LENGTH_LONG).show();
					break;
				case REJECT_EXPRESS:
					Toast.makeText(FillMsgActivity.this, "拒收成功", Toast.LENGTH_LONG).show();
					
					Intent intent_reject = new Intent(FillMsgActivity.this, RejectActivity.class);
					intent_reject.putExtra("seCode", mOrderNo);
					FillMsgActivity.this.startActivity(intent_reject);
					FillMsgActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
	}

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.layout_scanId_FillMsg:
            
            Intent openCameraIntent = new Intent(this, CaptureActivity.class);
            // onActivityResult does not check request code 0 and reacts to any RESULT_OK result.
            startActivityForResult(openCameraIntent, 0);

            break;
        case R.id.iv_personcenterId_Orderinfo:
            Intent intent = new Intent(FillMsgActivity.this, PersonActivity.class);
            startActivity(intent);
            break;
        case R.id.iv_settingId_Orderinfo:
            Intent intent_Setting = new Intent(this, SettingActivity.class);
            startActivity(intent_Setting);
            break;

            case R.id.iv_openboxId_FillMsg:
                confirmCharge();


                break;

        default:
            Log.i("FillMsgActivity", "Undefined Click event occured in FillMsgActivity");
            break;
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans are ignored; a successful one must carry its text under the result
		// extra.
		if (resultCode == Activity.RESULT_OK)
		{
			String scanResult = data.getExtras().getString("result");
			
			// By the time this returns true, bCarryNumValid has already sent checkWayBill, and its
			// reply fills the field later.
			if (!bCarryNumValid(scanResult))
			{
				Toast.makeText(this, "运单号中不能包含汉字", Toast.LENGTH_LONG).show();
			}
			
			Log.i("TAG", "result============================" + scanResult);
		}
	}

	
	// 运单号中不含汉字时有效，并向服务器校验该运单号
	boolean bCarryNumValid(String carryNum)
	{
		boolean bChecked = true;
		
	    for (int i = 0; i < carryNum.length(); i++)
	    {
	        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
	        String subString = carryNum.substring(i, i + 1);
	        Matcher m = p.matcher(subString);
	        if (m.matches())
	        {
	        	bChecked = false;
	        	break;
	        }
	    }

	    // The return value reflects only the character test. An empty string also passes and is
	    // sent to the server, whose verdict arrives later as a toast or a filled field.
	    if (bChecked)
	    	checkWayBill(carryNum);
	    
	    return bChecked;
	}
	
	/**
	 * With a null body this JsonObjectRequest constructor issues a GET, and the waybill number is
	 * URL-encoded. waybillNo is final because the anonymous listener reads it.
	 */
	private void checkWayBill(final String waybillNo){
		String account = ((MyApplication) getApplication()).getAccount();
		String url = "http://api.courier.example/app/courier/check_waybill.html?account=" + account + "&waybillNo="
				+ Uri.encode(waybillNo);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				try{
					// getString throws JSONException when resultCode is missing; the catch then
					// reports the waybill as invalid.
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("00000"))
					{
						Toast.makeText(FillMsgActivity.this, "该运单号有效", Toast.LENGTH_LONG).show();
						// The field is filled only after the server accepts the number, so a
						// rejected scan leaves whatever was typed.
						mEt_carryNum.setText(waybillNo);
					}
					else {
						Toast.makeText(FillMsgActivity.this, jsonObject.getString("resultCode") + jsonObject.getString("resultMessage"), Toast.LENGTH_LONG).show();
					}
				}
				 catch (JSONException e)
				 {
					 e.printStackTrace();
					 Toast.makeText(FillMsgActivity.this, "数据段错误，运单无效", Toast.LENGTH_LONG).show();
				 }
				
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Toast.makeText(FillMsgActivity.this, "网络异常，运单无效" + volleyError.toString(), Toast.LENGTH_LONG).show();
			}
		});

		mQueue.add(jsonObjectRequest);
	}
	
	// 获取用户输入的金额
	private String getCharge(String inputNo)
	{
		// Truncates to at most two decimal places without rounding. "12.345" has indexDot 2 and
		// gives substring(0, 5) = "12.34", while "12.3" is kept as is. "12." drops the dot to give
		// "12", and "." becomes "", which confirmCharge treats as empty.
		String chargeResult = "";
		
		if (inputNo.equals(""))
		{
			chargeResult = "";
		}
		else
		{
			int indexDot = inputNo.indexOf('.', 0);
			// The indexDot != -1 test matters: without a dot, -1 + 3 can still fit the length, as
			// with "12", where 2 <= 2.
			if (indexDot + 3 <= inputNo.length() && indexDot != -1)
				chargeResult = inputNo.substring(0, indexDot + 3);
			else if (indexDot + 1 == inputNo.length())
				chargeResult = inputNo.substring(0, indexDot);
			else 
				chargeResult = inputNo;
		}
		
		return chargeResult;
	}

	// 弹出对话框，确认向业主收取的费用
	private void confirmCharge()
	{
		// feeDeduction reads these fields later, so they hold the values seen when the dialog
		// opened, not edits made while it is showing.
		mCarryNo = mEt_carryNum.getText().toString();
		mCharge = getCharge(mEtCharge.getText().toString());

		if (mCarryNo.equals("") || mCharge.equals(""))
			Toast.makeText(FillMsgActivity.this, "运单号或运费不能为空", Toast.LENGTH_LONG).show();
		else
		{
			View view = getLayoutInflater().inflate(R.layout.dialog_midifypass, null);

			TextView chargeDialog = (TextView) view.findViewById(R.id.tv_chargeDialogId);
			chargeDialog.setText("确定向业主收取" + mCharge + "元？");

			dialog = new AlertDialog.Builder(this).setView(view).create();
			dialog.show();

			Button btOk = (Button) view.findViewById(R.id.bt_okId_dialog);
			Button btCancel = (Button) view.findViewById(R.id.bt_cancelId_dialog);

			btOk.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Log.d("快递员收费", "收费。。。。。");
					dialog.dismiss(); // 确认一次只收一次费
					feeDeduction();
				}
			});

			btCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

		}
	}

	// 执行快递员收费的操作
	private void feeDeduction()
	{
		// The sender phone from the order is sent as userAccount; without it no request is made.
		String account = ((MyApplication) getApplication()).getAccount();
		String userAccount = sendExpressDetailInfo.getSenderPhone();

		if (userAccount == null || userAccount.equals(""))
		{
			Toast.makeText(FillMsgActivity.this, "寄件人电话信息未获得", Toast.LENGTH_LONG).show();
			return;
		}

		// The fee and waybill number are typed by the courier and are URL-encoded before they go
		// into the query.
		String url = "http://api.courier.example/app/courier/courier_send_express.html?account=" + account
				+ "&userAccount=" + userAccount + "&seCode=" + mOrderNo + "&cost=" + Uri.encode(mCharge)
				+ "&waybillNo=" + Uri.encode(mCarryNo);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject jsonObject)
			{

				try
				{
					String resultCode = jsonObject.getString("resultCode");
					// Only success, rejection and network failure go through mHandler. Code 00008
					// shows a fixed no-account toast and other codes show resultMessage, and both
					// leave the screen open.
					if (resultCode.equals("00000"))
					{
						Log.d("快递员收费", "扣费成功" + "resultMessage:" + jsonObject.getString("resultMessage"));
						mHandler.sendEmptyMessage(CHARGE_SUCCESS);
					}
					else if (resultCode.equals("000027") || resultCode.equals("00006"))
					{
						Log.d("快递员拒收", "resultMessage:" + jsonObject.getString("resultMessage"));
						mHandler.sendEmptyMessage(REJECT_EXPRESS);
					}
					else if (resultCode.equals("00008"))
					{
						Toast.makeText(FillMsgActivity.this, "没有该账户", Toast.LENGTH_LONG).show();
					}
					else
					{
						Log.d("resultCode", resultCode);
						Toast.makeText(FillMsgActivity.this, jsonObject.getString("resultMessage"), Toast.LENGTH_LONG)
								.show();
					}
				}
				catch (JSONException e)
				{
					// A malformed reply is only logged: the user sees no toast and the screen
					// stays as it was.
					e.printStackTrace();
					Log.d("快递员收费", "字段错误,收费失败");
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				Log.d("快递员收费", "网络异常，收费失败");
				mHandler.sendEmptyMessage(CHARGE_FAIL);
			}
		});

		mQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The queue was created in onCreate for this activity alone, so it is stopped along with
		// it.
		mQueue.stop();
	}

}
