/*
 * Checks the first screen after launch. The title scene must be running with its logo, its
 * animated background, home music, and six visible buttons with the sound-off button hidden. The
 * launch must also have stored its first-use counters and flags.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.galridex.puyoponyoQuest.scene.TitleScene;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Test;

/** The launcher activity starts to the title screen. */
public class LaunchTest extends GameTestBase {

    @Test
    public void launchShowsTheTitleWithItsMenuMusicAndIcons() {
        TitleScene title = TitleScene.getInstance();
        assertSame(TitleScene.getScene(), running());

        CCSprite logo = field(title, "myLogo");
        // The logo's texture must be the very object the texture cache returns for that image
        // path.
        assertSame(CCTextureCache.sharedTextureCache().addImage("2.home/obj_logo_en-hd.png"), logo.getTexture());
        for (String button : new String[] {"myStartButton", "SoundOnButton", "MoreAppsButton",
                "TwitterButton", "HelpButton", "ResultButton"})
            assertTrue(button, ((CCMenuItemImage) field(title, button)).getVisible());
        assertFalse(((CCMenuItemImage) field(title, "SoundOffButton")).getVisible());

        // the background loops through its 15 frames, 0.15 s each
        CCSprite bg = field(title, "myAnimateBG");
        CCTexture2D first = bg.getTexture();
        // 160 ms passes the first 150 ms frame. 2250 ms more ends at 2410 ms, which is frame 16,
        // and 16 modulo 15 is frame 1, not the first.
        frames(160);
        assertNotSame(first, bg.getTexture());
        frames(2250);
        assertNotSame(first, bg.getTexture());

        // The current BGM index must be 5, with sound on by default.
        assertEquals(5, Global.CURRENT_BGM);
        assertTrue(Global.PPQ_HOMEBGM.isPlaying());
        assertTrue(MainData.getFlagSound());

        SharedPreferences rater = activity.getSharedPreferences("preference", 0);
        // This launch counts as the rater's first use.
        assertEquals(1, rater.getLong("APPIRATER_TOTAL_USES", 0));
        // billing restore is asked on the first boot only
        assertFalse(activity.getSharedPreferences("myPrefs", 0).getBoolean("FIRST_INTALLED", true));
        // the icon web view shows half a second after the title
        assertEquals(View.VISIBLE, activity.webViewIcon.getVisibility());
    }
}
