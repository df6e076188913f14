package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat SDK (a sign-in service, not rebuilt). Registration succeeds only where
 * the WeChat app is installed; it then tells WeChat the app id by a broadcast to its package.
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REGISTER = "com.tencent.mm.stub.ACTION_REGISTER_APP";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent(ACTION_REGISTER).setPackage(WECHAT_PACKAGE);
                intent.putExtra("appId", id);
                intent.putExtra("appPackage", context.getPackageName());
                context.sendBroadcast(intent);
                return true;
            }
        };
    }
}
