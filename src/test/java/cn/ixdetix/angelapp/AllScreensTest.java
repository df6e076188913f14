/*
 * Opens each activity the app's manifest declares, one at a time, under a logged-in state, and
 * checks that each one gets a window. The two order screens also get a SendExpressDetail extra
 * carrying a seCode. Each screen is finished and taken down before the next one is built.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import cn.ixdetix.angelapp.activity.FillMsgActivity;
import cn.ixdetix.angelapp.activity.OrderInfoActivity;
import cn.ixdetix.angelapp.object.SendExpressDetailInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AllScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        loggedIn("13800000001", "未认证", 0);
        app().setCabinetType("1");
        ActivityInfo[] activities = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails if the manifest lookup returns fewer than 27 activities, so a short or empty list
        // can't let the loop pass without checking anything.
        assertTrue(activities.length >= 27);
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException for a manifest entry that isn't an Activity,
            // which fails the test.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app(), type);
            if (type == OrderInfoActivity.class || type == FillMsgActivity.class) {
                intent.putExtra("SendExpressDetail", new SendExpressDetailInfo(new JSONObject("{\"seCode\":\"SE1\"}")));
            }
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // The class name is the failure message, so a failure names the screen that broke.
            assertNotNull(info.name, screen.get().getWindow());
            screen.get().finish(); // no screen's delayed dialog or answer reaches the next tests
            screen.pause().stop().destroy();
        }
    }
}
