/*
 * Static helpers that persist login data into two preference files. saveData writes the session
 * values into "config", and setLogin writes the boolean "ok" into "configtrue".
 * MyApplication.initMessage reads "config" only when "ok" is true, so both must be written for
 * values to come back on the next launch. Each helper commits synchronously and returns whether
 * the commit succeeded.
 */
package cn.ixdetix.angelapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/*
    共享参数存储
 */
public class SaveData {

    /**
     * 共享参数存储
     */
    public static boolean saveData(final Context context, final String account, final String memberId, final String balance, final String waybillNum, final String sendNum, final String authState,final int havePaypassword) {

        boolean success = false;

        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("account", account);
        editor.putString("memberId", memberId);
        editor.putString("balance", balance);
        editor.putString("waybillNum", waybillNum);
        editor.putString("sendNum", sendNum);
        editor.putString("authState", authState);
        editor.putInt("havePaypassword", havePaypassword);

        // commit writes to disk before returning; a false result leaves success false and is only
        // logged, so callers must check the returned value.
        if (editor.commit()) {
            Log.i("TAG", "共享参数保存成功");
            success = true;
        } else {
            Log.i("TAG", "数据保存失败");
        }

        return success;
    }

    /**
    * 设置是否记录账号
    */
    public static boolean setLogin(final Context context, final boolean ok) {
        boolean success = false;

        SharedPreferences configtrue = context.getSharedPreferences("configtrue", Context.MODE_APPEND);
        SharedPreferences.Editor editor = configtrue.edit();

        // True makes the next launch restore the saved account; false makes initMessage skip
        // restoring it.
        editor.putBoolean("ok", ok);

        if (editor.commit()) {
            Log.i("TAG", "记住账号功能记录成功");
            success = true;
        } else {
            Log.i("TAG", "账号未记录失败");
        }

        return success;
    }
}
