/*
 * Lets a courier deposit a parcel into a cabinet box. It shows the cabinet chosen earlier in the
 * app and asks the server how many boxes of four sizes are free. The user picks a size, enters the
 * recipient phone twice, and types or scans a waybill number. Submitting runs local checks and
 * then a server waybill check; success there triggers the deposit request, whose success opens a
 * dialog leading to HomeActivity. The chosen size lives in type and mBoxNum, which setBoxState
 * writes and the submit checks and OpenBox read, and all three requests share one Volley queue
 * that lives as long as the activity.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.Validate;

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

/**
 * 寄件UI界面
 */
public class SendBoxActivity extends Activity implements View.OnClickListener {

    private ImageView mIv_selectOk;
    private ImageView mIv_personCenter;
    private ImageView mIv_setting;
    private LinearLayout mBoxLayout;
    private LinearLayout mLayout_scan;
    private EditText mEt_phone;
    private EditText mEt_phoneAgn;
    private TextView mAddressName;
    private EditText mEt_carryNum;
    private RequestQueue queue;

    /**
     * Holds the server's count string for the size last tapped. It stays null until a box is
     * tapped, and the submit path refuses null or "0" while the size row is visible.
     */
    private String mBoxNum;//所选型号的剩余箱子数
    private String cabinetCode;

