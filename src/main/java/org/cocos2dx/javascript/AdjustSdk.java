/*
 * Passes attribution and device data from the Adjust and AppsFlyer Android SDKs to the client
 * through SDKHelper.senClient, as "GL.onAttributionData". initSdk must run first. It stores the
 * activity and helper in static fields, starts Adjust with its listeners, links activity resume
 * and pause to Adjust, and fills the shared deviceInfo object with config and device values. When
 * Adjust reports a new attribution, getAttributionData copies it into that same object and sends
 * it. If the app_eventtype resource isn't "adjust" and isGotAF is false, it instead starts
 * AppsFlyer on a timer thread and sends that SDK's device ID. sendMessage handles JSON commands,
 * and only "Privacy" has an effect.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.ActivityState;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.DeviceInfo;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.AppsFlyerLib;
import com.higame.official.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustSdk {

    /**
     * Set by initSdk; every other static method reads it for resources or to start activities, so
     * calling them earlier throws a NullPointerException.
     */
    private static Activity mActivity;
    private static String TAG = "===AdjustSdk===";
    /**
     * One object is shared by initSdk and both branches of getAttributionData, and each send
     * passes the whole accumulated object. A send made after initSdk returns therefore carries the
     * config and device keys along with the attribution keys.
     */
    public static JSONObject deviceInfo = new JSONObject();
    /**
     * Created fresh by initSdk; getAttributionData sends every payload through it.
     */
    private static SDKHelper mSdkHelper;
    /**
     * Starts false. The Adjust branch of getAttributionData is taken only when this is true or the
     * event type resource is "adjust".
     */
    private static boolean isGotAF = false;
    /**
     * Lazily created singleton; the class keeps all of its state in static fields, so the instance
     * only serves as a receiver for calls.
     */
    private static AdjustSdk mInstance;

    /**
     * Sends attribution to the client, taking one of two paths chosen by the app_eventtype
     * resource. It is called from the Adjust attribution listener set up in initSdk.
     */
    public static void getAttributionData() {
        // The same app_token resource is the Adjust app token in initSdk and the AppsFlyer init
        // key in the timer branch below.
        String type = mActivity.getResources().getString(R.string.app_eventtype);
        String appToken =  mActivity.getResources().getString(R.string.app_token);
        if (type.equals("adjust") || isGotAF) {
            AdjustAttribution attribution;
            // Reads Adjust's current stored attribution rather than the object passed to the
            // listener.
            attribution = Adjust.getAttribution();
            Log.e(TAG, " =======================get attribution start ========== " + attribution);
            // Before Adjust has any attribution this returns without sending anything, so the
            // client gets no callback for that call.
            if (attribution == null) {
                return;
            }

            Log.e(TAG, "attribution==========000000000000 " + attribution);
            Log.e(TAG, "trackerToken========== " + attribution.trackerToken);
            Log.e(TAG, "trackerName========== " + attribution.trackerName);
            Log.e(TAG, "network========== " + attribution.network);
            Log.e(TAG, "campaign========== " + attribution.campaign);
            Log.e(TAG, "adgroup========== " + attribution.adgroup);
            Log.e(TAG, "creative========== " + attribution.creative);
            Log.e(TAG, "clickLabel========== " + attribution.clickLabel);
            Log.e(TAG, "adid========== " + attribution.adid);
            Log.e(TAG, "costType========== " + attribution.costType);
            Log.e(TAG, "costAmount========== " + attribution.costAmount);
            Log.e(TAG, "costCurrency========== " + attribution.costCurrency);
            Log.e(TAG, "fbInstallReferrer========== " + attribution.fbInstallReferrer);
            Log.e(TAG, "deviceInfo==========1111111111111 " + deviceInfo.toString());

            try {
                // With Android's org.json, putting a null value removes the key, so attribution
                // fields that are null are absent from the sent object rather than present as
                // null.
                deviceInfo.put("trackerToken", attribution.trackerToken);
                deviceInfo.put("trackerName", attribution.trackerName);
                deviceInfo.put("network", attribution.network);
                deviceInfo.put("campaign", attribution.campaign);
                deviceInfo.put("adgroup", attribution.adgroup);
                deviceInfo.put("creative", attribution.creative);
                deviceInfo.put("clickLabel", attribution.clickLabel);
                deviceInfo.put("adid", attribution.adid);
                deviceInfo.put("costType", attribution.costType);
                // org.json rejects NaN numbers with a JSONException. That would skip the rest of
                // the puts and the send below, so NaN becomes "" instead. costAmount must be
                // non-null here, because isNaN() is called on it directly.
                deviceInfo.put("costAmount", attribution.costAmount.isNaN()?"":attribution.costAmount);
                deviceInfo.put("costCurrency", attribution.costCurrency);
                deviceInfo.put("fbInstallReferrer", attribution.fbInstallReferrer);

                // Sent only if every put above succeeded; a JSONException jumps to the catch and
                // nothing is sent for this call.
                mSdkHelper.senClient("GL.onAttributionData", deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Runs on the Timer's own thread rather than the caller's. The AppsFlyer setup and the
            // send happen there.
            // Each call creates its own Timer, and with it its own thread. The task cancels its
            // Timer, so that thread ends once the task has run.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    AppsFlyerLib appsFlyerLib;
                    appsFlyerLib = AppsFlyerLib.getInstance();
                    appsFlyerLib.setDebugLog(true);
                    appsFlyerLib.setMinTimeBetweenSessions(0);

                    // No conversion listener is passed, so AppsFlyer's attribution data is never
                    // read here; only its device ID is used.
                    appsFlyerLib.init(appToken, null, mActivity);
                    appsFlyerLib.start(mActivity);
                    // Read right after start, on the same timer thread.
                    String appsFlyerId = appsFlyerLib.getAppsFlyerUID(mActivity);
                    Log.d(TAG, "appsFlyerId =======================》 " + appsFlyerId);
                    // Each call's task runs on its own thread, so the shared deviceInfo is
                    // changed and sent under its lock.
                    synchronized (deviceInfo) {
                        try {
                            // Stored under "adid", the same key the Adjust branch uses, so the
                            // client reads one field whichever SDK produced it.
                            deviceInfo.put("adid", appsFlyerId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mSdkHelper.senClient("GL.onAttributionData", deviceInfo);
                    }

                }
            };
            // A delay of 0 runs the task as soon as the Timer's thread starts.
            timer.schedule(task, 0);
        }

    }

    /**
     * Not synchronized; the first call creates the instance and later calls return it.
     */
    public static AdjustSdk getInstance() {
        if (mInstance == null) {
            mInstance = new AdjustSdk();
        }
        return mInstance;
    }

    /**
     * Expects a JSON string with a "type" field. Malformed JSON or a missing "type" throws a
     * JSONException, which is printed and otherwise ignored.
     */
    public static void sendMessage(String adjustMessage) {
        Log.e(TAG, "adjustMessage 1111111111111 = " + adjustMessage);
        try {
            JSONObject object = new JSONObject(adjustMessage);
            String type = object.getString("type");
            Log.e(TAG, "adjustMessage 222222222 = " + type.equals("Start"));
            // "Start" is accepted but does nothing, and unknown types fall through without effect.
            if (type.equals("Start")) {

            } else if (type.equals("Privacy")) {
                // Opens the privacy page with an ACTION_VIEW intent from the stored activity. This
                // needs initSdk to have run and an app on the device that handles the URI.
                Uri uri = Uri.parse("https://privacy-policy.example/home");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the static methods, because it sets mActivity and mSdkHelper. It can be
     * called on any AdjustSdk instance, since everything it writes is static.
     */
    public void initSdk(Activity activity) {
        Log.e(TAG, "initSdk");
        mActivity = activity;
        mSdkHelper = new SDKHelper();

        String appToken = mActivity.getResources().getString(R.string.app_token);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        Log.d("appToken 11111111111",appToken);
        // Production environment with verbose logging; the listeners below must be set before
        // Adjust.onCreate reads the config.
        AdjustConfig config = new AdjustConfig(mActivity, appToken, environment);

        config.setLogLevel(LogLevel.VERBOSE);

        // The only listener that does more than log: every attribution change leads to a send
        // through getAttributionData.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                AdjustSdk.getInstance().getAttributionData();
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.d("example", "Event success callback called!");
                Log.d("example", "Event success data: " + adjustEventSuccess.toString());
            }
        });

        // Set Event failure callback listener.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.d("example", "Event failure callback called!");
                Log.d("example", "Event failure data: " + adjustEventFailure.toString());
            }
        });

        // Set Session success callback listener.
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                Log.d("example", "Session success callback called!");
                Log.d("example", "Session success data: " + adjustSessionSuccess.toString());
            }
        });

        // Set Session failure callback listener.
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                Log.d("example", "Session failure callback called!");
                Log.d("example", "Session failure data: " + adjustSessionFailure.toString());
            }
        });

        // Set Deferred Deep Link callback listener.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                Log.d("example", "Deferred deep link callback called!");
                Log.d("example", "Deep link URL: " + uri);
                return true; // true - we should let the SDK try to launch the deep link.
            }
        });
        // Lets Adjust keep sending tracking requests while the app is in the background.
        config.setSendInBackground(true);

        // Starts Adjust with the finished config. Session tracking after this depends on the
        // resume and pause calls from the lifecycle callbacks registered next.
        Adjust.onCreate(config);

        // Registered on the Application, so resume and pause of every activity in the app reach
        // Adjust, not just the one passed in.
        mActivity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());

        Log.e(TAG, "Adjust init  config 1111111111111111");
        Log.e(TAG, "Adjust init  config appSecret:   " + config.appSecret);
        Log.e(TAG, "Adjust init  config appToken:   " + config.appToken);
        Log.e(TAG, "Adjust init  config basePath:   " + config.basePath);
        Log.e(TAG, "Adjust init  config defaultTracker:   " + config.defaultTracker);
        Log.e(TAG, "Adjust init  config environment:   " + config.environment);
        Log.e(TAG, "Adjust init  config externalDeviceId:   " + config.externalDeviceId);
        Log.e(TAG, "Adjust init  config gdprPath:   " + config.gdprPath);
        Log.e(TAG, "Adjust init  config preinstallFilePath:   " + config.preinstallFilePath);
        Log.e(TAG, "Adjust init  config processName:   " + config.processName);
        Log.e(TAG, "Adjust init  config pushToken:   " + config.pushToken);
        Log.e(TAG, "Adjust init  config sdkPrefix:   " + config.sdkPrefix);
        Log.e(TAG, "Adjust init  config secretId:   " + config.secretId);
        Log.e(TAG, "Adjust init  config subscriptionPath:   " + config.subscriptionPath);
        Log.e(TAG, "Adjust init  config urlStrategy:   " + config.urlStrategy);
        Log.e(TAG, "Adjust init  config 22222222222222222" + getInstance().toString());

        // Builds Adjust's device description from the same config, only so that its fields can be
        // logged and copied into deviceInfo.
        DeviceInfo info = new DeviceInfo(config);
        Log.e(TAG, "Adjust init  config country:   " + info.country);
        Log.e(TAG, "Adjust init  config androidId:   " + info.androidId);
        Log.e(TAG, "Adjust init  config abi:   " + info.abi);
        Log.e(TAG, "Adjust init  config apiLevel:   " + info.apiLevel);
        Log.e(TAG, "Adjust init  config appSetId:   " + info.appSetId);
        Log.e(TAG, "Adjust init  config deviceName:   " + info.deviceName);
        Log.e(TAG, "Adjust init  config osVersion:   " + info.osVersion);
        Log.e(TAG, "Adjust init  config deviceType:   " + info.deviceType);
        Log.e(TAG, "Adjust init  config hardwareName:   " + info.hardwareName);
        Log.e(TAG, "Adjust init  config packageName:   " + info.packageName);
        Log.e(TAG, "Adjust init  config screenDensity:   " + info.screenDensity);

        // A new ActivityState, whose uuid is copied into deviceInfo as "android_uuid".
        ActivityState activityState = new ActivityState();
        Log.e(TAG, "ActivityState uuid:   " + activityState.uuid);

        // All puts share one try block, so one JSONException skips every key after the failing
        // one.
        try {
            deviceInfo.put("appSecret", config.appSecret);
            deviceInfo.put("appToken", config.appToken);
            deviceInfo.put("basePath", config.basePath);
            deviceInfo.put("defaultTracker", config.defaultTracker);
            deviceInfo.put("environment", config.environment);
            deviceInfo.put("externalDeviceId", config.externalDeviceId);
            deviceInfo.put("gdprPath", config.gdprPath);
            deviceInfo.put("preinstallFilePath", config.preinstallFilePath);
            deviceInfo.put("processName", config.processName);
            deviceInfo.put("pushToken", config.pushToken);
            deviceInfo.put("sdkPrefix", config.sdkPrefix);
            deviceInfo.put("secretId", config.secretId);
            deviceInfo.put("subscriptionPath", config.subscriptionPath);
            deviceInfo.put("urlStrategy", config.urlStrategy);
            deviceInfo.put("userAgent", config.userAgent);

            deviceInfo.put("country", info.country);
            deviceInfo.put("androidId", info.androidId);
            deviceInfo.put("abi", info.abi);
            deviceInfo.put("apiLevel", info.apiLevel);
            deviceInfo.put("appSetId", info.appSetId);
            deviceInfo.put("deviceName", info.deviceName);
            deviceInfo.put("osVersion", info.osVersion);
            deviceInfo.put("deviceType", info.deviceType);
            deviceInfo.put("hardwareName", info.hardwareName);
            deviceInfo.put("packageName", info.packageName);
            deviceInfo.put("screenDensity", info.screenDensity);
            deviceInfo.put("ANDROID_ID", "");

            deviceInfo.put("android_uuid", activityState.uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle events are left empty.
     */
    private static final class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        /**
         * Called for every activity of the application, so switching between two activities gives
         * a pause followed by a resume.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
