package com.galridex.puyoponyoQuest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.puyoponyoQuest.game.Board;
import com.galridex.puyoponyoQuest.game.Gem;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;

import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: starts the launcher activity, runs the engine's frames on the main looper's
 * clock and touches the GL view where a finger would, at points of the game's 640x960 base layout.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<PuyoponyoQuest> controller;
    protected PuyoponyoQuest activity;
    private View gl;

    @Before
    public void launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        before();
        controller = Robolectric.buildActivity(PuyoponyoQuest.class).setup();
        activity = controller.get();
        launchedView();
        frames(100);
    }

    protected void launchedView() {
        gl = find(activity.getWindow().getDecorView());
    }

    /** Runs before the activity starts, to store what a relaunch would find. */
    protected void before() {
    }

    @After
    public void close() {
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    protected static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A private field of the game's, for what the screen shows but no accessor gives. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            return (T) declared(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a private field of the game's, for a state that only chance or a failure gives. */
    protected static void set(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field declared(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new AssertionError(name);
    }

    protected static CCScene running() {
        return CCDirector.sharedDirector().getRunningScene();
    }

    private static CCGLSurfaceView find(View v) {
        if (v instanceof CCGLSurfaceView g)
            return g;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                CCGLSurfaceView f = find(g.getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
    }

    protected void touch(int action, float x, float y) {
        float h = CCDirector.sharedDirector().winSize().height;
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x * Util.scaleX, h - y * Util.scaleY, 0);
        gl.dispatchTouchEvent(e);
        e.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(50);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected void tap(Gem gem) {
        tap(gem.myX, gem.myY);
    }

    /** From the title, through Start and the quest page, into a level whose board is in play. */
    protected MyGameLayer startLevel(int level) {
        activity.mDataManager.saveData("KEY_LEVEL", level - 1);
        tap(320, 640);
        frames(1000);
        int slot = (level - 1) % 20;
        tap(120 + slot % 4 * 132, 726 - slot / 4 * 118);
        frames(1500);
        MyGameLayer layer = current();
        frames(2000);
        return layer;
    }

    /** The game scene's level, once its board is in play. */
    protected static MyGameLayer current() {
        MyGameLayer layer = GameScene.getInstance().myGameLayer;
        for (int i = 0; i < 100 && layer.myStage != MyGameLayer.STAGE_PLAY; i++)
            frames(100);
        return layer;
    }

    /** After the clear button's 1 s fade-in, taps it and waits for the menu's buttons to wake. */
    protected void openClearMenu() {
        frames(1200);
        tap(320, 480);
        frames(1200);
    }

    /** Marks every panel of the board cleared and waits for the clear button to start fading in. */
    protected static void clearBoard(MyGameLayer layer) {
        Board[][] boards = field(layer.myGemManager, "myBoardArray");
        for (Board[] row : boards)
            for (Board b : row)
                b.myFlag = 2;
        for (int i = 0; i < 100 && layer.myStage != MyGameLayer.STAGE_LEVEL_CLEAR; i++)
            frames(100);
    }
}
