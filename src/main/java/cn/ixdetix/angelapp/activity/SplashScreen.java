package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.util.MyApplication;

/**
 * 启动画面：记住了登录就进入首页，否则进入登录界面
 */
public class SplashScreen extends Activity {

    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // MyApplication.initMessage 只在记住登录时恢复账号
                String account = ((MyApplication) getApplication()).getAccount();
                Class<?> next = TextUtils.isEmpty(account) ? LoginActivity.class : HomeActivity.class;
                startActivity(new Intent(SplashScreen.this, next));
                finish();
            }
        }, SPLASH_TIME);
    }
}
