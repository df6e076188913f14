/*
 * Shows the user agreement layout; the back handler only finishes this screen, with no other state
 * or network use.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.ixdetix.angelapp.R;

/**
 * 用户协议
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    /** 返回事件 */
    public void getBack(View view) {
        finish();
    }
}
