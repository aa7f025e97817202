/*
 * Drives the quest level pages, reached from the title, and checks which page is current, the
 * clear badges and pointer, and where taps and drags lead; each case first stores the cleared
 * level under KEY_LEVEL. A page has twenty slots laid out in four columns 132 pixels apart from x
 * 120, with rows 118 pixels apart going down from y 726. So level 2 (slot 1) sits at (252, 726),
 * level 25 (slot 4 of page 2) at (120, 608) and level 160 (slot 19 of page 8) at (516, 254).
 */
package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;
import com.galridex.ui.UIQuestMenu;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.junit.Test;

public class QuestSelectTest extends GameTestBase {

    private QuestGameScene open(int keyLevel) {
        // KEY_LEVEL is saved before the tap so the pages opened by it reflect that level: page 2
        // for 23, page 8 for 160, page 1 for 5.
        activity.mDataManager.saveData("KEY_LEVEL", keyLevel);
        tap(320, 640);
        frames(1000);
        QuestGameScene q = QuestGameScene.getInstance();
        assertSame(q.getScene(), running());
        return q;
    }

    // the page that is current and shown, with its dot under it
    private static void page(QuestGameScene q, int p) {
        // p counts from 1 while myQuestMenu counts from 0, and exactly one menu may be current.
        for (int k = 0; k < 8; k++)
            assertEquals("page " + (k + 1), k == p - 1, q.myQuestMenu[k].isCurrentMenu);
        assertTrue(q.myQuestMenu[p - 1].getVisible());
        // The dot moves 30 pixels per page from x 219, so page 3 puts it at 279.
        assertEquals(Util.pos(219 + 30 * (p - 1), 190).x,
                q.myUIRoomSelectBackground.mySelection.getPosition().x, 0.01);
    }

    private static boolean badge(UIQuestMenu m, int slot, int stars) {
        // addImage hands back the cached texture for a path, so comparing by identity shows which
        // badge image is set: obj_clear01 for no stars up to obj_clear03 for two.
        CCSprite b = ((CCSprite[]) field(m, "myClearStart"))[slot];
        return b.getVisible() && b.getTexture() == CCTextureCache.sharedTextureCache()
                .addImage("1.select/obj_clear0" + (stars + 1) + "-hd.png");
    }

    private void swipe(float from, float to) {
        // The drag stays on the row y 430 with a middle move between down and up; the 800 ms of
        // frames let the page finish sliding before the caller checks it.
        touch(MotionEvent.ACTION_DOWN, from, 430);
        frames(20);
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2, 430);
        frames(20);
        touch(MotionEvent.ACTION_MOVE, to, 430);
        touch(MotionEvent.ACTION_UP, to, 430);
        frames(800);
    }

    @Test
    public void startShowsPagesWithStarsPointerAndLocksAndPagesRoundInARing() {
        // Level 21 earns both stars and level 22 only the time star, so slots 0 to 2 of page 2
        // show two, one and no stars.
        activity.mDataManager.saveData("LEVEL_STAR_SCORE_21", 1);
        activity.mDataManager.saveData("LEVEL_STAR_TIME_21", 1);
        activity.mDataManager.saveData("LEVEL_STAR_TIME_22", 1);
        QuestGameScene q = open(23);
        page(q, 2);
        UIQuestMenu m = q.myQuestMenu[1];
        assertTrue(badge(m, 0, 2));
        assertTrue(badge(m, 1, 1));
        assertTrue(badge(m, 2, 0));
        // The pointer marks level 24, slot 3 at the end of the first row, while fully cleared page
        // 1 shows none.
        CCSprite pointer = (CCSprite) field(m, "myCurrentPointer");
        assertTrue(pointer.getVisible());
        assertEquals(Util.pos(516, 726).x, pointer.getPosition().x, 0.01);
        for (int s = 3; s < 20; s++)
            assertFalse(((CCSprite[]) field(m, "myClearStart"))[s].getVisible());
        assertTrue(badge(q.myQuestMenu[0], 19, 0));
        assertFalse(((CCSprite) field(q.myQuestMenu[0], "myCurrentPointer")).getVisible());

        // level 25 is locked: its button does nothing
        tap(120, 608);
        frames(1000);
        assertSame(q.getScene(), running());

        // The arrow at x 620 steps forward and the one at x 20 back; from page 1 back wraps to 8,
        // and from 8 forward returns to 1.
        tap(620, 480);
        frames(800);
        page(q, 3);
        tap(20, 480);
        frames(800);
        tap(20, 480);
        frames(800);
        page(q, 1);
        tap(20, 480);
        frames(800);
        page(q, 8);
        tap(620, 480);
        frames(800);
        page(q, 1);
        // A finger moving 400 pixels left turns to the next page, and moving right to the previous
        // one.
        swipe(500, 100);
        page(q, 2);
        swipe(100, 500);
        page(q, 1);
        // an arrow after a swipe goes on from the page the swipe showed
        swipe(500, 100);
        tap(620, 480);
        frames(800);
        page(q, 3);

        tap(320, 150);
        frames(1000);
        assertSame(TitleScene.getScene(), running());
    }

    @Test
    public void levelButtonIgnoresLongPressAndSwipe() {
        QuestGameScene q = open(5);
        // Held for 700 ms before release, the button opens no level.
        touch(MotionEvent.ACTION_DOWN, 252, 726);
        frames(700);
        touch(MotionEvent.ACTION_UP, 252, 726);
        frames(1000);
        assertSame(q.getScene(), running());

        // dragged 100 to the right, the page (and the button) follow the finger
        touch(MotionEvent.ACTION_DOWN, 252, 726);
        frames(20);
        touch(MotionEvent.ACTION_MOVE, 352, 726);
        touch(MotionEvent.ACTION_UP, 352, 726);
        frames(1000);
        assertSame(q.getScene(), running());
        // A 100-pixel drag leaves page 1 current, unlike the 400-pixel swipes that turn it.
        page(q, 1);

        // A plain tap on slot 1 of page 1 starts level 2.
        tap(252, 726);
        frames(1500);
        assertSame(GameScene.getInstance().getParent(), running());
        assertEquals(2, activity.myCurrQuestLevel);
    }

    @Test
    public void allClearedOpensTheLastPageWithEveryLevelOpen() {
        QuestGameScene q = open(160);
        page(q, 8);
        // With all 160 levels cleared there is no next level to point at, and level 160 shows a
        // no-star badge.
        assertFalse(((CCSprite) field(q.myQuestMenu[7], "myCurrentPointer")).getVisible());
        assertTrue(badge(q.myQuestMenu[7], 19, 0));
        tap(516, 254);
        frames(1500);
        assertEquals(160, activity.myCurrQuestLevel);
        assertSame(GameScene.getInstance().getParent(), running());
    }
}