    private String cabinetName;
    /**
     * Box size code sent as boxType: 4 huge, 3 big, 2 middle, 1 small, set by setBoxState. It is 0
     * when the cabinet type is "4" and the size row is hidden, and stays at the int default 0
     * otherwise until a box is tapped.
     */
    private int type;
    private String mPhoneNum;
    private String mResultCode;
    /**
     * Free counts per size, as strings from the empty-box query. They stay null if that query
     * fails or returns another code, and initBoxState and setBoxState treat null like "0".
     */
    private String mBigBoxNum;
    private String mMidBoxNum;
    private String mSmaBoxNum;
    private String mSupBoxNum;
    /**
     * Count labels, one per size, first written by the empty-box response and then adjusted by
     * setBoxState.
     */
    private TextView mSupBox, mBigBox, mMidBox, mSmaBox;
    /**
     * The count label and original count of the size selected before, so switching sizes can
     * restore that label to its full count before the new label is shown reduced by one.
     */
    TextView preBox = null;
    String preBoxNum = null;
    private ImageButton mIb_hugeBox;
    private ImageButton mIb_bigBox;
    private ImageButton mIb_middleBox;
    private ImageButton mIb_smallBox;
    private int cabinetType;
    /**
     * Text length seen by the previous onTextChanged of each phone field. A length not below it
     * means text was added, which is the only case where a separator may be inserted.
     */
    private int curNum;
    private int curNumAgain;
    /**
     * Server resultMessage. OpenBox stores it before showDialog displays it, and the empty-box
     * query also overwrites it.
     */
    private String message;
    private MyApplication application;
    int RESULT_CODE_SENDBOX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbox1);

        application = (MyApplication) getApplication();

        // One queue per activity, used by all three server calls and stopped in onDestroy.
        queue = Volley.newRequestQueue(this);

        mAddressName = (TextView) findViewById(R.id.id_depositAddr);
        // Each label shows the free count of one size; the four image buttons below select that
        // size.
        mSupBox = (TextView) findViewById(R.id.tv_superBigBoxNum);
        mBigBox = (TextView) findViewById(R.id.tv_bigBoxNum);
        mMidBox = (TextView) findViewById(R.id.tv_midBoxNum);
        mSmaBox = (TextView) findViewById(R.id.tv_smallBoxNum);

        mBoxLayout = (LinearLayout) findViewById(R.id.layout_sendBoxId);
        mIb_hugeBox = (ImageButton) findViewById(R.id.iv_hugebox_sendbox);
        mIb_bigBox = (ImageButton) findViewById(R.id.iv_bigbox_sendbox);
        mIb_middleBox = (ImageButton) findViewById(R.id.iv_middlebox_sendbox);
        mIb_smallBox = (ImageButton) findViewById(R.id.iv_smallbox_sendbox);

        //初始化所有箱子都不可用
        initAllBoxInvalid();
        // The cabinet code must be read before the empty-box request, which puts it into its URL.
        cabinetName = application.getCabinetName();
        cabinetCode = application.getCabinetCode();
        mAddressName.setText(cabinetName);

        Log.i("TAG", "扫码类型===================="+application.getCabinetType());

        // Type "4" hides the size row and fixes type at 0, so the submit path skips the
        // box-availability check. Any other non-null value keeps the row visible and requires a
        // size to be tapped.
        String cabinetType = application.getCabinetType();
        if(cabinetType != null)
        {
            if(cabinetType.equals("4"))
            {
                mBoxLayout.setVisibility(View.GONE);
                type = 0;
            }
        }
        else
        {
            Toast.makeText(this,"Error:CabinetType is null",Toast.LENGTH_LONG).show();
        }

        //初始化箱子按钮可用状态
        getRequestCabinetMessageByCode();
        //设置监听接口
        setClickListener();

        //输入到第4位和第9位时自动插入分隔符
        mEt_phone.addTextChangedListener(new TextWatcher() {

            // Inserts "—" after the 4th and 9th typed characters. Example: typing the 4th digit of
            // "1381" gives length 4 ≥ curNum 3, so the text becomes "1381—" with the cursor at 5.
            // That setText re-enters this method with length 5, which matches neither case, and
            // curNum ends at 5. When deleting, the length drops below curNum, so no separator is
            // added back and the user can erase it. mEt_phone is assigned in setClickListener,
            // which onCreate calls before adding this watcher.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {


                if (s.length() >= curNum) {


                    if (s.length() == 4) {

                        mEt_phone.setText(s + "—");
                        mEt_phone.setSelection(s.length() + 1);

                    }

                    if (s.length() == 9) {

                        mEt_phone.setText(s + "—");
                        mEt_phone.setSelection(s.length() + 1);

                    }

                }

                curNum = mEt_phone.length(); // 插入分隔符后为新文本的长度
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Same separator logic for the confirmation field. It keeps its own curNumAgain so the two
        // fields do not disturb each other's length history.
        mEt_phoneAgn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {


                if (s.length() >= curNumAgain) {


                    if (s.length() == 4) {

                        mEt_phoneAgn.setText(s + "—");
                        mEt_phoneAgn.setSelection(s.length() + 1);

                    }

                    if (s.length() == 9) {
                        mEt_phoneAgn.setText(s + "—");
                        mEt_phoneAgn.setSelection(s.length() + 1);
                    }

                }

                curNumAgain = mEt_phoneAgn.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    //初始化所有箱子都不可用
    private void initAllBoxInvalid() {
        // Images ending in 3 mark a size as unavailable. All four start that way until the
        // empty-box response switches sizes with free boxes to image 1.
        mIb_hugeBox.setImageResource(R.drawable.chaoda3);
        mIb_bigBox.setImageResource(R.drawable.daxiangzi3);
        mIb_middleBox.setImageResource(R.drawable.zhongxiangzi3);
        mIb_smallBox.setImageResource(R.drawable.xiaoxiangzi3);
    }

    //重写onkeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key records this screen as the last layout, starts HomeActivity and finishes;
        // the event is still passed to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            ((MyApplication)getApplication()).setLastLayout("sendBoxActivity");

            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Navigation and submit are handled in this switch; the four box buttons match no case and
        // are handled by the check after it.
        switch (id) {

            case R.id.iv_personcenterId:
                Intent intentPerson = new Intent(this, PersonActivity.class);
                startActivity(intentPerson);
                break;

            case R.id.iv_setting_sendBox:
                Intent intentSetting = new Intent(this, SettingActivity.class);
                startActivity(intentSetting);
                break;

            case R.id.layout_scanId_SendBox:

                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
                break;

            case R.id.iv_selectokId_Sendbox:
                //检验用户输入的运单号和手机号
                String phone = mEt_phone.getText().toString().trim();
                String phoneAgian = mEt_phoneAgn.getText().toString().trim();
                String carryNum = mEt_carryNum.getText().toString().trim();
                //获取到输入的手机号
                mPhoneNum = mEt_phone.getText().toString().replace("—", "");
                // Checks run in order and stop at the first failure with a toast. They are: phone
                // present; its digits, separators removed, valid per Validate; both entries
                // identical as typed; waybill present; waybill free of Chinese characters; and,
                // when the size row is shown, a tapped size with free boxes. The two phone fields
                // are compared with separators still in, and both insert them at the same
                // positions.
                if (phone == null || phone.equals("")) {
                    Toast.makeText(this, "请输入收件人手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                //检验手机号是否有效
                if(!Validate.getPhoneBoolean(mPhoneNum)) {
                    Toast.makeText(this, "手机号输入错误", Toast.LENGTH_LONG).show();
                    return ;
                }
                else if (!phone.equals(phoneAgian)) {
                    Toast.makeText(this, "您两次输入的手机号不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                //检验用户是否输入运单号
                if (carryNum == null || carryNum.equals("")) {
                    Toast.makeText(this, "请输入运单号", Toast.LENGTH_LONG).show();
                    return;
                }
                else if(!bCarryNumValid(carryNum))
                {
                    Toast.makeText(this, "运单号不能包含汉字", Toast.LENGTH_LONG).show();
                    return;
                }
                else if (mBoxLayout.getVisibility() == View.VISIBLE && ((mBoxNum == null) || (mBoxNum.equals("0")))) {
                    Toast.makeText(this, "您所选择的箱子型号没有可用箱子", Toast.LENGTH_LONG).show();
                    return;
                }
                else if (!TextUtils.isEmpty(phone)) {
                    // This only starts the request. Opening the box follows later from its
                    // response.
                    checkWayBill(carryNum); // 运单号有效时才开箱
                } else {
                    //显示手机号输入错误提示框
                    Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
                    break;
                }

                break;

        }
        // First resets all four buttons to available or unavailable from the stored counts, then
        // highlights only the tapped one, so just one size appears selected.
        if(id == R.id.iv_hugebox_sendbox ||
                        id == R.id.iv_bigbox_sendbox ||
                        id == R.id.iv_middlebox_sendbox ||
                        id == R.id.iv_smallbox_sendbox)
        {
            initBoxState();
            setBoxState(id);
        }
    }

    //验证运单号是否有效
    boolean bCarryNumValid(String carryNum)
    {

        // Tests one character at a time against the range U+4E00–U+9FA5 and returns false at the
        // first match. An empty string returns true, but onClick rejects empty input before
        // calling this.
        for(int i = 0; i<carryNum.length();i++)
        {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

            String subString = carryNum.substring(i,i+1);
            Matcher m = p.matcher(subString);
            if(m.matches())
            {
                return false;
            }
        }

        return true;

    }

    //向服务器验证运单号是否有效
    private void checkWayBill(final String waybillNo)
    {
        String account = ((MyApplication)getApplication()).getAccount();
        // Volley sends a GET because no body is given. Account and waybill are URL-encoded.
        String url = "http://api.parcelbox.example/app/courier/check_waybill.html?" + "account=" + Uri.encode(account)
                     + "&waybillNo=" + Uri.encode(waybillNo);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // On "00000" the waybill field is rewritten with the checked value and OpenBox
                    // sends the deposit. Any other code is toasted with its message. A missing key
                    // or a network error only shows a toast, so no box is opened.
                    if(jsonObject.getString("resultCode").equals("00000"))
                    {
                        Toast.makeText(SendBoxActivity.this,"该运单号有效",Toast.LENGTH_LONG).show();
                        mEt_carryNum.setText(waybillNo);
                        OpenBox(mIv_selectOk);
                    }
                    else
                    {
                        Toast.makeText(SendBoxActivity.this,jsonObject.getString("resultCode")+jsonObject.getString("resultMessage"),Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(SendBoxActivity.this,"数据段错误，运单无效",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SendBoxActivity.this,"网络异常，运单无效"+volleyError.toString(),Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    //扫描运单号返回结果
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any OK result is treated as the scan started from onClick, the only
        // startActivityForResult here. Its "result" extra replaces the waybill field, and the user
        // still has to submit.
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果（在界面上显示）
         if (resultCode == RESULT_OK)
         {
             Bundle bundle = data.getExtras();
             String result = bundle.getString("result");
             Log.i("TAG","result============================"+result);
             Toast.makeText(this,"扫描结果"+result,Toast.LENGTH_LONG).show();
             mEt_carryNum.setText(result);
         }
    }


    /**
     * Sends the deposit with the waybill as it now stands in the field, the phone without
     * separators, the cabinet code, and type as boxType. On success the server's resultMessage
     * goes into message and the dialog shows it; otherwise that message is toasted.
     */
    public void OpenBox(View v) {
        String waybillNo = mEt_carryNum.getText().toString();
        String phone = mEt_phone.getText().toString().replace("—","");
        String url = "http://api.parcelbox.example/app/courier/send_pieces.html?" + "account=" + Uri.encode(application.getAccount())
                + "&cabinetCode=" + Uri.encode(cabinetCode) +
                "&boxType=" + type +
                "&waybillNo=" + Uri.encode(waybillNo) +
                "&receivePhone=" + Uri.encode(phone);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.i("TAG", json.toString());
                try {

                    if (json.getString("resultCode").equals("00000")) {
                        try {
                            // A missing resultMessage leaves message at its previous value, which
                            // may come from the empty-box query, and the dialog is still shown.
                            message = json.getString("resultMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showDialog();
                    } else {
                        Toast.makeText(SendBoxActivity.this, json.getString("resultMessage"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", String.valueOf(error.getMessage()));
                Toast.makeText(SendBoxActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Looks up the remaining views and registers this activity as their click listener. It also
     * assigns the three EditText fields, so onCreate must call it before attaching the text
     * watchers.
     */
    private void setClickListener() {

        mIv_selectOk = (ImageView) findViewById(R.id.iv_selectokId_Sendbox);
        mIv_selectOk.setOnClickListener(this);

        mIv_personCenter = (ImageView) findViewById(R.id.iv_personcenterId);
        mIv_personCenter.setOnClickListener(this);

        mLayout_scan = (LinearLayout) findViewById(R.id.layout_scanId_SendBox);
        mLayout_scan.setOnClickListener(this);

        // The waybill field gets no listener; typing, the scan result or checkWayBill fill it.
        mEt_carryNum = (EditText) findViewById(R.id.et_carryNumId_SendBox);

        mEt_phone = (EditText) findViewById(R.id.et_phoneNum_SendBox);
        mEt_phoneAgn = (EditText) findViewById(R.id.et_phoneNumAgn_SendBox);


        //四种类型箱子的点击
        mIb_hugeBox.setOnClickListener(this);
        mIb_bigBox.setOnClickListener(this);
        mIb_middleBox.setOnClickListener(this);
        mIb_smallBox.setOnClickListener(this);

        mIv_setting = (ImageView) findViewById(R.id.iv_setting_sendBox);
        mIv_setting.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue's dispatchers once the activity is gone.
        queue.stop();
    }

    //初始化箱子的状态
    private void initBoxState() {
        // A null or "0" count shows the unavailable image 3, any other count the available image
        // 1. setBoxState applies the selected image 2 afterwards.
        if ((mSmaBoxNum == null) || (mSmaBoxNum.equals("0"))) {
            mIb_smallBox.setImageResource(R.drawable.xiaoxiangzi3);
        } else {
            mIb_smallBox.setImageResource(R.drawable.xiaoxiangzi1);
        }

        if ((mMidBoxNum == null) || (mMidBoxNum.equals("0"))) {
            mIb_middleBox.setImageResource(R.drawable.zhongxiangzi3);
        } else {
            mIb_middleBox.setImageResource(R.drawable.zhongxiangzi1);
        }

        if ((mBigBoxNum == null) || (mBigBoxNum.equals("0")))
        {
            mIb_bigBox.setImageResource(R.drawable.daxiangzi3);
        } else {
            mIb_bigBox.setImageResource(R.drawable.daxiangzi1);
        }

        if ((mSupBoxNum == null) || (mSupBoxNum.equals("0"))) {
            mIb_hugeBox.setImageResource(R.drawable.chaoda3);
        } else {
            mIb_hugeBox.setImageResource(R.drawable.chaoda1);
        }


    }

    //设置箱子的状态
    private void setBoxState(int id) {
        // For the tapped size, mBoxNum takes its count, with null becoming "0". If boxes are free,
        // its image is highlighted, the previous label goes back to its full count, and this label
        // shows one less for the box about to be used. Example: big count "5" shows "(剩余4个)";
        // tapping small with "3" then restores big to "(剩余5个)" and shows small "(剩余2个)". type is
        // set even for "0", but the submit path then stops on mBoxNum.
        switch (id) {
            case R.id.iv_hugebox_sendbox://超大箱子
                mBoxNum = mSupBoxNum == null ? "0" : mSupBoxNum;
                if (!mBoxNum.equals("0")) {
                    mIb_hugeBox.setImageResource(R.drawable.chaoda2);
                    if (preBox != null) {
                        preBox.setText("(剩余" + String.valueOf(Integer.parseInt(preBoxNum)) + "个)");
                    }
                    mSupBox.setText("(剩余" + String.valueOf(Integer.parseInt(mBoxNum) - 1) + "个)");
                    preBox = mSupBox;
                    preBoxNum = mBoxNum;

                }
                type = 4;
                break;
            case R.id.iv_bigbox_sendbox://大箱子
                mBoxNum = mBigBoxNum == null ? "0" : mBigBoxNum;
                if (!mBoxNum.equals("0")) {
                    mIb_bigBox.setImageResource(R.drawable.daxiangzi2);
                    if (preBox != null) {
                        preBox.setText("(剩余" + String.valueOf(Integer.parseInt(preBoxNum)) + "个)");
                    }
                    mBigBox.setText("(剩余" + String.valueOf(Integer.parseInt(mBigBoxNum) - 1) + "个)");
                    preBox = mBigBox;
                    preBoxNum = mBoxNum;

                }
                type = 3;
                break;
            case R.id.iv_middlebox_sendbox://中箱子
                mBoxNum = mMidBoxNum == null ? "0" : mMidBoxNum;
                if (!mBoxNum.equals("0")) {
                    mIb_middleBox.setImageResource(R.drawable.zhongxiangzi2);
                    if (preBox != null) {
                        preBox.setText("(剩余" + String.valueOf(Integer.parseInt(preBoxNum)) + "个)");
                    }
                    mMidBox.setText("(剩余" + String.valueOf(Integer.parseInt(mMidBoxNum) - 1) + "个)");
                    preBox = mMidBox;
                    preBoxNum = mBoxNum;
                }
                type = 2;
                break;
            case R.id.iv_smallbox_sendbox://小箱子
                mBoxNum = mSmaBoxNum == null ? "0" : mSmaBoxNum;
                if (!mBoxNum.equals("0")) {
                    mIb_smallBox.setImageResource(R.drawable.xiaoxiangzi2);
                    if (preBox != null) {
                        preBox.setText("(剩余" + String.valueOf(Integer.parseInt(preBoxNum)) + "个)");
                    }
                    mSmaBox.setText("(剩余" + String.valueOf(Integer.parseInt(mSmaBoxNum) - 1) + "个)");
                    preBox = mSmaBox;
                    preBoxNum = mBoxNum;
                }
                type = 1;
                break;
            default:
                break;
        }
    }

    //显示用户自己完成动作提示框
    private void showDialog() {
        // The dialog shows the server's message and a reminder to close the door. Its button
        // dismisses it and starts HomeActivity with "data" and "number" extras, the number built
        // from the waybill field.
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_open, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        final ImageView ivOff = (ImageView) view.findViewById(R.id.btn_openId);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_messageNameId);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_messgeaId);

        tv_name.setText(message);
        tv_message.setText("提示：投递后请记得关上箱门");

        ivOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SendBoxActivity.this, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", "派件成功！");
                bundle.putString("number", "订单:" + mEt_carryNum.getText().toString().trim());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    //获取柜子的使用情况消息
    private void getRequestCabinetMessageByCode() {
        Log.i("TAG", "go=====================");
        // Asks the server for the free boxes of cabinetCode. On "00000" the four counts are
        // stored, written into the labels, and each size with a count other than "0" switches to
        // image 1. Other codes leave every button unavailable and the counts unset.
        String url = "http://api.parcelbox.example/app/base/query_empty_boxes.html?account=" + Uri.encode(application.getAccount())
                       + "&cabinetCode=" + Uri.encode(cabinetCode);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.i("TAG", json.toString());
                try {
                    // Both keys are read before the code is checked, so a reply missing either one
                    // ends in the JSONException toast even when it reports a failure.
                    mResultCode = json.getString("resultCode");
                    message = json.getString("resultMessage");
                    Log.i("TAG","================+=============="+message);
                    if (mResultCode.equals("00000")) {
                        Log.i("TAG","go==================================");

                        JSONObject data = json.getJSONObject("data");
                        //显示各型号箱子的剩余数量
                        mSupBoxNum = data.getString("superBigBoxNum");
                        mBigBoxNum = data.getString("bigBoxNum");
                        mMidBoxNum = data.getString("midBoxNum");
                        mSmaBoxNum = data.getString("smallBoxNum");
                        mSupBox.setText("(剩余" + mSupBoxNum + "个)");
                        mBigBox.setText("(剩余" + mBigBoxNum + "个)");
                        mMidBox.setText("(剩余" + mMidBoxNum + "个)");
                        mSmaBox.setText("(剩余" + mSmaBoxNum + "个)");
                        if (!mMidBoxNum.equals("0")) {
                            mIb_middleBox.setImageResource(R.drawable.zhongxiangzi1);
                        }
                        if (!mSupBoxNum.equals("0")) {
                            mIb_hugeBox.setImageResource(R.drawable.chaoda1);
                        }
                        if (!mBigBoxNum.equals("0")) {
                            mIb_bigBox.setImageResource(R.drawable.daxiangzi1);
                        }
                        if (!mSmaBoxNum.equals("0")) {
                            mIb_smallBox.setImageResource(R.drawable.xiaoxiangzi1);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SendBoxActivity.this, "数据段错误，未能获取箱子信息", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("TAG", "======++++++++++++======");
                Toast.makeText(SendBoxActivity.this, "网络异常，未能获取箱子信息", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonObjectRequest);
    }
}
