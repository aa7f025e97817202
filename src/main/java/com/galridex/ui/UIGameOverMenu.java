/*
 * Builds and runs the game-over screen. setUpMenus creates the background, title, score and
 * high-score captions, two digit labels, a hidden new-record badge and three buttons in one menu.
 * show switches to game-over music, fades the background in and writes the current game layer's
 * score as six digits. In quest mode it also decides whether to show the record badge and shift
 * the score rows left. Each button callback plays a click sound and then retries the level,
 * returns to the title or opens level select; hide disables the buttons and show turns them back
 * on.
 */
package com.galridex.ui;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.UIMenu;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;

public class UIGameOverMenu extends UIMenu {

	private final static float LOGO_X = 320;
	private final static float LOGO_Y = 820;
	private final static float SELECT_LEVEL_X = 200;
	private final static float SELECT_LEVEL_Y = 280;
	private final static float EXIT_X = 130;
	private final static float EXIT_Y = 206;
	private final static float RETRY_X = 140;
	private final static float RETRY_Y = 354;
	private final static float HIGH_SCORE_X = 320;
	private final static float HIGH_SCORE_Y = 710;
	private final static float HIGH_SCORE_VALUE_BG_X = 460;
	private final static float HIGH_SCORE_VALUE_BG_Y = HIGH_SCORE_Y;
	private final static float SCORE_X = 320;
	/**
	 * The score row sits 80 above the high-score row (790 vs 710), so SCORE_IMG_Y works out to 680
	 * and HIGH_SCORE_IMG_Y to 600.
	 */
	private final static float SCORE_Y = HIGH_SCORE_Y + 80;
	private final static float SCORE_VALUE_BG_X = 460;
	private final static float SCORE_VALUE_BG_Y = SCORE_Y;
	private final static float SCORE_IMG_X = SCORE_X - 106;
	private final static float SCORE_IMG_Y = SCORE_Y - 110;
	private final static float HIGH_SCORE_IMG_X = HIGH_SCORE_X - 130;
	private final static float HIGH_SCORE_IMG_Y = HIGH_SCORE_Y - 110;
	/**
	 * SCORE_DIFF_X is the leftward shift applied when a new record is shown. SCORE_DIFF_Y sets how
	 * far the digit labels sit below their caption, for example score digits at 680 - 22 = 658.
	 */
	private final static float SCORE_DIFF_X = 60;
	private final static float SCORE_DIFF_Y = +22;
	private final static float RESUME_X = 320;
	private final static float RESUME_Y = HIGH_SCORE_Y - 90;
	private final static float NEWRECORD_X = 540;
	private final static float NEWRECORD_Y = HIGH_SCORE_Y - 50;

	private CCMenuItemImage myRetryBtn;
	private CCMenuItemImage mySelectLevelBtn;
	private CCMenuItemImage myExitBtn;
	private int myScore;
	private CCSprite myScoreImg;
	private CCLabelAtlas myScoreText;
	private CCLabelAtlas myHighScoreText;
	private CCSprite myNewRocordImg;
	private CCSprite myHighScoreImg;
	private CCSprite myBG;

