/*
 * Turns a function name and a JSON object into one JavaScript call for the engine to run.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Hands data to the game's JavaScript client through the engine's Java bridge.
 */
public class SDKHelper {

    /**
     * Evaluates method(data) in the game's JavaScript, on the engine's GL thread, so that it may
     * be called from any thread.
     */
    public void senClient(String method, JSONObject data) {
        // The text is fixed here, before posting, so later changes to data don't reach the script;
        // e.g. "GL.onAttributionData" with {"adid":"x"} gives GL.onAttributionData({"adid":"x"}).
        final String script = method + "(" + data.toString() + ")";
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
