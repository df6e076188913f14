/*
 * Has no layout of its own. It builds a plain-text send intent with the app name as subject and
 * the share text as body, shows the system chooser and finishes at once.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ixdetix.angelapp.R;

/**
 * 分享：把应用介绍交给系统的分享选择框
 */
public class ShareToActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        startActivity(Intent.createChooser(intent, "分享到"));
        finish();
    }
}
