/*
 * Exercises SettingActivity's update check, its other setting rows and its private version
 * comparison, then the AppRegister broadcast receiver and PreferenceView's add-account button. The
 * update tests click the update row and follow the chain of AlertDialogs it raises, telling each
 * new dialog from the previous one by reference, and end on a toast or on the file that was saved.
 * The row tests read each started Intent from the activity's shadow in click order. The receiver
 * test first runs without com.tencent.mm installed and then with it, so the order of its steps
 * matters.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixdetix.angelapp.activity.AboutUsActivity;
import cn.ixdetix.angelapp.activity.CreatePass;
import cn.ixdetix.angelapp.activity.ModifyPassActivity;
import cn.ixdetix.angelapp.activity.SettingActivity;
import cn.ixdetix.angelapp.activity.ShareToActivity;
import cn.ixdetix.angelapp.receiver.AppRegister;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 16 to 18: settings and the update, WeChat registration, the add-account preference. */
public class SettingsTest extends AppTestBase {

    /**
     * Builds a fresh SettingActivity through create, start and resume, then clicks the update row.
     * The activity is returned so that the caller can read the activities it starts and click the
     * row again.
     */
    private static SettingActivity checkForUpdate() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_updateId_setting).performClick();
        return setting;
    }

    @Test
    public void aNewerVersionIsDownloadedButNotInstalledUnlessSignedAlike() throws Exception {
        // The saved package is expected under MyDownload in external storage, so the storage root
        // is created before the download starts.
        Environment.getExternalStorageDirectory().mkdirs();
        SettingActivity setting = checkForUpdate();
        // The notice is the first dialog of this test, so any non-null latest dialog is it.
        waitFor("the update notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有最新的软件包哦，亲快下载吧~", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition turns true only once a dialog other than the notice is the latest one,
        // which is the download dialog.
        waitFor("the download dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != notice);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        ProgressBar progress = download.findViewById(R.id.progress);
        // The download dialog closing marks the end of the download, and only after that is its
        // progress bar expected to read 100.
        waitFor("the download", () -> !download.isShowing());
        assertEquals(100, progress.getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "MyDownload/courier.2.0.0.apk");
        // The saved file must equal stubs/server/courier.2.0.0.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/courier.2.0.0.apk")), Files.readAllBytes(apk.toPath()));
        // No activity is started after a completed download.
        assertNull(shadowOf(setting).getNextStartedActivity());

        // a package that can't be saved is reported, not installed
        assertTrue(apk.delete() && new File(apk, "taken").mkdirs());
        // The apk path is now a directory holding "taken", so saving the package to that path
        // cannot succeed. This second check runs on the same activity.
        setting.findViewById(R.id.layout_updateId_setting).performClick();
        // The download dialog was the latest one, so a different dialog here is the second notice.
        waitFor("the second notice", () -> ShadowAlertDialog.getLatestAlertDialog() != download);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure ends in the "下载失败" toast, and no activity is started afterwards.
        waitForToast("下载失败");
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void theNewestVersionSaysSo() throws Exception {
        // Setting the installed package's versionName to 2.0.0 through Robolectric's mutable
        // PackageInfo makes the check find nothing newer than the installed version.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionName = "2.0.0";
        checkForUpdate();
        waitForToast("您当前软件版本已经是最新版本");
        // An up-to-date result gives only the toast and no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        loggedIn("13800000001", "审核通过", 0);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_aboutusId_setting).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.layout_shareId_setting).performClick();
        assertEquals(ShareToActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The modify-password row depends on havePaypassword. Before it is set to 1 the row opens
        // CreatePass, and after that it opens ModifyPassActivity.
        setting.findViewById(R.id.layout_modifyPassId_setting).performClick();
        assertEquals(CreatePass.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        app().setHavePaypassword(1);
        setting.findViewById(R.id.layout_modifyPassId_setting).performClick();
        assertEquals(ModifyPassActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The back icon finishes the settings screen and starts nothing else.
        setting.findViewById(R.id.iv_backId_setting).performClick();
        assertTrue(setting.isFinishing());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about screen puts "版本 " in front of the installed versionName, which this test
        // leaves at 1.0.0.
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_versionId_about)).getText().toString());
        ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class).setup().get();
        // ShareToActivity starts a chooser as soon as it is set up and finishes at once. The
        // chooser wraps an ACTION_SEND whose text is the share_text string.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void versionComparison() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair is old, new. The parts are compared as numbers, so 1.10.0 is newer than 1.2.0
        // (10 > 9 rather than a text comparison), and 1.1.0 beats 1.0.9 at the second part.
        String[][] newer = {{"1.0.0", "2.0.0"}, {"1.2.0", "1.10.0"}, {"1.0.9", "1.1.0"}, {"1.0.0", "1.0.1"}};
        String[][] notNewer = {{"1.0.0", "1.0.0"}, {"1.0.1", "1.0.0"}, {"2.0.0", "1.9.9"}, {"1.10.0", "1.9.0"}, {"1.0.0.1", "1.0.0"}};
        for (String[] v : newer) {
            // The new version is passed as the assertion message, so a failure names the pair that
            // broke.
            assertTrue(v[1], bNewVersion(setting, v[0], v[1]));
        }
        for (String[] v : notNewer) {
            assertFalse(v[1], bNewVersion(setting, v[0], v[1]));
        }
    }

    /**
     * Calls bNewVersion by reflection with explicit String parameter types, because
     * ReflectionHelpers finds the method by its name together with those types.
     */
    private static boolean bNewVersion(SettingActivity setting, String oldVersion, String newVersion) {
        return ReflectionHelpers.callInstanceMethod(setting, "bNewVersion",
                ClassParameter.from(String.class, oldVersion), ClassParameter.from(String.class, newVersion));
    }

    @Test
    public void appRegisterRegistersWithWeChatWhereItIsInstalled() {
        // The action must match AppRegister's intent filter, or queryBroadcastReceivers below
        // would not return AppRegister first.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertEquals(AppRegister.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name);
        // WeChat is not installed yet, so registration sends no broadcast.
        new AppRegister().onReceive(app(), refresh);
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A bare PackageInfo for com.tencent.mm is enough, because WXAPIFactory's registerApp only
        // asks the package manager whether that package exists.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        new AppRegister().onReceive(app(), refresh);
        // The first broadcast is addressed to the WeChat package. Its appId extra is the id that
        // the receiver registers with, "YOUR_WX_APP_ID".
        Intent registration = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm", registration.getPackage());
        assertEquals("YOUR_WX_APP_ID", registration.getStringExtra("appId"));
    }

    @Test
    public void preferenceButtonReachesItsListener() {
        // The attribute set is empty, so the view is built from its defaults.
        PreferenceView preference = new PreferenceView(app(), Robolectric.buildAttributeSet().build());
        // A one-element array, because the lambda cannot assign to a local variable.
        boolean[] clicked = new boolean[1];
        preference.setmAddAccountListener(v -> clicked[0] = true);
        // getView is called with no view to reuse and a FrameLayout parent. The add_account view
        // inside the returned view must carry the listener that was set above.
        View view = preference.getView(null, new FrameLayout(app()));
        view.findViewById(R.id.add_account).performClick();
        assertTrue(clicked[0]);
    }
}
