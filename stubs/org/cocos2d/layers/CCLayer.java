// Stands in for the cocos2d-android engine's CCLayer: a window-sized node that, while touch
// enabled and running, gets the touches through CCTouchDispatcher.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

/**
 * Only touches are modelled here; the library's CCLayer also offers accelerometer and key input.
 */
public class CCLayer extends CCNode {
    private boolean isTouchEnabled;

    public CCLayer() {
        fillWindow();
    }

    public void setIsTouchEnabled(boolean enabled) {
        if (enabled == isTouchEnabled) return;
        isTouchEnabled = enabled;
        if (!isRunning()) return;
        if (enabled) {
            registerWithTouchDispatcher();
        } else {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
    }

    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this);
    }

    @Override
    public void onEnter() {
        if (isTouchEnabled) registerWithTouchDispatcher();
        super.onEnter();
    }

    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }
}
