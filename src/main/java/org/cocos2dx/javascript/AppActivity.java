/*
 * Launcher activity that hands itself to the shared AdjustSdk instance once it is created.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher activity: starts Adjust through AdjustSdk.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdjustSdk.getInstance().initSdk(this);
    }
}
