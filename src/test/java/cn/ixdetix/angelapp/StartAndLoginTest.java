/*
 * Drives the app's first run, splash routing, SMS log-in, log-out and login refusals, and checks
 * the phone-number validator. The tests share the application object's account fields and the
 * "config" and "configtrue" SharedPreferences, which log-in fills and log-out clears. Delayed
 * navigation and the code countdown run only as the main looper clock moves, so the tests advance
 * it with idleFor by fixed amounts. deviceAt sets the GPS fix that LocationClient reads first, and
 * it has to be called before an activity that starts location is set up.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixdetix.angelapp.activity.GuideActivity;
import cn.ixdetix.angelapp.activity.HomeActivity;
import cn.ixdetix.angelapp.activity.LoginActivity;
import cn.ixdetix.angelapp.activity.MessageActivity;
import cn.ixdetix.angelapp.activity.SettingActivity;
import cn.ixdetix.angelapp.activity.SplashScreen;
import cn.ixdetix.angelapp.util.MyApplication;
import cn.ixdetix.angelapp.util.SaveData;
import cn.ixdetix.angelapp.util.Validate;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 1 to 3: first-run guide, splash, log-in by SMS code (and log-out). */
public class StartAndLoginTest extends AppTestBase {

    /** The device's last GPS fix, which the Baidu stand-in hands on. */
    private static void deviceAt(double lat, double lng) {
        // The GPS provider is set because LocationClient asks GPS before network and uses the
        // first fix it finds.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void guideShowsOnFirstLaunchOnly() {
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = first.findViewById(R.id.vp_guideView_guide);
        // The guide has three pages. Index 2 is the last one, where the start button is clicked.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Runs the posted page change before the click.
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.bt_startNowId_guide).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // On a second launch the guide finishes at once and forwards to SplashScreen, because the
        // first run is remembered.
        GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensLoginWithoutARememberedLoginAndHomeWithOne() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper clock by 3 seconds so that the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SaveData.setLogin(app(), true);
        // The trailing 1 passed here comes back from getHavePaypassword after the restore below.
        SaveData.saveData(app(), "13800000001", "M10001", "500.00", "0", "0", "审核通过", 1);
        app().onCreate(); // the next start of the app restores the remembered login
        assertEquals("13800000001", app().getAccount());
        assertEquals(1, app().getHavePaypassword());
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Home starts the location itself, as the login screen was skipped, and lists the nearby sends
        deviceAt(30.5728, 104.0668);
        // HomeActivity is built with the intent that the splash started, and it finds the fix set
        // just above.
        ListView list = Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.lv_homeId);
        // Expects more than one row, since the sends are loaded in the background.
        waitFor("nearby sends", () -> list.getAdapter().getCount() > 1);
    }

    @Test
    public void logsInWithTheCodeFromTheOutboxThenLogsOut() throws Exception {
        deviceAt(30.57, 104.06);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Latitude and longitude are stored as strings as soon as setup ends, because
        // LocationClient.start delivers the fix synchronously.
        assertEquals("30.57", app().getLat());
        assertEquals("104.06", app().getLng());

        ShadowChoreographer.setPaused(true); // animation frames only as the clock moves
        // Builds a fresh 11-digit number on each run from the last 8 digits of nanoTime,
        // zero-padded. For example, nanoTime ending 00012345 gives 18600012345.
        String phone = "186" + String.format("%08d", System.nanoTime() % 100000000L);
        ((EditText) login.findViewById(R.id.et_phoneId_login)).setText(phone);
        login.findViewById(R.id.tv_code_Bg_id).performClick();
        // The valid number gets the "手机号正确" toast before the code is sent.
        assertEquals("手机号正确", toast());
        TextView codeButton = login.findViewById(R.id.tv_codeId_login);
        // null is passed because the fresh number has no earlier code for the new one to differ
        // from.
        String smsCode = waitForNewSmsCode(phone, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second in, the button shows a countdown ending in "重新发送".
        assertTrue(codeButton.getText().toString(), codeButton.getText().toString().endsWith("重新发送"));
        // After another 60 seconds the countdown has run out and the button is back to "获取验证码".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());

        ((EditText) login.findViewById(R.id.et_codeId_login)).setText(smsCode);
        login.findViewById(R.id.bt_loginId_login).performClick();
        // A successful log-in starts HomeActivity and shows "登陆成功". A new account starts with a
        // balance of 0.00, the state "未认证" and no pay password.
        waitForStarted(login, HomeActivity.class);
        assertEquals("登陆成功", toast());
        assertEquals(phone, app().getAccount());
        assertEquals("0.00", app().getBalance());
        assertEquals("未认证", app().getAuthState());
        assertEquals(0, app().getHavePaypassword());
        // configtrue's "ok" flag and config's "account" together are the remembered login that a
        // later start restores.
        assertTrue(app().getSharedPreferences("configtrue", 0).getBoolean("ok", false));
        assertEquals(phone, app().getSharedPreferences("config", 0).getString("account", ""));

        // log-out forgets the login: the next start of the app restores nothing
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The quit row finishes settings and sends the user back to LoginActivity.
        setting.findViewById(R.id.layout_quitId_setting).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // A new MyApplication attached to the same base context stands for the next start of the
        // app. Fields still in memory on app() therefore cannot hide whether the preferences were
        // cleared.
        MyApplication next = new MyApplication();
        ReflectionHelpers.callInstanceMethod(next, "attachBaseContext", ClassParameter.from(Context.class, app().getBaseContext()));
        next.onCreate();
        assertNull(next.getAccount());
        // With the login forgotten, the splash routes to LoginActivity again.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phoneId_login);
        EditText code = login.findViewById(R.id.et_codeId_login);
        // The refusals are checked in order: an empty phone number, an unusable number, then an
        // empty code.
        login.findViewById(R.id.tv_code_Bg_id).performClick();
        assertEquals("手机号不能为空", toast());
        phone.setText("12345678901");
        login.findViewById(R.id.tv_code_Bg_id).performClick();
        assertEquals("手机号是空号", toast());

        login.findViewById(R.id.bt_loginId_login).performClick();
        assertEquals("验证码不能为空", toast());

        phone.setText("13800000002");
        // The current code is kept so that the wait below accepts only a code sent after this
        // click.
        String before = smsCode("13800000002");
        login.findViewById(R.id.tv_code_Bg_id).performClick();
        code.setText(waitForNewSmsCode("13800000002", before));
        login.findViewById(R.id.radio_id_login).performClick(); // untick the agreement
        login.findViewById(R.id.bt_loginId_login).performClick();
        assertEquals("未同意用户协议", toast());
        // Ticks the agreement again so that the next refusal comes from the code alone.
        login.findViewById(R.id.radio_id_login).performClick();

        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        code.setText("000000".equals(code.getText().toString()) ? "111111" : "000000");
        login.findViewById(R.id.bt_loginId_login).performClick();
        waitForToast("无效验证码");
        // A refused code leaves the account unset.
        assertNull(app().getAccount());

        TextView agreement = login.findViewById(R.id.txt_agreementid_login);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(MessageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validateAcceptsMainlandMobileNumbersOnly() {
        // Accepts 11 digits with a second digit of 3 to 9. The checks below reject a second digit
        // of 2, 10 or 12 digits, a letter, and a +86 prefix.
        assertTrue(Validate.getPhoneBoolean("13800138000"));
        assertTrue(Validate.getPhoneBoolean("19912345678"));
        assertFalse(Validate.getPhoneBoolean("12800138000"));
        assertFalse(Validate.getPhoneBoolean("1380013800"));
        assertFalse(Validate.getPhoneBoolean("138001380001"));
        assertFalse(Validate.getPhoneBoolean("1380013800a"));
        assertFalse(Validate.getPhoneBoolean("+8613800138000"));
    }
}
