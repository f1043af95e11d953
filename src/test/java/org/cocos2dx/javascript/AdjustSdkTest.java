/*
 * Robolectric tests start AppActivity and check what AdjustSdk stores in deviceInfo, what it sends
 * to the game client and which page it opens. Before each test, Adjust is reset and the static
 * isGotAF flag is cleared; that flag picks whether getAttributionData reads AppsFlyer or Adjust. A
 * client call is read back from the log that the bridge's evalString writes under its class name.
 * The call's prefix and closing parenthesis are cut away and the rest is parsed as JSON.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustTestOptions;
import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustSdkTest {

    /**
     * The client function that AdjustSdk is expected to call with the attribution payload.
     */
    private static final String CALL = "GL.onAttributionData(";
    private static final String BRIDGE = "Cocos2dxJavascriptJavaBridge";
    private Application app;

    /** Adjust outlives a test in the JVM: each test starts it anew, on the AppsFlyer path. */
    @Before
    public void resetAdjust() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdjustTestOptions options = new AdjustTestOptions();
        options.context = app;
        options.teardown = true;
        Adjust.setTestOptions(options);
        readFromAdjust(false);
    }

    /**
     * The field is private and static, so it is set through reflection with a null target;
     * renaming it in AdjustSdk makes every test throw NoSuchFieldException.
     */
    private static void readFromAdjust(boolean on) throws Exception {
        Field isGotAF = AdjustSdk.class.getDeclaredField("isGotAF");
        isGotAF.setAccessible(true);
        isGotAF.setBoolean(null, on);
    }

    /** What the engine's bridge received, waiting for it; null when nothing came. */
    private static JSONObject sentToClient() throws Exception {
        // After 20 seconds with no call this gives null, and a test that reads fields from the
        // result then fails on it.
        if (!AppRun.await(() -> !ShadowLog.getLogsForTag(BRIDGE).isEmpty())) {
            return null;
        }
        // Only the first logged call is parsed; any later ones are ignored.
        String call = ShadowLog.getLogsForTag(BRIDGE).get(0).msg;
        assertTrue(call, call.startsWith(CALL) && call.endsWith(")"));
        // E.g. GL.onAttributionData({"adid":"x"}) has CALL's 21 characters cut from the front and
        // one from the end, leaving {"adid":"x"}.
        return new JSONObject(call.substring(CALL.length(), call.length() - 1));
    }

    @Test
    public void startFillsDeviceInfo() throws Exception {
        AppRun.start();
        JSONObject info = AdjustSdk.deviceInfo;
        assertEquals("abcdefghijkl", info.getString("appToken"));
        assertEquals("production", info.getString("environment"));
        assertEquals("com.higame.official", info.getString("packageName"));
        // apiLevel follows the SDK level that Robolectric emulates, through Build.VERSION.SDK_INT.
        assertEquals("35", info.getString("apiLevel"));
        assertFalse(info.has("appSetId"));
        assertEquals("", info.getString("ANDROID_ID"));
        // Only the length is checked: 36 is the text form of a UUID, with its hyphens.
        assertEquals(36, info.getString("android_uuid").length());
    }

    @Test
    public void resumeStartsAdjustSession() throws Exception {
        AppRun.start();
        // The listener that initSdk sets logs under this tag; await idles the main looper so
        // Adjust's callback posted there can run.
        assertTrue(AppRun.await(() -> !ShadowLog.getLogsForTag("example").isEmpty()));
        assertEquals("Session failure callback called!", ShadowLog.getLogsForTag("example").get(0).msg);
    }

    @Test
    public void appsFlyerUidReachesClient() throws Exception {
        AppRun.start();
        AdjustSdk.getAttributionData();
        JSONObject sent = sentToClient();
        // On the AppsFlyer path, adid carries the AppsFlyer UID.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), sent.getString("adid"));
        assertEquals("abcdefghijkl", sent.getString("appToken"));
    }

    /** Seeds the attribution that Adjust reads at start, then sends it through AdjustSdk. */
    private JSONObject attributionSentFromAdjust(Double costAmount) throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.campaign = "winter";
        attribution.costAmount = costAmount;
        // Adjust reads this file from the app's files directory when it starts, so it must be
        // written before AppRun.start.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(app.getFilesDir(), "AdjustAttribution")))) {
            out.writeObject(attribution);
        }
        // Set before start so AdjustSdk takes the Adjust path from the beginning.
        readFromAdjust(true);
        AppRun.start();
        // Without this wait, getAttributionData could run before Adjust has loaded the seeded
        // attribution.
        assertTrue(AppRun.await(() -> Adjust.getAttribution() != null));
        AdjustSdk.getAttributionData();
        return sentToClient();
    }

    @Test
    public void adjustAttributionReachesClient() throws Exception {
        JSONObject sent = attributionSentFromAdjust(1.5);
        assertEquals("Organic", sent.getString("network"));
        assertEquals("winter", sent.getString("campaign"));
        assertEquals(1.5, sent.getDouble("costAmount"), 0);
        assertEquals("com.higame.official", sent.getString("packageName"));
    }

    @Test
    public void nanCostAmountGoesAsEmptyString() throws Exception {
        // Android's JSONObject refuses NaN as a number, and the payload holds the empty string in
        // its place.
        assertEquals("", attributionSentFromAdjust(Double.NaN).getString("costAmount"));
    }

    @Test
    public void noAdjustAttributionSendsNothing() throws Exception {
        readFromAdjust(true);
        AppRun.start();
        AdjustSdk.getAttributionData();
        // One idle runs anything already posted to the main looper, which is where client calls
        // go, so a call that was sent would be in the log by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(BRIDGE).isEmpty());
    }

    @Test
    public void privacyMessageOpensPolicyPage() {
        AppActivity activity = AppRun.start().get();
        AdjustSdk.sendMessage("{\"type\":\"Privacy\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://privacy-policy.example/home"), intent.getData());
    }

    @Test
    public void otherMessagesOpenNothing() {
        AppActivity activity = AppRun.start().get();
        AdjustSdk.sendMessage("{\"type\":\"Start\"}");
        AdjustSdk.sendMessage("{\"type\":\"Other\"}");
        // Malformed JSON and a missing type must neither throw nor open a page.
        AdjustSdk.sendMessage("{\"type\":");
        AdjustSdk.sendMessage("{}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
