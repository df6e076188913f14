/*
 * Shows the splash layout for two seconds. It then opens the home screen when the remembered-login
 * flag is set and the login screen otherwise, finishing itself so that back doesn't return here.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.ixdetix.angelapp.R;

/**
 * 启动画面：记住了登录就进入首页，否则进入登录界面
 */
public class SplashScreen extends Activity {

    /**
     * Delay in milliseconds before that choice is made.
     */
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // SaveData.setLogin 记录的是否记住登录，退出登录时清除
                boolean ok = getSharedPreferences("configtrue", MODE_APPEND).getBoolean("ok", false);
                // A missing flag reads as false, so a first run goes to login.
                Class<?> next = ok ? HomeActivity.class : LoginActivity.class;
                startActivity(new Intent(SplashScreen.this, next));
                finish();
            }
        }, SPLASH_TIME);
    }
}
