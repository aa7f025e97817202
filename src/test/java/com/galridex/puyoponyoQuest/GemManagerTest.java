/*
 * Checks the matching rules on a running level. Each test starts a level through the title and
 * quest screens and waits for the board to rest. It then writes gem types straight into cells with
 * setGem and flags one gem, so the next frames run the combination check on it. The helpers share
 * the layer and its manager through fields, so start must run before any of them. line stores the
 * score its match earned in gain, which tests compare with multiples of the chain count. Some
 * tests set private fields by reflection, to reach states that otherwise come only by chance.
 */
package com.galridex.puyoponyoQuest;

import static com.galridex.puyoponyoQuest.PlayTest.board;
import static com.galridex.puyoponyoQuest.PlayTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.game.Gem;
import com.galridex.puyoponyoQuest.game.GemEffect;
import com.galridex.puyoponyoQuest.game.GemManager;
import com.galridex.puyoponyoQuest.game.MyGameLayer;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGRect;
import org.junit.Test;

// The matching rules, on a running level whose gems are set through GemManager.setGem.
public class GemManagerTest extends GameTestBase {
    /**
     * The level in play and its gem manager; start sets them and every helper reads them.
     */
    private MyGameLayer l;
    private GemManager m;
    /**
     * Score earned by the last call to line, measured 20 ms after its gems were flagged.
     */
    private int gain;

    /**
     * Marks the help for king types 1, 2 and 7 as seen, so no king's help opens over the board and
     * holds the timer on levels that have kings.
     */
    private void start(int level) {
        for (int k : new int[] {1, 2, 7})
            activity.mDataManager.saveData("HELP_KING_" + k, 1);
        l = startLevel(level);
        m = l.myGemManager;
        settle(l);
    }

    /**
     * Walks the 8x8 grid with first index i / 8 and second index i % 8, skipping empty cells, so
     * the list can hold fewer than 64 gems.
     */
    private List<Gem> gems() {
        List<Gem> g = new ArrayList<>();
        for (int i = 0; i < 64; i++)
            if (m.getObject(i / 8, i % 8) != null)
                g.add(m.getObject(i / 8, i % 8));
        return g;
    }

    // a gem type not on the board, so a line of it runs no further than it is set
    private int spare(int not) {
        // Only types up to 8 are recorded; higher types on the board do not block a spare.
        boolean[] used = new boolean[9];
        for (Gem g : gems())
            if (g.myType <= 8)
                used[g.myType] = true;
        // The lowest type from 1 up that is unused and not equal to not; calling spare(c) after c
        // = spare(0) yields a second, different type.
        for (int t = 1; ; t++)
            if (!used[t] && t != not)
                return t;
    }

