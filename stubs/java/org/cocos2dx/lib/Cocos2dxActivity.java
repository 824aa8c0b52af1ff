/*
 * Stand-in for the cocos2d-x engine's host activity (the engine and its renderer are not in this
 * repository). It gives the game's activity a plain game view and a "GL thread" that runs each
 * task at once on the caller's thread, as the engine's queue would run it next.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable runnable) {
        // The caller waits until the task is done here, where cocos2d-x returns before it runs.
        runnable.run();
    }
}
