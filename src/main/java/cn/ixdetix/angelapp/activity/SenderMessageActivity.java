/*
 * Shows the sender_message layout and nothing else; it has no fields, listeners or server calls.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.ixdetix.angelapp.R;

/**
 *
 * 寄件人的一些信息
 *
 */

public class SenderMessageActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sender_message);
    }

}
