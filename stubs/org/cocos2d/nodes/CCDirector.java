// Stands in for the cocos2d-android engine's CCDirector: holds the activity, runs the frames on
// the main looper and switches scenes. Nothing is drawn to a screen.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final CCDirector director = new CCDirector();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private Activity activity;
    private int deviceOrientation;
    private boolean displayFPS;
    private float animationInterval = 1 / 60f;
    private long lastTime;
    private float sceneTime;
    private CCScene runningScene;
    private CCScene nextScene;

    public static CCDirector sharedDirector() {
        return director;
    }

    // A new view starts the engine afresh: no scene, nodes or touch delegates from before.
    public void attachInView(View view) {
        activity = (Activity) view.getContext();
        runningScene = null;
        nextScene = null;
        CCNode.clearAll();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        onResume();
    }

    public Activity getActivity() {
        return activity;
    }

    public CGSize winSize() {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return CGSize.make(m.widthPixels, m.heightPixels);
    }

    public void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    public void setDisplayFPS(boolean show) {
        displayFPS = show;
    }

    public void setAnimationInterval(float seconds) {
        animationInterval = seconds;
    }

    // The scene takes over on the next frame, never inside this call.
    public void runWithScene(CCScene scene) {
        replaceScene(scene);
    }

    public void replaceScene(CCScene scene) {
        nextScene = scene;
    }

    public CCScene getRunningScene() {
        return runningScene;
    }

    // Touch points have y down from the top; GL points have y up from the bottom.
    public CGPoint convertToGL(CGPoint p) {
        return CGPoint.make(p.x, winSize().height - p.y);
    }

    public CGPoint convertToUI(CGPoint p) {
        return convertToGL(p);
    }

    public void onPause() {
        handler.removeCallbacks(frame);
    }

    public void onResume() {
        handler.removeCallbacks(frame);
        lastTime = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void end() {
        onPause();
        nextScene = null;
        if (runningScene != null) {
            runningScene.onExit();
            runningScene.cleanup();
            runningScene = null;
        }
    }

    // One frame: a pending scene takes over, a finished transition leaves its scene running,
    // then selectors tick, actions step and the visible nodes draw.
    private void frame() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastTime) / 1000f;
        lastTime = now;
        handler.postDelayed(frame, (long) (animationInterval * 1000));
        if (nextScene != null) {
            if (runningScene != null) {
                runningScene.onExit();
                runningScene.cleanup();
            }
            runningScene = nextScene;
            nextScene = null;
            sceneTime = 0;
            runningScene.onEnter();
        }
        if (runningScene instanceof CCTransitionScene t && (sceneTime += dt) >= t.duration) {
            runningScene = t.inScene;
            ((CCNode) runningScene).parent = null;
        }
        CCNode.update(dt);
        if (runningScene != null) ((CCNode) runningScene).visit();
    }
}
