// Stand-in for the game engine's activity (the engine is not rebuilt): there is no GL thread, so a task for it runs on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
