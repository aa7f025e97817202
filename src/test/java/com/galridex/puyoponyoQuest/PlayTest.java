/*
 * Plays the game through touches: starting a level from the quest page, swapping gems by taps and
 * drags, the help panel and the pause menu. The static helpers board and settle are shared with
 * GemManagerTest. board reads a panel from the manager's private array, and settle waits until
 * every gem can be selected. pair searches a copy of the board's types for two neighbours to swap,
 * leaving the game itself untouched. Each test then checks score, selection and the gems' cells
 * after the swap.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.game.Board;
import com.galridex.puyoponyoQuest.game.Gem;
import com.galridex.puyoponyoQuest.game.GemManager;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;
import com.galridex.ui.UIGameMenu;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

public class PlayTest extends GameTestBase {

    static String text(Object o, String label) {
        return (String) field(field(o, label), "string");
    }

    static Board board(MyGameLayer l, int i, int j) {
        return ((Board[][]) field(l.myGemManager, "myBoardArray"))[i][j];
    }

    /**
     * Waits up to 100 steps of 100 ms (10 s) for every gem to rest, and fails if they never do.
     */
    static void settle(MyGameLayer l) {
        for (int k = 0; k < 100 && !l.myGemManager.isALLGemSelected(); k++)
            frames(100);
        assertTrue(l.myGemManager.isALLGemSelected());
    }

    // the board's types, with a distinct negative for every cell without a resting gem
    private static int[][] types(GemManager m) {
        int[][] t = new int[8][8];
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                Gem g = m.getObject(i, j);
                // A cell with no gem, a gem that cannot be selected, or a type of 10 or more gets
                // -1 - 8i - j; (2, 3), for example, gets -20. No such cell can then match another
                // or a real type.
                t[i][j] = g != null && g.canSelect() && g.myType < 10 ? g.myType : -1 - i * 8 - j;
            }
        return t;
    }

    private static boolean line(int[][] t, int i, int j) {
        // h counts the run along the first index and v the run along the second, both through (i,
        // j); a run of three or more is a line.
        int h = 1, v = 1;
        for (int k = i - 1; k >= 0 && t[k][j] == t[i][j]; k--) h++;
        for (int k = i + 1; k < 8 && t[k][j] == t[i][j]; k++) h++;
        for (int k = j - 1; k >= 0 && t[i][k] == t[i][j]; k--) v++;
        for (int k = j + 1; k < 8 && t[i][k] == t[i][j]; k++) v++;
        return h >= 3 || v >= 3;
    }

    // two neighbours whose swap makes a line, or (lines false) makes none
    private static Gem[] pair(MyGameLayer l, boolean lines) {
        int[][] t = types(l.myGemManager);
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++)
                for (int d = 0; d < 2; d++) {
                    // d = 0 pairs (i, j) with (i + 1, j) and d = 1 pairs it with (i, j + 1), so
                    // each neighbouring pair is tried once.
                    int i2 = i + 1 - d, j2 = j + d;
                    // Skips pairs off the grid, pairs that include a non-gem cell, and pairs of
                    // one type, whose swap changes nothing.
                    if (j2 > 7 || i2 > 7 || t[i][j] < 0 || t[i2][j2] < 0 || t[i][j] == t[i2][j2])
                        continue;
                    // The swap is done on a deep copy, so the next pair starts from the real
                    // board.
                    int[][] u = new int[8][];
                    for (int k = 0; k < 8; k++)
                        u[k] = t[k].clone();
                    u[i][j] = t[i2][j2];
                    u[i2][j2] = t[i][j];
                    // Only the two moved cells can form a new line, so only they are checked.
                    if (lines == (line(u, i, j) || line(u, i2, j2)))
                        return new Gem[] {l.myGemManager.getObject(i, j), l.myGemManager.getObject(i2, j2)};
                }
        return null;
    }

    @Test
    public void startingALevelBuildsItsBoardAndFillsIt() {
        // KEY_LEVEL 61 puts level 62 in slot (62 - 1) % 20 = 1, at x 120 + 132 = 252.
        activity.mDataManager.saveData("KEY_LEVEL", 61);
        tap(320, 640);
        frames(1000);
        tap(252, 726);
        MyGameLayer l = null;
        boolean falling = false;
        // Polls every 20 ms for a gem above its target, which shows the board fills by falling.
        for (int k = 0; k < 200 && !falling; k++) {
            frames(20);
            l = GameScene.getInstance().myGameLayer;
            for (int i = 0; l != null && l.myGemManager != null && i < 64; i++) {
                Gem g = l.myGemManager.getObject(i / 8, i % 8);
                falling |= g != null && g.myY > g.myTargetY;
            }
        }
        assertTrue(falling);
        assertEquals(62, l.myCurrQuestLevel);
        settle(l);
        assertSame(GameScene.getInstance().getParent(), running());
        int[] kinds = {11, 10, 12, 13, 14, 15, 16};
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 8; j++) {
                // QUESTLEVEL is read with the second index reversed (7 - j), and each value is
                // mapped through kinds to a board type; a value of 0 holds no gem.
                int v = QuestLevel.QUESTLEVEL[61][7 - j][i];
                assertEquals(kinds[v], board(l, i, j).myType);
                assertEquals(v == 0, l.myGemManager.getObject(i, j) == null);
            }
        UIGameMenu menu = GameScene.getInstance().myUIGameMenu;
        frames(3000);
        // The menu shows the level as three digits and the score as six.
        assertEquals("062", text(menu, "myNumber"));
        assertEquals("000000", text(menu, "myScore"));
        assertTrue(((CCNode) field(menu, "myTimeBar")).getScaleX() < 508);
    }

    @Test
    public void tapsAndDragsSwapGemsThatMakeALineAndOthersGoBack() {
        MyGameLayer l = startLevel(2);
        Gem[] p = pair(l, true);
        // The first tap selects a gem; a tap on its neighbour swaps them and clears the selection.
        tap(p[0]);
        assertSame(p[0], l.mySelectedGem);
        tap(p[1]);
        assertNull(l.mySelectedGem);
        frames(1000);
        // A line of three scores at least 30.
        assertTrue(l.myScore >= 30);
        assertTrue(l.myChainCount >= 1);
        assertFalse(p[0].isAlive && p[1].isAlive);

        settle(l);
        frames(100);
        int score = l.myScore;
        // The score label pads to six digits: 45, for example, shows as 000045.
        assertEquals("000000".substring(("" + score).length()) + score,
                text(GameScene.getInstance().myUIGameMenu, "myScore"));
        p = pair(l, true);
        // A drag: press on one gem, move through the midpoint to its neighbour, and release there.
        touch(MotionEvent.ACTION_DOWN, p[0].myX, p[0].myY);
        frames(20);
        touch(MotionEvent.ACTION_MOVE, (p[0].myX + p[1].myX) / 2, (p[0].myY + p[1].myY) / 2);
        touch(MotionEvent.ACTION_MOVE, p[1].myX, p[1].myY);
        touch(MotionEvent.ACTION_UP, p[1].myX, p[1].myY);
        frames(1000);
        assertTrue(l.myScore > score);
        assertFalse(p[0].isAlive && p[1].isAlive);

        settle(l);
        score = l.myScore;
        // A swap that makes no line plays out and back. The gems cannot be selected during the
        // move, and after 1.5 s each is back in its own cell with the score unchanged.
        p = pair(l, false);
        int i = p[0].myI, j = p[0].myJ, i2 = p[1].myI, j2 = p[1].myJ;
        tap(p[0]);
        tap(p[1]);
        assertNull(l.mySelectedGem);
        frames(100);
        assertFalse(p[0].canSelect());
        frames(1500);
        assertSame(p[0], l.myGemManager.getObject(i, j));
        assertSame(p[1], l.myGemManager.getObject(i2, j2));
        assertTrue(p[0].canSelect() && p[1].canSelect());
        assertEquals(score, l.myScore);
    }

    @Test
    public void aTapOnANonNeighbourSelectsItInstead() {
        MyGameLayer l = startLevel(2);
        // (1, 2) and (3, 2) are two cells apart, so the second tap only moves the selection and
        // nothing swaps.
        Gem a = l.myGemManager.getObject(1, 2), c = l.myGemManager.getObject(3, 2);
        tap(a);
        tap(c);
        assertSame(c, l.mySelectedGem);
        frames(100);
        assertTrue(a.canSelect() && c.canSelect());
        assertSame(a, l.myGemManager.getObject(1, 2));
        assertSame(c, l.myGemManager.getObject(3, 2));
    }

    @Test
    public void helpButtonTogglesTheRulesAndHoldsTheTimer() {
        MyGameLayer l = startLevel(2);
        CCNode panel = (CCNode) field(GameScene.getInstance().myUIGameMenu, "helpBG");
        // (590, 914) toggles the rules panel. While it shows, the timer holds and a tap on a gem
        // selects nothing.
        tap(590, 914);
        assertTrue(panel.getVisible());
        long left = l.myDurationLeft;
        frames(2000);
        assertEquals(left, l.myDurationLeft);
        tap(l.myGemManager.getObject(3, 3));
        assertNull(l.mySelectedGem);
        tap(590, 914);
        assertFalse(panel.getVisible());
        frames(1000);
        assertTrue(l.myDurationLeft < left);
    }

    @Test
    public void pauseShowsTheBestAndItsButtonsWork() {
        activity.mDataManager.saveData("LEVEL_SCORE_2", 1234);
        MyGameLayer l = startLevel(2);
        tap(50, 914);
        frames(500);
        UIGameMenu menu = GameScene.getInstance().myUIGameMenu;
        assertTrue(l.myPauseFlag);
        assertTrue(menu.myUIPauseMenu.getVisible());
        // The pause menu shows the saved best of 1234 padded to six digits.
        assertEquals("001234", text(menu.myUIPauseMenu, "myHighScoreText"));

        // (320, 520) resumes play.
        tap(320, 520);
        frames(500);
        assertFalse(l.myPauseFlag);
        assertFalse(menu.myUIPauseMenu.getVisible());

        tap(50, 914);
        frames(500);
        // Retry builds a new layer for level 2, with the time back within 1500 ms of
        // QUEST_GAME_TIME.
        tap(140, 354);
        frames(1500);
        MyGameLayer retry = GameScene.getInstance().myGameLayer;
        assertNotSame(l, retry);
        assertSame(GameScene.getInstance().getParent(), running());
        assertEquals(2, retry.myCurrQuestLevel);
        assertEquals(MyGameLayer.STAGE_PLAY, retry.myStage);
        assertEquals(Global.QUEST_GAME_TIME, retry.myDurationLeft, 1500);

        tap(50, 914);
        frames(500);
        // The pause menu uses the same points as the end menus: (200, 280) for the quest page and
        // (130, 206) for home.
        tap(200, 280);
        frames(1500);
        assertSame(QuestGameScene.getInstance().getScene(), running());

        // (252, 726) is the second slot of the quest page, and a game layer is built from it.
        tap(252, 726);
        frames(1500);
        assertNotNull(GameScene.getInstance().myGameLayer);
        frames(1000);
        tap(50, 914);
        frames(500);
        tap(130, 206);
        frames(1500);
        assertSame(TitleScene.getScene(), running());
    }
}
