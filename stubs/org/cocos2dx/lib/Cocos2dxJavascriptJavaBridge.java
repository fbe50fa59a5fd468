// Stand-in for the game engine's JavaScript bridge (the engine is not rebuilt): it logs the script it is given instead of running it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}
