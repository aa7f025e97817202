/*
 * Launches the game under Robolectric and checks the title's buttons and the activity's lifecycle,
 * back key, rating prompt and billing events. Many cases relaunch the activity to show a choice
 * outlives it: the old controller is taken down and a new one set up, so preferences written
 * before a relaunch are what the new activity reads. Two preference files with close names are in
 * play, "Preferences" and lowercase "preference", each read by its exact name. Where a tap or
 * click posts work to the main looper, the case idles it before checking.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.BillingHelper;
import com.galridex.puyoponyoQuest.scene.HelpScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;

import java.util.Locale;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the title's buttons and the activity's own events do. */
public class TitleTest extends GameTestBase {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private void relaunch() {
        // The old activity goes through pause, stop and destroy before the new one is built, so
        // both never run at once.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(PuyoponyoQuest.class).setup();
        activity = controller.get();
        launchedView();
        frames(100);
    }

    private static boolean shown(String button) {
        // Reads a title menu item's visibility by its field name.
        return ((CCMenuItemImage) field(TitleScene.getInstance(), button)).getVisible();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling lets whatever the click posts run before the caller checks.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void soundButtonMutesAndTheChoiceSurvivesARelaunch() {
        // The tap at (580, 640) toggles the sound.
        tap(580, 640);
        assertFalse(MainData.getFlagSound());
        assertFalse(Global.PPQ_HOMEBGM.isPlaying());
        assertFalse(shown("SoundOnButton"));
        assertTrue(shown("SoundOffButton"));
        // Muting stores KEY_SOUND as the int 1 and MainData.KEY_SOUND as false; the defaults are
        // opposite to what is expected, so a missing key fails.
        assertEquals(1, prefs("Preferences").getInt("KEY_SOUND", 0));
        assertFalse(prefs("Preferences").getBoolean(MainData.KEY_SOUND, true));

        // The muted choice outlives the relaunch.
        relaunch();
        assertFalse(MainData.getFlagSound());
        assertTrue(shown("SoundOffButton"));

        tap(580, 640);
        assertTrue(MainData.getFlagSound());
        assertTrue(Global.PPQ_HOMEBGM.isPlaying());
        assertTrue(shown("SoundOnButton"));
        assertFalse(shown("SoundOffButton"));
        // With a default of 1, this shows unmuting writes 0.
        assertEquals(0, prefs("Preferences").getInt("KEY_SOUND", 1));
    }

    @Test
    public void helpShowsTheHelpImageAndHomeReturns() {
        tap(124, 504);
        frames(1000);
        HelpScene help = HelpScene.getInstance();
        assertSame(help.getParent(), running());
        // Under the default English locale, the help text uses the _en image.
        CCTexture2D english = CCTextureCache.sharedTextureCache().addImage("5.helpSence/obj_helptext_en-hd.png");
        assertSame(english, ((CCSprite) field(help, "myText")).getTexture());

        tap(200, 174);
        frames(1000);
        assertSame(TitleScene.getScene(), running());
    }

    @Test
    public void moreAppsOpensTheLocalesPage() {
        // More apps opens a view intent whose data carries the locale's language as l.
        tap(198, 356);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("l=en"));
    }

    @Test
    public void shareOffersTheLocalesText() {
        tap(580, 540);
        // The share chooser exists only after the looper is idled.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain-text send whose text opens with Let's play.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Let's play"));
    }

    @Test
    public void aJapaneseLocaleGetsTheJapaneseLogoHelpPageAndText() {
        Locale before = Locale.getDefault();
        // The locale is set before relaunching so the new activity starts in Japanese, and it is
        // put back in finally so later cases keep the old one.
        Locale.setDefault(Locale.JAPAN);
        try {
            relaunch();
            CCTextureCache cache = CCTextureCache.sharedTextureCache();
            assertSame(cache.addImage("2.home/obj_logo_ja-hd.png"),
                    ((CCSprite) field(TitleScene.getInstance(), "myLogo")).getTexture());
            tap(198, 356);
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("l=ja"));
            tap(580, 540);
            ShadowLooper.idleMainLooper();
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("クエスト"));
            tap(124, 504);
            frames(1000);
            // In Japanese, the help text uses the image without a language suffix.
            assertSame(cache.addImage("5.helpSence/obj_helptext-hd.png"),
                    ((CCSprite) field(HelpScene.getInstance(), "myText")).getTexture());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void resultAsksForANameThenShowsTheBoard() {
        // The high score is written before relaunching, so the result board shows it.
        prefs("Preferences").edit().putInt("KEY_HIGH_SCORE", 4321).commit();
        relaunch();
        // The tap at (150, 430) opens the name dialog.
        tap(150, 430);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.input_name_field);

        // an empty name is refused
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(dialog.isShowing());