	@Override
	public void setUpMenus() {
		// The x is half the base image width and the y is half the sprite's own height, so the
		// background is centred horizontally with its bottom edge at y 0.
		myBG = CCSprite.sprite("3.game/bg_page-hd.png");
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth / 2.0f, myBG
				.getContentSize().height / 2.0f));
		addChild(myBG, 2000);

		CCSprite myLogo = CCSprite.sprite("4.gameover/ttl_gameover-hd.png");
		myLogo.setPosition(Util.pos(LOGO_X, LOGO_Y));
		addChild(myLogo, 2000);

		myScoreImg = CCSprite.sprite("4.gameover/obj_text_score-hd.png");
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X, SCORE_IMG_Y));
		addChild(myScoreImg, 2000);

		myHighScoreImg = CCSprite.sprite("4.gameover/obj_text_highscore-hd.png");
		myHighScoreImg
				.setPosition(Util.pos(HIGH_SCORE_IMG_X, HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg, 2000);

		myNewRocordImg = CCSprite.sprite("4.gameover/obj_newrecord-hd.png");
		myNewRocordImg.setPosition(Util.pos(NEWRECORD_X, NEWRECORD_Y));
		addChild(myNewRocordImg, 2000);
		// Kept hidden until show finds a new record.
		myNewRocordImg.setVisible(false);

		// The atlas is cut into 26x36 cells starting at '0', so each character picks its glyph by
		// its offset from '0'. Both labels start empty and share this atlas; show fills in their
		// text.
		myScoreText = CCLabelAtlas
				.label("", "3.game/obj_text_gscore-hd.png", 26,
						36, '0');
		myScoreText.setPosition(Util.pos(SCORE_X, SCORE_IMG_Y - SCORE_DIFF_Y));
		addChild(myScoreText, 2000);

		myHighScoreText = CCLabelAtlas.label("",
				"3.game/obj_text_gscore-hd.png", 26, 36, '0');
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X, HIGH_SCORE_IMG_Y - SCORE_DIFF_Y));
		addChild(myHighScoreText, 2000);

		// The callback is found by this method name, so renaming retryClicked or the other
		// handlers must be matched in these strings.
		myRetryBtn = CCMenuItemImage.item("3.game/btn_retry_off-hd.png",
				"3.game/btn_retry_on-hd.png", this, "retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X, RETRY_Y));

		myExitBtn = CCMenuItemImage.item("3.game/btn_home_off-hd.png",
				"3.game/btn_home_on-hd.png", this,
				"exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X, EXIT_Y));

		mySelectLevelBtn = CCMenuItemImage.item(
				"3.game/btn_selectlevel_off-hd.png",
				"3.game/btn_selectlevel_on-hd.png", this,
				"selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X, SELECT_LEVEL_Y));

		CCMenu myMenu = CCMenu.menu(myExitBtn, myRetryBtn, mySelectLevelBtn);
		addChild(myMenu, 2000);
		// With the menu at (0,0), the item positions set above act as absolute layer coordinates.
		myMenu.setPosition(0, 0);

	}

	
	
	@Override
	public void tick(float dt) {

	}

	/**
	 * Hides this menu, shows the current game layer again and resumes play; unlike the button
	 * handlers it plays no click sound.
	 */
	public void resumeClicked(Object sender) {
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		
		hide();
		gameLayer.show();
		PuyoponyoQuest.getInstance().resume();
	}

	public void retryClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		
			// The old game layer is cleaned up, detached and nulled before createGame builds a new
			// game for the same quest level.
			PuyoponyoQuest.getInstance().myGameScene.myGameLayer
			.removeAllChildren(true);
			PuyoponyoQuest.getInstance().myGameScene.myGameLayer
			.removeFromParentAndCleanup(true);
			PuyoponyoQuest.getInstance().myGameScene.myGameLayer = null;

		
		CCTransitionScene trans = CCFadeTransition.transition(0.5f,
				GameScene.scene());
		PuyoponyoQuest.getInstance().myGameScene
				.createGame(PuyoponyoQuest.getInstance().myCurrQuestLevel);
		CCDirector.sharedDirector().replaceScene(trans);
	}

	public void exitSaveClicked(Object sender) {

		Global.playEff(Global.EFF_BUTTON);
		
		// hide runs first so the buttons are disabled while the scene is cleared and the fade to
		// the title plays.
		hide();
		PuyoponyoQuest.getInstance().clearGameScene();
		
		CCTransitionScene trans = CCFadeTransition.transition(0.5f,
				TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(trans);
		
		// House ads are allowed again once the player has left the game for the title screen.
		PuyoponyoQuest.getInstance().adsManager.setCanShowHouseAds(true);

	}

	public void selectLevelClicked(Object sender) {

		Global.playEff(Global.EFF_BUTTON);
		
			hide();
			PuyoponyoQuest.getInstance().gotoQuestModeMenu();
		
	}

	@Override
	public void show() {

		Global.stopGameMusic();
		Global.playGAMEOVERMusic();

		MyGameLayer game = PuyoponyoQuest.getInstance().getCurrGameLayer();

		// Opacity is reset to 0 on every call, so each show fades in from transparent over half
		// the menu duration.
		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn
				.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f)));

		// Pad the score with leading zeros to six digits
		String zeroString;
		// This local hides the myScore field. For example, 345 takes the "000" branch and becomes
		// "000345", while 100000 or more gets no padding at all.
		int myScore = game.myScore;
		zeroString = "";
		if (myScore <= 9)
			zeroString = "00000";
		else if (myScore <= 99)
			zeroString = "0000";
		else if (myScore <= 999)
			zeroString = "000";
		else if (myScore <= 9999)
			zeroString = "00";
		else if (myScore <= 99999)
			zeroString = "0";
		String tmpStr = zeroString + myScore;
		myScoreText.setString(tmpStr);

		zeroString = "";
		boolean newRecord = false;
		// Outside quest mode tmpHighStr stays empty, so the high-score label is blank and
		// newRecord stays false.
		String tmpHighStr = "";
		
		if (PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST) {
			// levelScore is always 0 here, so any positive score counts as a new record and is
			// shown as the high score; otherwise the high-score text is "000000".
			int levelScore = 0;
			if (levelScore <= 9)
				zeroString = "00000";
			else if (levelScore <= 99)
				zeroString = "0000";
			else if (levelScore <= 999)
				zeroString = "000";
			else if (levelScore <= 9999)
				zeroString = "00";
			else if (levelScore <= 99999)
				zeroString = "0";
		    tmpHighStr = zeroString + levelScore;	
		    
		    // The comparison is strict, so a score of 0 never counts as a record.
		    if(game.myScore>levelScore){
		    	newRecord = true;
		    }
		    
			if (newRecord) {
				myNewRocordImg.setVisible(true);
				tmpHighStr = tmpStr;
			} else {
				myNewRocordImg.setVisible(false);
				tmpHighStr = zeroString + levelScore;
			}
		} 
		
		myHighScoreText.setString(tmpHighStr);
		

		// Shift the score display left to make room for the new record badge
		int diffX_int = 0;
		// Positions start from the constants on every call, so repeated shows never add up shifts.
		float scoreIMGX = SCORE_IMG_X;
		float scoreTxtX = SCORE_X;

		float hscoreIMGX = HIGH_SCORE_IMG_X;
		float hscoreTxtX = HIGH_SCORE_X;


		if (newRecord) {
			diffX_int = 1;
		}

		// With a record, diffX_int is 1 and every x moves 60 left. The score caption goes from 214
		// to 154, the high-score caption from 190 to 130 and both digit labels from 320 to 260.
		hscoreIMGX -= SCORE_DIFF_X * diffX_int;
		scoreIMGX -= SCORE_DIFF_X * diffX_int;
		hscoreTxtX -= SCORE_DIFF_X * diffX_int;
		scoreTxtX -= SCORE_DIFF_X * diffX_int;

		myHighScoreImg.setPosition(Util.pos(hscoreIMGX, HIGH_SCORE_IMG_Y));
		myScoreImg.setPosition(Util.pos(scoreIMGX, SCORE_IMG_Y));
		myScoreText.setPosition(Util.pos(scoreTxtX, SCORE_IMG_Y - SCORE_DIFF_Y));
		myHighScoreText.setPosition(Util.pos(hscoreTxtX, HIGH_SCORE_IMG_Y - SCORE_DIFF_Y));

		// Turns the buttons back on after a previous hide disabled them.
		setButtonIsEable(true);
		super.show();
	}

	private void setButtonIsEable(boolean flag) {
		myExitBtn.setIsEnabled(flag);
		mySelectLevelBtn.setIsEnabled(flag);
		myRetryBtn.setIsEnabled(flag);
	}

	@Override
	public void hide() {
		// Disabling the buttons before the base hide stops taps from firing handlers while the
		// menu goes away.
		setButtonIsEable(false);
		super.hide();
	}

	@Override
	public void onExit() {
		// Stops the game-over music started in show when this node leaves the scene.
		Global.stopGAMEOVERMusic();
		super.onExit();
	}

}
