/*
 * Plays levels to their end and checks the menus and the saved data. A level is won by marking
 * every panel cleared with clearBoard, or lost by setting the time left to 500 ms. The clear or
 * game-over menu's buttons are then tapped at base-layout points to go on, retry, pick a level or
 * go home. Progress and scores are read back through the activity's DataManager, and the ranking
 * total from the rankplat preferences.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galridex.puyoponyoQuest.engine.DataManager;
import com.galridex.puyoponyoQuest.game.Gem;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;
import com.galridex.ui.UIGameMenu;

import org.junit.Test;

public class LevelEndTest extends GameTestBase {
    private DataManager data() {
        return activity.mDataManager;
    }

    private static UIGameMenu menu() {
        return GameScene.getInstance().myUIGameMenu;
    }

    /**
     * Reads the string field of the label held in owner's field of that name.
     */
    private static String text(Object owner, String label) {
        return field(field(owner, label), "string");
    }

    @Test
    public void clearingEveryPanelOpensTheClearMenuAndSavesTheResult() {
        MyGameLayer layer = startLevel(5);
        clearBoard(layer);
        assertEquals(MyGameLayer.STAGE_LEVEL_CLEAR, layer.myStage);
        // A tap before the clear button has faded in does nothing: the menu stays hidden and
        // progress is still 4.
        tap(320, 480);
        frames(100);
        assertFalse(menu().myLevelClearMenu.getVisible());
        assertEquals(4, data().getData("KEY_LEVEL", 0));

        openClearMenu();
        assertTrue(menu().myLevelClearMenu.getVisible());
        int score = layer.myScore;
        assertTrue(score > 0);
        assertEquals(String.format("%06d", score), text(menu().myLevelClearMenu, "myScoreText"));
        assertEquals(score, data().getData("LEVEL_SCORE_5", 0));
        // KEY_LEVEL counts levels cleared: starting level 5 saved 4, and clearing it moves it to
        // 5.
        assertEquals(5, data().getData("KEY_LEVEL", 0));
        assertEquals(score, data().getData("KEY_HIGH_SCORE", 0));
        assertEquals(score, activity.getSharedPreferences("rankplat", 0).getLong("score0", 0));

        // The clear menu's next button starts level 6 in a new layer.
        tap(320, 474);
        frames(1500);
        assertEquals(6, activity.myCurrQuestLevel);
        assertNotSame(layer, current());
        assertSame(GameScene.getInstance().getParent(), running());
    }

    @Test
    public void aLowerScoreKeepsTheBestAndProgressNeverGoesBack() {
        MyGameLayer layer = startLevel(3);
        data().saveData("LEVEL_SCORE_3", 999999);
        data().saveData("LEVEL_SCORE_7", 5);
        data().saveData("KEY_LEVEL", 9);
        clearBoard(layer);
        openClearMenu();
        assertTrue(layer.myScore < 999999);
        assertEquals(999999, data().getData("LEVEL_SCORE_3", 0));
        assertEquals("999999", text(menu().myLevelClearMenu, "myHighScoreText"));
        assertEquals(9, data().getData("KEY_LEVEL", 0));
        // KEY_HIGH_SCORE is the sum of every level's best: 999999 for level 3 plus 5 for level 7
        // makes 1000004, and the same total is posted for ranking.
        assertEquals(1000004, data().getData("KEY_HIGH_SCORE", 0));
        assertEquals(1000004, activity.getSharedPreferences("rankplat", 0).getLong("score0", 0));

        // (200, 280) returns to the quest level page.
        tap(200, 280);
        frames(1500);
        assertSame(QuestGameScene.getInstance().getScene(), running());
    }

    // A king's help already seen does not show again.
    @Test
    public void theLastLevelHasNoNextButRetryAndHome() {
        for (int king : new int[] {1, 2, 7})
            data().saveData("HELP_KING_" + king, 1);
        MyGameLayer layer = startLevel(160);
        assertFalse(layer.shortHelpVisible());
        clearBoard(layer);
        openClearMenu();
        // Clearing the last level leaves KEY_LEVEL at 160.
        assertEquals(160, data().getData("KEY_LEVEL", 0));
        // Next does nothing on the last level: the same layer and the open clear menu remain.
        tap(320, 474);
        frames(1500);
        assertSame(layer, GameScene.getInstance().myGameLayer);
        assertTrue(menu().myLevelClearMenu.getVisible());

        // Retry replays level 160 in a new layer; later, (130, 206) goes home.
        tap(140, 354);
        frames(1500);
        MyGameLayer again = current();
        assertNotSame(layer, again);
        assertEquals(160, activity.myCurrQuestLevel);
        clearBoard(again);
        openClearMenu();
        tap(130, 206);
        frames(1500);
        assertSame(TitleScene.getScene(), running());
    }

    // Runs the clock out with a known score; the game-over menu shows once every gem has fallen.
    private void runOut(MyGameLayer layer, int score) {
        layer.myScore = score;
        layer.myDurationLeft = 500;
        for (int i = 0; i < 100 && layer.myStage != MyGameLayer.STAGE_GAMEOVER; i++)
            frames(100);
        assertEquals(MyGameLayer.STAGE_GAMEOVER, layer.myStage);
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                Gem g = layer.myGemManager.getObject(i, j);
                // Any gem left must have fallen to y -960 or below, one base-layout screen height
                // under the bottom.
                assertTrue(g == null || g.myY <= -960);
            }
        assertTrue(menu().myGameOverMenu.getVisible());
        assertEquals(String.format("%06d", score), text(menu().myGameOverMenu, "myScoreText"));
        // Both texts show this run's score, even after an earlier run of the same level scored
        // more (4321, then 12).
        assertEquals(String.format("%06d", score), text(menu().myGameOverMenu, "myHighScoreText"));
        // Gives the menu's buttons time to wake before the caller taps them.
        frames(500);
    }

    @Test
    public void timeRunningOutEndsTheGameWithRetrySelectLevelAndHome() {
        MyGameLayer layer = startLevel(1);
        runOut(layer, 4321);
        tap(140, 354);
        frames(1500);
        MyGameLayer again = current();
        assertNotSame(layer, again);
        assertEquals(MyGameLayer.STAGE_PLAY, again.myStage);

        runOut(again, 12);
        tap(200, 280);
        frames(1500);
        assertSame(QuestGameScene.getInstance().getScene(), running());
        // (120, 726) is the first slot of the quest page.
        tap(120, 726);
        frames(1500);
        runOut(current(), 0);
        tap(130, 206);
        frames(1500);
        assertSame(TitleScene.getScene(), running());
    }

    @Test
    public void aTipShowsItsTwoStringsOnceAndHoldsTheTimer() {
        MyGameLayer layer = startLevel(81);
        // Level 81 opens a tip from entries 2 and 3 and stores HELP_SAVE_81, so the tip shows only
        // once.
        assertTrue(layer.shortHelpVisible());
        Object[] labels = (Object[]) field(layer, "shortHelp");
        assertEquals(activity.SHORT_HELP_TEXT_ARRAY[2], field(labels[0], "string"));
        assertEquals(activity.SHORT_HELP_TEXT_ARRAY[3], field(labels[1], "string"));
        assertEquals(1, data().getData("HELP_SAVE_81", 0));
        // While the tip shows, 2 s of frames leave the time unchanged; after a tap hides it, the
        // clock runs again.
        long left = layer.myDurationLeft;
        frames(2000);
        assertEquals(left, layer.myDurationLeft);
        tap(320, 480);
        assertFalse(layer.shortHelpVisible());
        frames(1000);
        assertTrue(layer.myDurationLeft < left);

        // Pause, then retry: the replay of level 81 shows no tip.
        tap(50, 914);
        frames(500);
        tap(140, 354);
        frames(1500);
        MyGameLayer again = current();
        frames(1000);
        assertNotSame(layer, again);
        assertFalse(again.shortHelpVisible());
    }

    @Test
    public void aKingsHelpFollowsTheTip() {
        MyGameLayer layer = startLevel(101);
        Object[] labels = (Object[]) field(layer, "shortHelp");
        // Level 101's tip uses entries 4 and 5. Dismissing it brings the king's help into the
        // first label and hides the second.
        assertEquals(activity.SHORT_HELP_TEXT_ARRAY[4], field(labels[0], "string"));
        assertEquals(activity.SHORT_HELP_TEXT_ARRAY[5], field(labels[1], "string"));
        tap(320, 480);
        frames(100);
        int king = layer.myGemManager.kingTypeID;
        assertTrue(layer.shortHelpVisible());
        assertFalse(((org.cocos2d.nodes.CCNode) labels[1]).getVisible());
        // The help comes from the entry at the king's type minus one; for king type 7, that is
        // entry 6.
        assertEquals(activity.KING_HELP_TEXT_ARRAY[king - 1], field(labels[0], "string"));
        // HELP_KING_ plus the king's type is stored as 1, the same key GemManagerTest saves ahead
        // of time to skip this help.
        assertEquals(1, data().getData("HELP_KING_" + king, 0));
        long left = layer.myDurationLeft;
        frames(1000);
        assertEquals(left, layer.myDurationLeft);
        tap(320, 480);
        frames(1000);
        assertFalse(layer.shortHelpVisible());
        assertTrue(layer.myDurationLeft < left);
    }
}