    // sets n gems of a spare type from (i, j) on in steps of (di, dj), and lets a frame match them
    private List<Gem> line(int n, int i, int j, int di, int dj) {
        // Waits for a resting board first, so the score read next holds nothing still earned by an
        // earlier fall.
        settle(l);
        int score = l.myScore, t = spare(0);
        List<Gem> set = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            m.setGem(i + k * di, j + k * dj, t);
            set.add(m.getObject(i + k * di, j + k * dj));
        }
        // setGem alone starts no match. Flagging the first gem makes the manager check from it,
        // and that check finds the whole line.
        set.get(0).myNeedCheckCombinationFlag = true;
        // 20 ms is long enough for the match to start and score, and short enough that its gems
        // are still present and combining for the caller's checks.
        frames(20);
        gain = l.myScore - score;
        return set;
    }

    /**
     * A gem counts as combining once its combine timer has started.
     */
    private static boolean combining(Gem g) {
        return g.myCombineTime > 0;
    }

    @Test
    public void linesOfThreeClearWithScoreAndThePanelsUnderThemDoublePanelsTwice() {
        start(62);
        // Level 62 has no king: kingTypeID stays -1.
        assertEquals(-1, m.kingTypeID);
        // Three gems at (0, 5), (1, 5) and (2, 5).
        List<Gem> row = line(3, 0, 5, 1, 0);
        for (Gem g : row)
            assertTrue(combining(g));
        // A line of three scores 30 per chain step: 30 when the chain count is 1.
        assertEquals(30 * l.myChainCount, gain);
        frames(200);
        assertFalse(row.get(2).isAlive);
        // After this one clear, (0, 5) reads type 9 with flag 2 while (2, 5) reads type 10 with
        // flag 0. The panel at (2, 5) is finished only by the second line below, which crosses it.
        assertEquals(9, board(l, 0, 5).myType);
        assertEquals(2, board(l, 0, 5).myFlag);
        assertEquals(10, board(l, 2, 5).myType);
        assertEquals(0, board(l, 2, 5).myFlag);

        // A line along the second index: (2, 4), (2, 5) and (2, 6).
        for (Gem g : line(3, 2, 4, 0, 1))
            assertTrue(combining(g));
        assertEquals(30 * l.myChainCount, gain);
        frames(200);
        assertEquals(9, board(l, 2, 5).myType);
        assertEquals(2, board(l, 2, 5).myFlag);
    }

    @Test
    public void fiveInARowLeavesAnAppleThatClearsAColour() {
        start(46);
        // Five gems from (1, 4) to (5, 4) score 50 per chain step and leave a type-11 gem at (3,
        // 4), the middle of the line.
        line(5, 1, 4, 1, 0);
        assertEquals(50 * l.myChainCount, gain);
        frames(200);
        Gem apple = m.getObject(3, 4);
        assertEquals(11, apple.myType);
        settle(l);
        // Tapping the apple alone starts it combining, together with every gem of one other type
        // and no gem of any third type.
        tap(apple);
        assertTrue(combining(apple));
        int colour = -1;
        for (Gem g : gems())
            if (g != apple && combining(g))
                colour = g.myType;
        assertTrue(colour > 0);
        for (Gem g : gems())
            if (g != apple)
                assertEquals(g.myType == colour, combining(g));
    }

    @Test
    public void fiveKing37GemsInAColumnClearWithScore() {
        start(102);
        settle(l);
        // a black king (32) drains the score while it stands
        for (Gem g : gems())
            if (g.myType == 32)
                m.setGem(g.myI, g.myJ, spare(0));
        int score = l.myScore;
        // A spare type at (1, 5) keeps the column of five from running on into a matching sixth
        // gem.
        m.setGem(1, 5, spare(0));
        for (int j = 0; j < 5; j++)
            m.setGem(1, j, 37);
        // Five type-37 gems in column 1 must score like any line of five: 50 per chain step.
        m.getObject(1, 0).myNeedCheckCombinationFlag = true;
        frames(20);
        assertTrue(combining(m.getObject(1, 4)));
        assertTrue(l.myChainCount > 0);
        assertEquals(50 * l.myChainCount, l.myScore - score);
    }

    @Test
    public void blocksBreakByANeighbouringClearAndTheHardBlockOnlyAfterEveryBlock() {
        start(142);
        // next to the block (3, 2) and the hard block (4, 2)
        line(4, 2, 1, 1, 0);
        frames(200);
        // After the line, the board types at (3, 2) and (4, 2) still read 12 and 16, yet a gem
        // comes to rest at (3, 2) once the board settles.
        assertEquals(12, board(l, 3, 2).myType);
        assertEquals(16, board(l, 4, 2).myType);
        // a panel next to the hard block is not cleared, one further off is
        assertEquals(0, board(l, 3, 1).myFlag);
        assertEquals(2, board(l, 2, 1).myFlag);
        settle(l);
        assertNotNull(m.getObject(3, 2));

        // Two lines next to (2, 4) and (5, 4) must leave neither cell at type 13. Only then does a
        // row next to (4, 2) take away type 16.
        line(3, 2, 5, 0, 1);
        line(3, 5, 5, 0, 1);
        assertTrue(board(l, 2, 4).myType != 13 && board(l, 5, 4).myType != 13);
        line(3, 5, 2, 1, 0);
        assertTrue(board(l, 4, 2).myType != 16);
    }

    // clears next to a counter block at (bi, bj) until its count runs out: then the gems of its
    // row (or column) all clear at once, never before
    private void counter(int level, int bi, int bj, boolean row, int i, int j, int di, int dj) {
        start(level);
        boolean fired = false;
        // At most 20 clears are tried, and the test fails if the counter has not fired by then.
        for (int k = 0; k < 20 && !fired; k++) {
            settle(l);
            List<Gem> hit = new ArrayList<>();
            for (Gem g : gems())
                if (row ? g.myJ == bj : g.myI == bi)
                    hit.add(g);
            // At least four gems in the row or column, so that firing all of them at once differs
            // from the line of three itself.
            assertTrue(hit.size() >= 4);
            // The count is read before each clear. The whole row or column must fire exactly when
            // that count was 1, and at no other clear.
            int count = (Integer) field(board(l, bi, bj), "counter");
            line(3, i, j, di, dj);
            fired = true;
            for (Gem g : hit)
                fired &= combining(g);
            assertEquals(count == 1, fired);
        }
        assertTrue(fired);
    }

    @Test
    public void columnCounterFiresItsColumn() {
        // Level 125's column counter at (3, 6), worn down by lines along the second index starting
        // at (2, 4).
        counter(125, 3, 6, false, 2, 4, 0, 1);
    }

    @Test
    public void rowCounterFiresItsRow() {
        // Level 130's row counter at (1, 4), worn down by lines along the second index starting at
        // (1, 5).
        counter(130, 1, 4, true, 1, 5, 0, 1);
    }

    @Test
    public void heartsComeEvery80ClearedGemsAndAddTimeWhenReleased() {
        start(46);
        // the bottom row, in two types that never come down, is never cleared: the level goes on
        int c = spare(0), d = spare(c);
        for (int i = 1; i < 7; i++)
            m.setGem(i, 0, i % 2 == 0 ? c : d);
        Gem heart = null;
        // Each round gives every gem above row 0 one of two fresh types. Each such row then holds
        // two runs of four (first index 0 to 3 and 4 to 7), and the types alternate along the
        // second index. Rounds stop once a type-10 heart appears, after at most four rounds.
        for (int round = 0; round < 4 && heart == null; round++) {
            int a = spare(0), b = spare(a);
            for (Gem g : gems())
                if (g.myJ > 0)
                    m.setGem(g.myI, g.myJ, (g.myI / 4 + g.myJ) % 2 == 0 ? a : b);
            m.getObject(3, 3).myNeedCheckCombinationFlag = true;
            frames(20);
            settle(l);
            for (Gem g : gems())
                if (g.myType == 10)
                    heart = g;
        }
        assertNotNull(heart);
        // A known time left. It is read again after the press, so the 50 ms between press and
        // release do not skew the 15000 ms the release must add.
        l.myDurationLeft = 60000;
        touch(MotionEvent.ACTION_DOWN, heart.myX, heart.myY);
        frames(50);
        long left = l.myDurationLeft;
        touch(MotionEvent.ACTION_UP, heart.myX, heart.myY);
        assertEquals(left + 15000, l.myDurationLeft);
        assertTrue(combining(heart));
    }

    @Test
    public void noMoveLeftClearsAndRefillsTheBoard() {
        start(46);
        List<Integer> kinds = new ArrayList<>();
        for (Gem g : gems())
            if (!kinds.contains(g.myType))
                kinds.add(g.myType);
        // Level 46 deals exactly four gem types.
        assertEquals(4, kinds.size());
        // no line, and no swap that makes one
        for (Gem g : gems())
            m.setGem(g.myI, g.myJ, kinds.get((g.myI + 2 * g.myJ) % 4));
        List<Gem> old = gems();
        frames(20);
        for (Gem g : old)
            assertTrue(combining(g));
        // The no-more-moves image shows while the old gems clear. After settling, the board holds
        // the same number of gems, and none of them is an old object.
        assertTrue(((CCNode) field(l, "myNoMoreImg")).getVisible());
        settle(l);
        assertEquals(old.size(), gems().size());
        for (Gem g : gems())
            assertFalse(old.contains(g));
    }

    @Test
    public void kingsComeAfterLevel100AndLeaveWhenTheirCountRunsOut() {
        start(102);
        // On level 102 the king's base type is 1, 2 or 7, and no ordinary gem of that base type is
        // on the board.
        int base = m.kingTypeID;
        assertTrue(base == 1 || base == 2 || base == 7);
        Gem king = null;
        // Up to ten lines are cleared until a king appears; its type is its base plus 30.
        for (int k = 0; k < 10 && king == null; k++) {
            for (Gem g : gems()) {
                assertTrue(g.myType != base);
                if (g.myType > 30)
                    king = g;
            }
            if (king == null)
                line(3, 1, 4, 1, 0);
        }
        assertNotNull(king);
        assertEquals(base + 30, king.myType);
        settle(l);
        // With its count at 1, one clear that does not touch the king makes it leave. The line
        // moves to the second index 5 to 7 when the king itself sits in row 4 at the first index 1
        // to 3, so setGem never overwrites it.
        king.comboRequest = 1;
        line(3, king.myJ == 4 && king.myI <= 3 ? 5 : 1, 4, 1, 0);
        assertTrue(combining(king));
    }

    @Test
    public void theBlackKingComesByChanceNotWithTheFirstSpawn() {
        start(102);
        set(m, "kingType", 32);
        int kings = 0;
        for (int k = 0; k < 10; k++) {
            set(m, "kingHere", false);
            line(3, 1, 4, 1, 0);
            if ((boolean) field(m, "kingHere"))
                kings++;
        }
        assertTrue(kings < 10);
    }

    @Test
    public void theBlueKingsBurstPlaysItsBurstFrames() {
        start(102);
        // Creates the effect for type 31 at (3, 3) and takes the newest effect's sprite. After 100
        // ms, its texture rect must share its origin with one of the five burst frames.
        m.createEffectOn(31, 3, 3);
        List<GemEffect> effects = field(m, "effectList");
        CCSprite burst = effects.get(effects.size() - 1).mySprite;
        frames(100);
        CGRect now = burst.getTextureRect();
        boolean shown = false;
        for (int k = 1; k <= 5; k++) {
            CCSpriteFrame f = CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName("obj_burst_b_King_" + k + ".png");
            CGRect r = field(f, "rect");
            shown |= r.origin.x == now.origin.x && r.origin.y == now.origin.y;
        }
        assertTrue(shown);
    }
}