        // Once a name is given, OK closes the dialog and opens a board listing that name with the
        // stored score.
        name.setText("Ann");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(board).getMessage().toString();
        assertTrue(text, text.contains("Ann") && text.contains("4321"));
    }

    @Test
    public void backOnTheTitleOffersExitWhichEndsTheActivity() {
        // Back on the title raises an exit alert, and its positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhereAsksBeforeReturningToTheTitle() {
        tap(124, 504);
        frames(1000);
        // Off the title, back asks first; yes returns to the title while the activity keeps
        // running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you go back to the Top?", shadowOf(ask).getMessage().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        frames(1000);
        assertSame(TitleScene.getScene(), running());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheWebViewFirst() {
        // setWebView brings the web view up over 1100 ms of frames.
        activity.setWebView();
        frames(1100);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back while the web view is shown hides it without raising any alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        frames(1100);
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
    }

    // the launch before the 7th, a day after the first
    private AlertDialog seventhLaunch() {
        // Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172800000.
        long twoDays = 2L * 24 * 60 * 60 * 1000;
        // Six stored uses make the relaunch the seventh, with the last use two days back.
        prefs("preference").edit().putLong("APPIRATER_TOTAL_USES", 6)
                .putLong("APPIRATER_LAST_TIME", System.currentTimeMillis() - twoDays).commit();
        relaunch();
        // Null when the launch raised no alert.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void seventhLaunchADayLaterAsksForARating() {
        AlertDialog rate = seventhLaunch();
        assertTrue(shadowOf(rate).getMessage().toString().contains(activity.getString(R.string.app_name)));
        // Rate opens the store page and stores APPIRATER_RATED.
        click(rate, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galridex.puyoponyoQuest", store.getDataString());
        assertTrue(prefs("preference").getBoolean("APPIRATER_RATED", false));
    }

    @Test
    public void laterAsksAgainAndNoNeverDoes() {
        // Later resets the use count to 0 without rating, so six stored uses bring the prompt
        // back.
        click(seventhLaunch(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prefs("preference").getBoolean("APPIRATER_RATED", false));
        assertEquals(0, prefs("preference").getLong("APPIRATER_TOTAL_USES", -1));

        AlertDialog again = seventhLaunch();
        assertTrue(again.isShowing());
        // No also stores APPIRATER_RATED, which silences the prompt.
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs("preference").getBoolean("APPIRATER_RATED", false));

        // Clearing the recorded dialogs means a null below shows this launch raised none.
        ShadowAlertDialog.reset();
        assertNull(seventhLaunch());
    }

    @Test
    public void pausingTheAppPausesMusicAndFrames() {
        CCSprite bg = field(TitleScene.getInstance(), "myAnimateBG");
        // Pausing stops the music, and the animated background keeps one texture over 1000 ms of
        // frames.
        controller.pause();
        assertFalse(Global.PPQ_HOMEBGM.isPlaying());
        CCTexture2D still = bg.getTexture();
        frames(1000);
        assertSame(still, bg.getTexture());

        // Resuming restarts the music, and within 200 ms the animation moves to another texture.
        controller.resume();
        assertTrue(Global.PPQ_HOMEBGM.isPlaying());
        frames(200);
        assertNotNull(bg.getTexture());
        assertFalse(still == bg.getTexture());

        // muted, the stopped player is not started again
        tap(580, 640);
        ShadowMediaPlayer music = shadowOf(Global.PPQ_HOMEBGM);
        // ASSERT makes any invalid-state call on the player fail, so starting the stopped player
        // again would fail the case.
        music.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause();
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STOPPED, music.getState());
    }

    @Test
    public void withoutAnAdControllerPauseResumeAndBackGoOn() {
        set(activity, "_adController", null);
        // With no ad controller, pause, resume and back still go on; back is handled without
        // finishing.
        controller.pause();
        controller.resume();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void destroyingTheAppStopsTheWebViewTick() {
        Handler tick = field(activity, "mRedrawHandler");
        // The redraw handler keeps a message 0 queued while the activity lives, and destroying it
        // removes the message.
        assertTrue(tick.hasMessages(0));
        controller.pause().stop().destroy();
        assertFalse(tick.hasMessages(0));
    }

    @Test
    public void aPurchaseHidesRemoveAdsAndStaysPaid() {
        // the store's stand-in answers unpaid
        activity.purchaseProc();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.adsManager.noAdsFlag);

        // A paid purchase followed by message 0 to the transaction handler applies it.
        BillingHelper.latestPurchase = new BillingHelper.Purchase(true);
        try {
            activity.mTransactionHandler.sendEmptyMessage(0);
            ShadowLooper.idleMainLooper();
        } finally {
            // Put back to unpaid in finally so later cases see the unpaid answer even if this one
            // fails.
            BillingHelper.latestPurchase = new BillingHelper.Purchase(false);
        }
        assertFalse(shown("NoAdsButton"));
        assertTrue(activity.adsManager.noAdsFlag);

        relaunch();
        // The paid state outlives a relaunch.
        assertTrue(activity.adsManager.noAdsFlag);
        assertFalse(shown("NoAdsButton"));
    }
}
