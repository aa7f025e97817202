/*
 * Checks single screens one by one: the game start screen's Continue and New game, the ranking's
 * stored bests and tabs, where setHelp places the help title and panel, and the jewel grid's
 * geometry. Scenes are put straight onto the director, and art is checked by comparing a sprite's
 * texture with the cached texture for an image path, which is the same object when that image is
 * set. Private fields are read through field by name, so the names passed in must match those in
 * the scene classes.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galridex.puyoponyoQuest.game.Jewel;
import com.galridex.puyoponyoQuest.game.JewelManager;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.GameStartScene;
import com.galridex.puyoponyoQuest.scene.HelpScene;
import com.galridex.puyoponyoQuest.scene.RankingScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;

import java.util.Arrays;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.junit.Test;

public class ScreensTest extends GameTestBase {

    /**
     * The frames after replaceScene let the director switch to the scene before it is checked as
     * running.
     */
    private static void open(CCScene scene) {
        CCDirector.sharedDirector().replaceScene(scene);
        frames(100);
        assertSame(scene, running());
    }

    private static void assertArt(Object owner, String sprite, String image) {
        assertSame(CCTextureCache.sharedTextureCache().addImage(image),
                ((CCSprite) field(owner, sprite)).getTexture());
    }

    private static boolean enabled(GameStartScene start, String button) {
        // Reads the button's isEnabled field, not its visibility.
        return field(field(start, button), "isEnabled");
    }

    // Opened from the quest pages: New game needs the quest mode that Start sets.
    @Test
    public void gameStartOffersContinueAfterAQuestAndNewGameStartsLevelOne() {
        tap(320, 640);
        frames(1000);
        open(GameStartScene.scene());
        assertArt(GameStartScene.getInstance(), "myLogo", "3.game/title_start-hd.png");
        // With no quest saved, Continue starts disabled.
        assertFalse(enabled(GameStartScene.getInstance(), "myContinueBtn"));

        // A stored quest count and score are what enable Continue when the screen is opened again.
        activity.mDataManager.saveData("questcount", 3);
        activity.mDataManager.saveData("KEY_SCORE", 500);
        open(GameStartScene.scene());
        assertTrue(enabled(GameStartScene.getInstance(), "myContinueBtn"));
        // A tap at (320, 370) leaves the start screen running.
        tap(320, 370);
        frames(500);
        assertSame(GameStartScene.getScene(), running());

        tap(320, 510);
        frames(1500);
        // Defaults of -1 show that New game writes both keys as 0 rather than leaving them
        // missing.
        assertEquals(0, activity.mDataManager.getData("questcount", -1));
        assertEquals(0, activity.mDataManager.getData("KEY_SCORE", -1));
        MyGameLayer layer = GameScene.getInstance().myGameLayer;
        assertSame(GameScene.getInstance().getParent(), running());
        assertEquals(1, layer.myCurrQuestLevel);
    }

    private static String text(CCNode label) {
        return field(label, "string");
    }

    @Test
    public void rankingShowsTheStoredBestsAndItsTabsSwitch() {
        // The ranking reads the "Preference" file: a hit count for normal slot 0, a time for
        // time-attack slot 1 and a date for normal slot 0.
        activity.getSharedPreferences("Preference", 0).edit().putInt("HISCOREHIT0", 42)
                .putFloat("HISCORETIME1", 12.5f).putString("DATETIMEHIT0", "2026/12/01").commit();
        open(RankingScene.scene());
        RankingScene r = RankingScene.getInstance();
        assertArt(r, "RankingBackground", "bg_ranking.png");
        assertArt(r, "NormalTab", "tab_ranking_normal_en.png");
        assertEquals("42Hits", text(r.Score[0]));
        assertEquals("2026/12/01", text(r.Date[0]));
        // A slot with no stored score shows 0 hits.
        assertEquals("0Hits", text(r.Score[1]));
        assertFalse(r.ButtonNormal.getVisible());
        assertFalse(r.TimeAttackTab.getVisible());

        // Tab taps act at once, with no frames run; the time tab hides its own button and shows
        // the normal one.
        tap(340, 600);
        assertTrue(r.ButtonNormal.getVisible());
        assertFalse(r.ButtonTimeAttack.getVisible());
        assertTrue(r.TimeAttackTab.getVisible());
        assertFalse(r.NormalTab.getVisible());
        // 12.5 seconds is shown as seconds and hundredths, 12:50, and a missing date as all zeros.
        assertEquals("12:50", text(r.Score[1]));
        assertEquals("0000/00/00", text(r.Date[1]));

        tap(140, 600);
        assertTrue(r.NormalTab.getVisible());
        assertFalse(r.ButtonNormal.getVisible());
        assertEquals("42Hits", text(r.Score[0]));

        // The tap at (240, 100) returns to the title.
        tap(240, 100);
        frames(1000);
        assertSame(TitleScene.getScene(), running());
    }

    @Test
    public void setHelpMovesTheHelpTitleAndPanel() {
        open(HelpScene.scene());
        HelpScene help = HelpScene.getInstance();
        assertArt(help, "myBG", "5.helpSence/bg_help-hd.png");
        // With setHelp's second and third numbers 100 and 800, the title goes to (100, 800) and
        // the panel is expected at (320, 580), both through Util.pos like every position here.
        help.setHelp("tip", 400, 100, 800, false);
        CGPoint title = ((CCSprite) field(help, "myHelpTilte")).getPosition();
        CGPoint bg = ((CCSprite) field(help, "myBG")).getPosition();
        assertEquals(Util.pos(100, 800).x, title.x, 0.01f);
        assertEquals(Util.pos(100, 800).y, title.y, 0.01f);
        assertEquals(Util.pos(320, 580).x, bg.x, 0.01f);
        assertEquals(Util.pos(320, 580).y, bg.y, 0.01f);
    }

    @Test
    public void jewelManagerFillsItsGridAtTheCellCentresWithShuffledTypes() {
        // init(10, 20) is expected to fill a 10 by 10 grid where each jewel keeps its own indices.
        JewelManager m = new JewelManager();
        m.init(10, 20);
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 10; j++) {
                Jewel jewel = m.myJewelArray[i][j];
                assertEquals(i, jewel.myI);
                assertEquals(j, jewel.myJ);
                // Cell centres are 64 apart, starting at 42 across and 52 down, so jewel (2, 3)
                // sits at (170, 244).
                assertEquals(i * 64 + 42, jewel.myX, 0);
                assertEquals(j * 64 + 52, jewel.myY, 0);
            }
        // The clone leaves the manager's order untouched; sorted, the types must be 1 to 8, each
        // once.
        int[] types = m.myRandomTypeArray.clone();
        Arrays.sort(types);
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(types));
    }
}
