/*
 * Builds and drives the in-game heads-up display: a time bar, level and score counters, pause and
 * help buttons, a help panel, and hidden child menus for pause, game over and level clear.
 * setUpMenus must run first; it sets setupFlag, and tick and draw do nothing until then. Once
 * resume schedules tick, each tick pads and shows the current game layer's score and closes the
 * help panel when the stage leaves play. Each draw refreshes the level counter and time bar. The
 * button callbacks toggle the help panel and gameFreeze, and copy that flag into the game layer's
 * myWaitHelpFlag.
 */
package com.galridex.ui;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.MainData;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.R;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.UIMenu;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class UIGameMenu extends UIMenu {
	private static final String PATH = "3.game/";
	private static final float PAUSE_X = 50;
	private static final float PAUSE_Y = 874;
	private static final float HELP_X = 590, HELP_Y = 874;
	private static final float LEVEL_X = 124, LEVEL_Y = 816;
	private static final float SCORE_X = 470, SCORE_Y = 816;
	private static final float HEADER_X = 320, HEADER_Y = 893;
	private static final float HELP_TEXT_X = 40;

	private static final float TIME_BAR_BG_X = 364, TIME_BAR_BG_Y = 774;
	/**
	 * setTimeBar fills the bar from x=110 over a full span of 508 units.
	 */
	private static final float TIME_BAR_START_X = 110, TIME_BAR_WIDTH = 508;

	private static final float TIME_TEXT_X = 50;

	private static final float HELP_MENU_X = 320, HELP_MENU_Y = 520;

	private static CGSize m_size = CGSize.make(560, 560);

	private CCLabel myHelpText[];
	private CCSprite helpBG;
	private CCSprite myTimeBar;

	private CCSprite myTimeBarEffect;
	private CCSpriteSheet myTBarEffAnimation;

	private CCLabelAtlas myScore;
	private CCLabelAtlas myNumber;

	public UIPauseMenu myUIPauseMenu;
	public UIGameOverMenu myGameOverMenu;
	public UILevelClearMenu myLevelClearMenu;

	/**
	 * True only while the help panel is open, and mirrored into the game layer's myWaitHelpFlag by
	 * both button callbacks.
	 */
	public boolean gameFreeze;
	/**
	 * Set by pause() and cleared by resume(); while it is true, tick skips all of its work.
	 */
	private boolean myPauseFlag;

	/**
	 * These four extra help lines exist only in the non-Japanese layout and stay null otherwise,
	 * so every visibility change checks them for null first.
	 */
	private CCLabel additional_1;
	private CCLabel additional_2;
	private CCLabel additional_3;
	private CCLabel additional_4;

	/**
	 * Ensures the delayed restartGame call is queued at most once per instance when self-looping
	 * is on.
	 */
	private boolean loopSet = false;
	/**
	 * Guards tick and draw so they never touch labels or sprites before setUpMenus has created
	 * them.
	 */
	private boolean setupFlag = false;

	@Override
	public void setUpMenus() {
		myHelpText = new CCLabel[9];
		gameFreeze = false;
		CCSprite tmpSprite;

		// The fill sprite sits at z 2001, above its background at 2000, and setTimeBar rescales
		// and moves it on every draw.
		myTimeBar = CCSprite.sprite(PATH + "bg_timebar1-hd.png");
		myTimeBar.setPosition(Util.pos(TIME_BAR_BG_X, TIME_BAR_BG_Y));
		addChild(myTimeBar, 2001);

		tmpSprite = CCSprite.sprite(PATH + "bg_timebar2-hd.png");
		tmpSprite.setPosition(Util.pos(TIME_BAR_BG_X, TIME_BAR_BG_Y));
		addChild(tmpSprite, 2000);

		tmpSprite = CCSprite.sprite(PATH + "obj_text_head_time-hd.png");
		tmpSprite.setPosition(Util.pos(TIME_TEXT_X, TIME_BAR_BG_Y + 4));
		addChild(tmpSprite, 2000);

		tmpSprite = CCSprite.sprite(PATH + "obj_text_head_level-hd.png");
		tmpSprite.setPosition(Util.pos(LEVEL_X - 60, LEVEL_Y + 18));
		addChild(tmpSprite, 2000);

		tmpSprite = CCSprite.sprite(PATH + "obj_text_head_scorel-hd.png");
		tmpSprite.setPosition(Util.pos(SCORE_X - 70, SCORE_Y + 18));
		addChild(tmpSprite, 2000);

		// The help panel starts hidden and is shown only through helpClicked.
		helpBG = CCSprite.sprite(PATH + "bg_game_help_long-hd.png");
		helpBG.setPosition(Util.pos(HELP_MENU_X, 480));
		addChild(helpBG, 2010);
		helpBG.setVisible(false);

		final CCMenuItemImage myPauseBtn = CCMenuItemImage.item(PATH
				+ "btn_pause_off-hd.png", PATH + "btn_pause_on-hd.png", this,
				"pauseClicked");
		// Both buttons sit 40 units above their Y constants.
		myPauseBtn.setPosition(Util.pos(PAUSE_X, PAUSE_Y + 40));

		final CCMenuItemImage myHelpBtn = CCMenuItemImage.item(PATH
				+ "btn_ghelp_off-hd.png", PATH + "btn_ghelp_on-hd.png", this,
				"helpClicked");
		myHelpBtn.setPosition(Util.pos(HELP_X, HELP_Y + 40));

		// This must come after myHelpText is allocated at its size of nine, because setupHelp
		// fills each slot.
		setupHelp();

		// Digit atlas with 26x36 cells whose first glyph maps to '0'; the score and level labels
		// share it.
		myScore = CCLabelAtlas.label("", PATH + "obj_text_gscore-hd.png", 26,
				36, '0');
		myScore.setPosition(Util.pos(SCORE_X, SCORE_Y));
		addChild(myScore, 2000);

		myNumber = CCLabelAtlas.label("", PATH + "obj_text_gscore-hd.png", 26,
				36, '0');
		myNumber.setPosition(Util.pos(LEVEL_X, LEVEL_Y));
		addChild(myNumber, 2000);

		final CCMenu myMenu = CCMenu.menu(myPauseBtn, myHelpBtn);
		addChild(myMenu, 2000);
		// Placing the menu at the origin makes the item positions set above act as absolute screen
		// positions.
		myMenu.setPosition(0, 0);

		// All three sub-menus are attached now but kept hidden until game code shows them.
		myUIPauseMenu = new UIPauseMenu();
		addChild(myUIPauseMenu, 2001);
		myUIPauseMenu.hide();

		myGameOverMenu = new UIGameOverMenu();
		addChild(myGameOverMenu, 2001);
		myGameOverMenu.hide();

		myLevelClearMenu = new UILevelClearMenu();
		addChild(myLevelClearMenu, 2001);
		myLevelClearMenu.hide();

		// Loaded by frame name; runAddtimeEffect later fetches the sibling frames obj_timebar_1..7
		// from the same sprite frame cache.
		myTimeBarEffect = CCSprite.sprite("obj_timebar_1-hd.png", true);
		myTimeBarEffect.setPosition(Util.pos(348, 810));
		addChild(myTimeBarEffect, 2003);
		myTimeBarEffect.setVisible(false);

		// Set last, so tick and draw only start working once every child above exists.
		setupFlag = true;
	}

	/**
	 * Lays out the nine help lines for one of two languages, loads their text from Android string
	 * resources, and attaches them hidden at z 2020, above the panel at 2010.
	 */
	private void setupHelp() {
		// Each label is created with this placeholder and then given its real text by setString.
		String tmpStr = "A";

		if (MainData.UseJapan) {
			final int fontsize = 24;

			for (int i = 0; i < 9; i++) {
				myHelpText[i] = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			}

			additional_1 = null;
			additional_2 = null;
			additional_3 = null;
			additional_4 = null;

			myHelpText[0].setPosition(Util.pos(HELP_TEXT_X, 660 - 16));
			myHelpText[1].setPosition(Util.pos(HELP_TEXT_X, 630 - 16));
			myHelpText[2].setPosition(Util.pos(HELP_TEXT_X, 600 - 16));

			myHelpText[3].setPosition(Util.pos(HELP_TEXT_X, 540 - 16));
			myHelpText[4].setPosition(Util.pos(HELP_TEXT_X, 510 - 16));
			myHelpText[5].setPosition(Util.pos(HELP_TEXT_X, 480 - 16));

			myHelpText[6].setPosition(Util.pos(HELP_TEXT_X, 420 - 16));

			myHelpText[7].setPosition(Util.pos(HELP_TEXT_X, 390 - 16));
			myHelpText[8].setPosition(Util.pos(HELP_TEXT_X, 360 - 16));
		} else {
			final int fontsize = 22;
			String tmp;

			for (int i = 0; i < 9; i++) {
				myHelpText[i] = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			}

			myHelpText[0].setPosition(Util.pos(HELP_TEXT_X, 660));
			myHelpText[1].setPosition(Util.pos(HELP_TEXT_X, 634));
			myHelpText[2].setPosition(Util.pos(HELP_TEXT_X, 608));

			additional_1 = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			additional_1.setPosition(Util.pos(HELP_TEXT_X, 582));
			tmp = (String) PuyoponyoQuest.getInstance().getResources().getText(
					R.string.helptext3a);
			additional_1.setString(tmp);
			addChild(additional_1, 2020);
			additional_1.setColor(new ccColor3B(255, 255, 255));
			additional_1.setAnchorPoint(0, 0.5f);
			additional_1.setVisible(false);

			myHelpText[3].setPosition(Util.pos(HELP_TEXT_X, 530));
			myHelpText[4].setPosition(Util.pos(HELP_TEXT_X, 504));

			additional_2 = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			additional_2.setPosition(Util.pos(HELP_TEXT_X, 478));
			tmp = (String) PuyoponyoQuest.getInstance().getResources().getText(
					R.string.helptext5a);
			additional_2.setString(tmp);
			addChild(additional_2, 2020);
			additional_2.setColor(new ccColor3B(255, 255, 255));
			additional_2.setAnchorPoint(0, 0.5f);
			additional_2.setVisible(false);

			myHelpText[5].setPosition(Util.pos(HELP_TEXT_X, 452));

			additional_3 = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			additional_3.setPosition(Util.pos(HELP_TEXT_X, 426));

			tmp = (String) PuyoponyoQuest.getInstance().getResources().getText(
					R.string.helptext6a);
			additional_3.setString(tmp);
			addChild(additional_3, 2020);
			additional_3.setColor(new ccColor3B(255, 255, 255));
			additional_3.setAnchorPoint(0, 0.5f);
			additional_3.setVisible(false);

			myHelpText[6].setPosition(Util.pos(HELP_TEXT_X, 374));
			myHelpText[7].setPosition(Util.pos(HELP_TEXT_X, 348));
			myHelpText[8].setPosition(Util.pos(HELP_TEXT_X, 322));

			additional_4 = CCLabel.makeLabel(tmpStr, "Arial", fontsize);
			additional_4.setPosition(Util.pos(HELP_TEXT_X, 296));

			tmp = (String) PuyoponyoQuest.getInstance().getResources().getText(
					R.string.helptext9a);

			additional_4.setString(tmp);
			addChild(additional_4, 2020);
			additional_4.setColor(new ccColor3B(255, 255, 255));
			additional_4.setAnchorPoint(0, 0.5f);
			additional_4.setVisible(false);
		}

		// If any lookup throws, the stack trace is logged and every label from the failing one
		// onward keeps the "A" placeholder.
		try {
			CharSequence tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext1);
			myHelpText[0].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext2);
			myHelpText[1].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext3);
			myHelpText[2].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext4);
			myHelpText[3].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext5);
			myHelpText[4].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext6);
			myHelpText[5].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext7);
			myHelpText[6].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext8);
			myHelpText[7].setString(tmp.toString());

			tmp = PuyoponyoQuest.getInstance().getResources()
					.getText(R.string.helptext9);
			myHelpText[8].setString(tmp.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Labels are added only after their text is set, and all start hidden along with the
		// panel.
		for (int i = 0; i < 9; i++) {
			addChild(myHelpText[i], 2020);
			myHelpText[i].setColor(new ccColor3B(255, 255, 255));
			myHelpText[i].setAnchorPoint(0, 0.5f);
			myHelpText[i].setVisible(false);
		}
	}

	/**
	 * Re-arms the per-frame tick callback, lifts the HUD pause and shows the menu.
	 */
	public void resume() {
		schedule("tick");
		myPauseFlag = false;
		show();
	}

	public void pause() {
		myPauseFlag = true;
	}

	@Override
	public void tick(float delta) {
		if (!myPauseFlag) {
			if (setupFlag) {
				// In self-loop mode, an action on the score label waits 0.5 s and then calls
				// restartGame; loopSet stops this from being queued again on later ticks.
				if ((PuyoponyoQuest.getInstance().selfLoop) && (!loopSet)) {
					myScore.runAction(CCSequence.actions(CCDelayTime.action(0.5f),
							CCCallFunc.action(this, "restartGame")));
					loopSet = true;
				}

				final MyGameLayer game = PuyoponyoQuest.getInstance()
						.getCurrGameLayer();

				// Closing the panel here also clears gameFreeze, so the freeze can't stay set
				// after play ends.
				if (game != null) {
					// Help closes by itself once the game leaves the play stage. gameFreeze is cleared
					// along with it, so the help panel never outlives that stage.
					if (game.myStage != MyGameLayer.STAGE_PLAY && helpBG.getVisible()) {
						helpBG.setVisible(false);
						gameFreeze = false;

						for (int i = 0; i < 9; i++) {
							myHelpText[i].setVisible(false);

						}

						if (additional_1 != null)
							additional_1.setVisible(false);

						if (additional_2 != null)
							additional_2.setVisible(false);

						if (additional_3 != null)
							additional_3.setVisible(false);

						if (additional_4 != null)
							additional_4.setVisible(false);
					}

					// Left-pads the score to six digits: 42 takes the "0000" branch and shows
					// "000042", while 123456 gets no padding.
					int score = game.myScore;
					String zeroString;

					if (score <= 9)
						zeroString = "00000";
					else if (score <= 99)
						zeroString = "0000";
					else if (score <= 999)
						zeroString = "000";
					else if (score <= 9999)
						zeroString = "00";
					else if (score <= 99999)
						zeroString = "0";
					else
						zeroString = "";

					String tmpStr = zeroString + score;

					myScore.setString(tmpStr);
				}
			}
		}
	}

	/**
	 * Restarts the time-added flash from its first frame: seven cached frames at 0.15 s each play
	 * for about 1.05 s, then disableAddTimeEffect hides the sprite.
	 */
	public void runAddtimeEffect() {
		// Stopping any running flash first lets repeated calls restart the animation instead of
		// stacking sequences.
		myTimeBarEffect.stopAllActions();
		myTimeBarEffect.setVisible(true);
		final ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();

		for (int i = 0; i < 7; i++) {
			final String tmpStr = "obj_timebar_" + (i + 1) + "-hd.png";
			final CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName(tmpStr);
			readyFrames.add(frame);
		}

		final CCAnimation animateReady = CCAnimation.animation("tBarAnimate",
				0.15f, readyFrames);

		// With false, the last frame is not swapped back to the original, which matters little
		// because the sprite is hidden right after.
		final CCAnimate TBEffAction = CCAnimate.action(animateReady, false);
		myTimeBarEffect.runAction(CCSequence.actions(TBEffAction,
				CCCallFunc.action(this, "disableAddTimeEffect")));
	}

	public void disableAddTimeEffect() {
		myTimeBarEffect.setVisible(false);
	}

	/**
	 * Runs every frame after setup: draws children first, then updates the level counter and time
	 * bar from the current game.
	 */
	@Override
	public void draw(GL10 gl) {
		if (setupFlag) {
			super.draw(gl);

			final MyGameLayer game = PuyoponyoQuest.getInstance()
					.getCurrGameLayer();
			String tmpStr = "000";

			// Outside quest mode the level counter stays "000"; in quest mode it pads to three
			// digits, so level 7 becomes "007" and level 42 becomes "042".
			if (PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST) {
				int cLevel = PuyoponyoQuest.getInstance().myCurrQuestLevel;

				if (cLevel <= 9)
					tmpStr = "00";
				else if (cLevel <= 99)
					tmpStr = "0";
				else
					tmpStr = "";

				tmpStr = tmpStr + cLevel;
			}

			myNumber.setString(tmpStr);

			if (game != null) {
				setTimeBar(game.getTimeLeftPercentage());
			}
		}
	}

	/**
	 * Clamps the fraction at 1, stretches the fill horizontally by 508 × fraction and centres it
	 * halfway along that span from x=110; at 0.5 the scale is 254 and the centre x is 237.
	 */
	public void setTimeBar(float percentage) {
		percentage = Math.min(1, percentage);

		myTimeBar.setScaleX(TIME_BAR_WIDTH * percentage);
		myTimeBar.setPosition(Util.pos(TIME_BAR_START_X + TIME_BAR_WIDTH
				* percentage / 2.0f, TIME_BAR_BG_Y));
	}

	/**
	 * Queued by tick in self-loop mode: shows the loop count, clears the current game scene,
	 * builds a 0.25 s fade into a new GameScene, creates a game for the current quest level, then
	 * swaps scenes.
	 */
	public void restartGame() {
		PuyoponyoQuest.getInstance().showLoopCount();

		PuyoponyoQuest.getInstance().clearGameScene();

		final CCTransitionScene trans = CCFadeTransition.transition(0.25f,
				GameScene.scene());

		PuyoponyoQuest.getInstance().myGameScene
				.createGame(PuyoponyoQuest.getInstance().myCurrQuestLevel);
		CCDirector.sharedDirector().replaceScene(trans);
	}

	// Call Back Function
	public void pauseClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);

		final MyGameLayer gameLayer = PuyoponyoQuest.getInstance()
				.getCurrGameLayer();
		if (!gameLayer.shortHelpVisible()) {
			if (helpBG.getVisible()) {
				helpBG.setVisible(false);
				gameFreeze = false;

				for (int i = 0; i < 9; i++) {
					myHelpText[i].setVisible(false);

					if (additional_1 != null)
						additional_1.setVisible(false);

					if (additional_2 != null)
						additional_2.setVisible(false);

					if (additional_3 != null)
						additional_3.setVisible(false);

					if (additional_4 != null)
						additional_4.setVisible(false);
				}
			}

			// Syncs the game layer with gameFreeze, which is false here whenever the panel was
			// just closed.
			gameLayer.myWaitHelpFlag = gameFreeze;

			// Pauses only during the play stage and only if not already paused. It hides the game layer
			// while the pause menu is shown.
			if (!gameLayer.myPauseFlag && gameLayer.myStage == MyGameLayer.STAGE_PLAY) {
				// Pauses the app, shows the pause overlay and hides the game layer beneath it.
				PuyoponyoQuest.getInstance().pause();
				myUIPauseMenu.show();
				gameLayer.hide();
			}
		}

	}

	// Call back function
	public void helpClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);

		final MyGameLayer gameLayer = PuyoponyoQuest.getInstance()
				.getCurrGameLayer();
		// Help only toggles in the play stage, when the game is not paused and no short help is showing.
		if (!gameLayer.myPauseFlag && !gameLayer.shortHelpVisible()
				&& gameLayer.myStage == MyGameLayer.STAGE_PLAY) {
			if (PuyoponyoQuest.getInstance().isCheat) {
				gameLayer.killALL();
			} else {
				if (helpBG.getVisible()) {
					helpBG.setVisible(false);
					gameFreeze = false;

					for (int i = 0; i < 9; i++) {
						myHelpText[i].setVisible(false);

						if (additional_1 != null)
							additional_1.setVisible(false);

						if (additional_2 != null)
							additional_2.setVisible(false);

						if (additional_3 != null)
							additional_3.setVisible(false);

						if (additional_4 != null)
							additional_4.setVisible(false);
					}
				} else {
					helpBG.setVisible(true);
					gameFreeze = true;

					for (int i = 0; i < 9; i++) {
						myHelpText[i].setVisible(true);

						if (additional_1 != null)
							additional_1.setVisible(true);

						if (additional_2 != null)
							additional_2.setVisible(true);

						if (additional_3 != null)
							additional_3.setVisible(true);

						if (additional_4 != null)
							additional_4.setVisible(true);
					}
				}
			}

			// Mirrors the new gameFreeze value into the game layer's myWaitHelpFlag after every
			// accepted press.
			if (gameLayer != null)
				gameLayer.myWaitHelpFlag = gameFreeze;
		}
	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void onExit() {

		myUIPauseMenu = null;
		myGameOverMenu = null;
		myLevelClearMenu = null;

		super.onExit();
	}
}
