// Stands in for the cocos2d-android engine's CCTouchDispatcher: hands each touch first to the
// targeted menus, lowest priority value first, then to the touch-enabled layers.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;

public class CCTouchDispatcher {
    private static final CCTouchDispatcher dispatcher = new CCTouchDispatcher();

    private static class Delegate {
        final CCLayer layer;
        final int priority;
        final boolean targeted;
        final boolean swallowsTouches;
        boolean claimed;

        Delegate(CCLayer layer, int priority, boolean targeted, boolean swallowsTouches) {
            this.layer = layer;
            this.priority = priority;
            this.targeted = targeted;
            this.swallowsTouches = swallowsTouches;
        }

        int order() {
            return targeted ? priority : Integer.MAX_VALUE;
        }
    }

    private final ArrayList<Delegate> delegates = new ArrayList<>();

    public static CCTouchDispatcher sharedDispatcher() {
        return dispatcher;
    }

    public void addTargetedDelegate(CCMenu menu, int priority, boolean swallowsTouches) {
        add(new Delegate(menu, priority, true, swallowsTouches));
    }

    public void addDelegate(CCLayer layer) {
        add(new Delegate(layer, 0, false, false));
    }

    // Equal priorities keep the order of adding.
    private void add(Delegate d) {
        removeDelegate(d.layer);
        int i = 0;
        while (i < delegates.size() && delegates.get(i).order() <= d.order()) i++;
        delegates.add(i, d);
    }

    public void removeDelegate(CCLayer layer) {
        delegates.removeIf(d -> d.layer == layer);
    }

    public void removeAllDelegates() {
        delegates.clear();
    }

    // A menu that claims a touch on its down gets the rest of it; a swallowing one keeps it from
    // everyone after it. Works on a copy, so callbacks may remove delegates and scenes.
    public void dispatch(MotionEvent event) {
        int action = event.getActionMasked();
        for (Delegate d : delegates.toArray(new Delegate[0])) {
            if (d.targeted) {
                CCMenu menu = (CCMenu) d.layer;
                if (action == MotionEvent.ACTION_DOWN) {
                    d.claimed = menu.ccTouch(action, event);
                } else if (d.claimed && action <= MotionEvent.ACTION_CANCEL) {
                    menu.ccTouch(action, event);
                }
                if (d.claimed && d.swallowsTouches) return;
            } else if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                d.layer.ccTouchesBegan(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                d.layer.ccTouchesMoved(event);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                d.layer.ccTouchesEnded(event);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                d.layer.ccTouchesCancelled(event);
            }
        }
    }
}
