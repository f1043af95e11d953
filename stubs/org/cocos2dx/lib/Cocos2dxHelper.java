/*
 * Stand-in for the Cocos engine's Cocos2dxHelper, which no registry serves: the engine's GL
 * thread is here the main looper.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
