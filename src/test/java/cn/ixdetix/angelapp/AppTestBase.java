/*
 * Shared helpers for Robolectric tests that talk to a local server through the proxy ports named
 * in system properties. Tests set MyApplication fields as a login would, then drive screens and
 * poll with waitFor. waitFor runs the main looper between checks, so server answers posted there
 * get handled. The waits for a dialog, a toast, a started activity or an SMS code are all
 * conditions passed to waitFor. waitForServer runs once per test class, before any of this.
 */
package cn.ixdetix.angelapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.ixdetix.angelapp.util.MyApplication;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the app's tests: the stand-in server (stubs/server) must be up; waits for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void waitForServer() throws Exception {
        // Tries up to 600 times, 100 ms apart, so for roughly a minute, and both ports must accept
        // a connection in the same try. If a port property is unset, Integer.getInteger gives null
        // and the unboxing throws. The catch then treats that like an unreachable server.
        for (int i = 0; i < 600; i++) {
            try (Socket a = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"));
                 Socket b = new Socket("127.0.0.1", Integer.getInteger("https.proxyPort"))) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("stand-in server not reachable");
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The state a login leaves in MyApplication. */
    protected static void loggedIn(String account, String authState, int havePaypassword) {
        MyApplication app = app();
        app.setAccount(account);
        app.setMemberId("M1");
        app.setBalance("500.00");
        app.setWaybillNum("0");
        app.setSendNum("0");
        app.setAuthState(authState);
        app.setHavePaypassword(havePaypassword);
    }

    protected static void waitFor(String what, BooleanSupplier done) {
        // The deadline is 15 seconds of wall time. Each round runs what is due on the main looper,
        // checks the condition, then sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the latest dialog to be one that holds the given view. */
    protected static Dialog waitForDialog(int viewId) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast whose text contains the given part, and returns its text. */
    protected static String waitForToast(String part) {
        waitFor("toast " + part, () -> toast() != null && toast().contains(part));
        return toast();
    }

    protected static Intent waitForStarted(Activity from, Class<?> target) {
        // A one-element array, because the lambda can't assign a local variable; it carries the
        // matching intent out for the return.
        Intent[] started = new Intent[1];
        waitFor("start of " + target.getSimpleName(), () -> {
            Intent next;
            // Drains the queue of started intents. Intents for other classes are consumed and lost
            // here, so a later call won't see them.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The last login code that the server's SMS outbox holds for this number. */
    protected static String smsCode(String phone) {
        String code = null;
        Path outbox = Paths.get(System.getProperty("stub.outbox"));
        try {
            // A missing outbox file reads as no lines, so the method returns null.
            List<String> lines = Files.exists(outbox) ? Files.readAllLines(outbox, StandardCharsets.UTF_8) : List.of();
            for (String line : lines) {
                if (line.contains(" to " + phone + ":")) {
                    // Later matching lines overwrite earlier ones, so the last code sent wins. The
                    // code is taken as the line's final six characters.
                    code = line.substring(line.length() - 6);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return code;
    }

    /** Waits for a login code for this number other than the one it had before, and returns it. */
    protected static String waitForNewSmsCode(String phone, String before) {
        String[] code = new String[1];
        waitFor("the login code", () -> {
            code[0] = smsCode(phone);
            // Comparing with the earlier code keeps a code sent before, for example by an earlier
            // test, from being returned.
            return code[0] != null && !code[0].equals(before);
        });
        return code[0];
    }
}
