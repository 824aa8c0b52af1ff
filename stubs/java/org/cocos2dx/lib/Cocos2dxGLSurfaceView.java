/*
 * Stand-in for the cocos2d-x engine's game view: a plain view that draws nothing, since the
 * renderer is not in this repository.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // A plain View, not a GLSurfaceView as in cocos2d-x, so it only shows black.
        setBackgroundColor(0xFF000000);
    }
}
