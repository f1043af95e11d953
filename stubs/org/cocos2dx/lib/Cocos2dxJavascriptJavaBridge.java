/*
 * Stand-in for the Cocos engine's Cocos2dxJavascriptJavaBridge, which no registry serves: there
 * is no JavaScript engine here, so it logs the script that the game's client would evaluate.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
