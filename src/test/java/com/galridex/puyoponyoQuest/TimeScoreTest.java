/*
 * Plays level 1 to check the clock and the score. Time left drops only while nothing holds it and
 * the bar follows it, extensions stop at two minutes, and running out ends the game. Combines
 * score by gem count and chain, and a clear adds a time bonus and stores a star flag per level.
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.junit.Test;

public class TimeScoreTest extends GameTestBase {

    private static void assertBar(MyGameLayer layer) {
        CCSprite bar = field(GameScene.getInstance().myUIGameMenu, "myTimeBar");
        // A full bar of 508 stands for 120000 ms, so 60000 ms left scales it to 254.
        assertEquals(508f * layer.myDurationLeft / 120000, bar.getScaleX(), 0.01f);
    }

    @Test
    public void theTimerRunsOnlyWhileNothingHoldsItAndExtendsUpToTheFullTime() {
        MyGameLayer layer = startLevel(1);
        long left = layer.myDurationLeft;
        frames(2000);
        // The 100 ms of slack covers frame steps.
        assertEquals(left - 2000, layer.myDurationLeft, 100);
        assertBar(layer);

        // The tap at (50, 914) holds the clock, and the one at (320, 520) lets it run again.
        tap(50, 914);
        left = layer.myDurationLeft;
        frames(2000);
        assertEquals(left, layer.myDurationLeft);
        tap(320, 520);
        frames(1000);
        assertTrue(layer.myDurationLeft < left);

        // doNoMore holds the clock for more than 1.2 s but less than 2.2 s.
        layer.doNoMore();
        left = layer.myDurationLeft;
        frames(1200);
        assertEquals(left, layer.myDurationLeft);
        frames(1000);
        assertTrue(layer.myDurationLeft < left);
        assertBar(layer);

        layer.myDurationLeft = 100000;
        // false adds 15 s; true raises 80000 to 112000, but from 115000 it stops at 120000.
        layer.extendTime(false);
        assertEquals(115000, layer.myDurationLeft);
        layer.extendTime(true);
        assertEquals(120000, layer.myDurationLeft);
        layer.myDurationLeft = 80000;
        layer.extendTime(true);
        assertEquals(112000, layer.myDurationLeft);

        // Running past zero stops at 0 and sets the game over flag.
        layer.myDurationLeft = 10;
        frames(100);
        assertEquals(0, layer.myDurationLeft);
        assertTrue(layer.myGemManager.myGameOverFlag);
    }

    @Test
    public void eachCombineScoresByTheChainWhichANewBoardResets() {
        MyGameLayer layer = startLevel(1);
        int score = layer.myScore;
        int chain = layer.myChainCount;
        int gems = layer.myClearGemCount;
        // Each call raises the chain by one and scores ten per gem times the new chain, so 3 gems
        // score 30 at chain+1 and 5 gems score 50 at chain+2; the cleared count grows by 3 + 5.
        layer.doCombineCalculation(3, true, 1);
        layer.doCombineCalculation(5, true, 2);
        assertEquals(score + 30 * (chain + 1) + 50 * (chain + 2), layer.myScore);
        assertEquals(gems + 8, layer.myClearGemCount);

        // A new board resets the chain, so 4 gems then score 40.
        layer.doNoMore();
        score = layer.myScore;
        layer.doCombineCalculation(4, true, 1);
        assertEquals(score + 40, layer.myScore);
    }

    private int stars() {
        Object menu = GameScene.getInstance().myUIGameMenu.myLevelClearMenu;
        // Only stars showing the star2 image count as earned.
        Object earned = CCTextureCache.sharedTextureCache().addImage("6.Clear/star2-hd.png");
        int n = 0;
        for (CCSprite star : (CCSprite[]) field(menu, "myStar"))
            if (star.getTexture() == earned)
                n++;
        return n;
    }

    // The clear adds floor((whole seconds left * 0.4)^2); a star each for more than STAR_SCORE
    // points and more than STAR_TIME left.
    @Test
    public void aClearAddsTheTimeBonusAndEarnsStarsAboveTheirThresholds() {
        MyGameLayer layer = startLevel(1);
        clearBoard(layer);
        layer.myScore = 18368;
        // 101999 ms is 101 whole seconds, and 40.4 squared is 1632.16, so the score becomes
        // exactly 20000, not more than the score threshold. Only the time flag is stored, yet two
        // stars show.
        layer.myDurationLeft = 101999;
        openClearMenu();
        assertEquals(20000, layer.myScore);
        assertEquals(2, stars());
        assertEquals(0, activity.mDataManager.getData("LEVEL_STAR_SCORE_1", 0));
        assertEquals(1, activity.mDataManager.getData("LEVEL_STAR_TIME_1", 0));

        // The tap at (320, 474) on the clear menu goes on to level 2, whose star keys end in 2.
        tap(320, 474);
        frames(1500);
        layer = current();
        clearBoard(layer);
        layer.myScore = 19425;
        // 60 seconds gives 24 squared, 576, so 20001 passes the score threshold while 60 s left is
        // not above the time one.
        layer.myDurationLeft = 60000;
        openClearMenu();
        assertEquals(20001, layer.myScore);
        assertEquals(2, stars());
        assertEquals(1, activity.mDataManager.getData("LEVEL_STAR_SCORE_2", 0));
        assertEquals(0, activity.mDataManager.getData("LEVEL_STAR_TIME_2", 0));
    }
}
