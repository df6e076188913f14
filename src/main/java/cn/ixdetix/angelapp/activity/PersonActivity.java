/*
 * Personal centre that shows the courier's balance, account, member id, send and waybill counts
 * and verification state, all read from values cached in MyApplication rather than fetched here.
 * Clicks route to identity verification, the store report, withdrawal, recharge or password
 * creation, and settings.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;

/**
 *  个人中心界面
 */
public class PersonActivity extends Activity {
    private MyApplication application;
    /**
     * Snapshot of MyApplication's pay-password flag taken in onCreate, where 1 means set and 0
     * means not set. A later change is seen only by a new instance, such as the one
     * SecurityActivity starts after setting a password.
     */
    private int mHasPayPass;
    private String mAuthStateStr;
    private TextView mTv_waybillNum;
    private TextView mTv_sendNum;
    private TextView mTv_account;
    private TextView mTv_vip;
    private TextView mTv_balance;
    private TextView mAuthState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        application = (MyApplication)this.getApplication();
        mHasPayPass = application.getHavePaypassword();
        mAuthStateStr = application.getAuthState();
        Log.i("TAG","application============="+application.getAccount());
        setContentView(R.layout.activity_person);

        mTv_waybillNum = (TextView)findViewById(R.id.tv_wayblilNumId);
        mTv_sendNum = (TextView)findViewById(R.id.tv_sendId);
        mTv_vip = (TextView)findViewById(R.id.tv_vipId);
        mTv_account = (TextView)findViewById(R.id.tv_accountId);
        mTv_balance = (TextView)findViewById(R.id.tv_balanceId);
        mAuthState = (TextView)findViewById(R.id.tv_authStateId_person);

        // The approved state is relabelled for display only; mAuthStateStr is not used again, and
        // click re-reads the state from MyApplication.
        if(mAuthStateStr.equals("审核通过")){
          mAuthStateStr = "已认证";
        }
        mAuthState.setText(mAuthStateStr);
        initData();
    }

    private void initData() {
        // The balance is shown after a yuan sign; for example, a balance of 12.5 appears as ￥12.5.
        mTv_balance.setText("￥"+application.getBalance());
        mTv_account.setText(application.getAccount());
        mTv_vip.setText(application.getMemberId());
        mTv_sendNum.setText(application.getSendNum());
        mTv_waybillNum.setText(application.getWaybillNum());
    }

    public void click(View view){
        switch (view.getId()){
            case R.id.layout_personCheckId_person:
                 // Only accounts not yet approved are sent to IdentifyActivity; approved ones get
                 // a toast instead.
                 if(!application.getAuthState().equals("审核通过")){
                     startActivity(new Intent(this, IdentifyActivity.class));
                     } else {
                     Toast.makeText(this,"您已经认证成功",Toast.LENGTH_LONG).show();
                     }
                 break;
            case R.id.layout_myStoreId_person:
                startActivity(new Intent(this,MyShopActivity.class));
                   break;
            case R.id.btn_rechargerId:
                startActivity(new Intent(this,GetMoneyActivity.class));
                break;
            case R.id.layout_chargeId_person:
                // A flag other than 1 or 0 leaves this click with no effect.
                if(mHasPayPass == 1){
                startActivity(new Intent(this,ChargeActivity.class));
                }else if(mHasPayPass == 0){
                    startActivity(new Intent(this,CreatePass.class));
                }
                break;
            case R.id.iv_setting_person:
                Intent intent = new Intent(PersonActivity.this,SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back_person:
                finish();
                break;
        }
    }
}
