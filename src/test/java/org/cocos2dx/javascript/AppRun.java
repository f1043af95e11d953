/*
 * Starts the app under Robolectric and polls its main looper for the tests; run also lets the
 * app's start be watched. start grants INTERNET and brings AppActivity up to resumed, and await
 * drives queued work until a condition holds.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on a machine without Android (README: mvn test -Dtest=AppRun): Robolectric
 * hosts it as Android would, and the app's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /** Grants INTERNET as Android's installer would, then creates, starts and resumes AppActivity. */
    static ActivityController<AppActivity> start() {
        // Granted before setup, so the permission already holds when onCreate runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms make 20 seconds; the loop ends early once the condition holds, and
        // the final check decides the result.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void run() throws InterruptedException {
        // Set before start so that logs written during start are also printed.
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> app = start();
        System.out.println("deviceInfo: " + AdjustSdk.deviceInfo);
        // Adjust's session callback, logged by the listener that initSdk set.
        await(() -> !ShadowLog.getLogsForTag("example").isEmpty());
        // The result of await is ignored, so run ends after 20 seconds at most even when no
        // callback arrives.
        app.pause();
    }
}
