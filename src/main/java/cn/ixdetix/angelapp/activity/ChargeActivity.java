/*
 * Shows the wallet screen with the balance held by the application object, prefixed with the yuan
 * sign; the back handler only finishes the screen.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;

/**
 * 我的钱包：账户余额
 */
public class ChargeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        TextView balance = (TextView) findViewById(R.id.tv_balanceId_charge);
        // The balance is joined as text, e.g. a balance of 500.00 shows as "￥500.00".
        balance.setText("￥" + ((MyApplication) getApplication()).getBalance());
    }

    /** 返回事件 */
    public void getBack(View view) {
        finish();
    }
}
