/*
 * Shows the about screen, filling the version label with "版本 " followed by the package's
 * versionName.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixdetix.angelapp.R;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView version = (TextView) findViewById(R.id.tv_versionId_about);
        try {
            // Looks up this app's own package info with flags 0; if that lookup throws, the stack
            // trace is printed and the label keeps its layout text.
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 返回事件 */
    public void getBack(View view) {
        finish();
    }
}
