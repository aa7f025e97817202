/*
 * Builds the pause screen shown over a running game. setUpMenus creates the background, title,
 * best-score caption and label, and four buttons once. show enables the buttons, fades the
 * background in and prints the stored best for the current level padded to six digits. Resume
 * hides the menu and lets the game continue, retry rebuilds the game for the same level, home
 * clears the game scene and fades to the title, and level select hands off to the quest menu.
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

/**
 * show and the button callbacks use nodes that setUpMenus creates, so setUpMenus must run first.
 */
public class UIPauseMenu extends UIMenu {

	// -----------------------------------------------------------------------
	// CONST BUTTON VALUE
	// -----------------------------------------------------------------------

	private static final float LOGO_X = 320;
	private static final float LOGO_Y = 820;

	private static final float RESUME_X = 320;
	private static final float RESUME_Y = 520;
	private static final float RETRY_X = 140;
	private static final float RETRY_Y = 354;
	private static final float EXIT_X = 130;
	private static final float EXIT_Y = 206;

	private static final float SCORE_X = 320;
	/**
	 * The number label sits this far below its caption: 660 - 22 = 638.
	 */
	private static final float SCORE_DIFF_Y = 22;

	private static final float HIGH_SCORE_IMG_X = 190;
	private static final float HIGH_SCORE_IMG_Y = 660;

	private static final float SELECT_LEVEL_X = 200;
	private static final float SELECT_LEVEL_Y = 280;

	// -----------------------------------------------------------------------
	// BUTTON
	// -----------------------------------------------------------------------
	private CCMenuItemImage myResumeBtn;
	private CCMenuItemImage myRetryBtn;
	private CCMenuItemImage myExitBtn;

	private CCMenuItemImage mySelectLevelBtn;

	// -----------------------------------------------------------------------
	// TEXT
	// -----------------------------------------------------------------------
	private CCSprite myHighScoreImg;
	private CCLabelAtlas myHighScoreText;

	// -----------------------------------------------------------------------
	// BG
	// -----------------------------------------------------------------------

	private CCSprite myBG;

	@Override
	public void setUpMenus() {
		myBG = CCSprite.sprite("3.game/bg_page-hd.png");
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth / 2, myBG
				.getContentSize().height / 2));

		addChild(myBG, 2000);
		
		CCSprite myLogo = CCSprite.sprite("3.game/ttl_pause-hd.png");
		myLogo.setPosition(Util.pos(LOGO_X, LOGO_Y));
		addChild(myLogo, 2000);

		myHighScoreImg = CCSprite.sprite("4.gameover/obj_text_highscore-hd.png");
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X, HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg,2000);
		
		// Glyphs are 26 by 36, and characters map to them counting up from '0'.
		myHighScoreText = CCLabelAtlas.label("", "3.game/obj_text_gscore-hd.png", 26, 36, '0');
		myHighScoreText.setPosition(Util.pos(SCORE_X, HIGH_SCORE_IMG_Y - SCORE_DIFF_Y));
		addChild(myHighScoreText, 2000);

		myResumeBtn = CCMenuItemImage.item("3.game/btn_pause_resume_off-hd.png", "3.game/btn_pause_resume_on-hd.png", this, "resumeClicked");
		myResumeBtn.setPosition(Util.pos(RESUME_X, RESUME_Y));

		myRetryBtn = CCMenuItemImage.item("3.game/btn_retry_off-hd.png", "3.game/btn_retry_on-hd.png", this,"retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X, RETRY_Y));

		myExitBtn = CCMenuItemImage.item("3.game/btn_home_off-hd.png", "3.game/btn_home_on-hd.png", this, "exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X, EXIT_Y));

		mySelectLevelBtn = CCMenuItemImage.item("3.game/btn_selectlevel_off-hd.png", "3.game/btn_selectlevel_on-hd.png", this, "selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X, SELECT_LEVEL_Y));

		// The menu sits at the origin so each item keeps its Util.pos position.
		CCMenu myMenu = CCMenu.menu(myResumeBtn, myExitBtn, myRetryBtn,mySelectLevelBtn);
		addChild(myMenu, 2000);
		myMenu.setPosition(0, 0);
	}

	@Override
	public void tick(float dt) {
	}

	public void resumeClicked(Object sender) {
		// The order is hide, then show the game layer, then resume, so the game continues only
		// after the pause overlay is hidden.
		MyGameLayer gameLayer = PuyoponyoQuest.getInstance().getCurrGameLayer();
		Global.playEff(Global.EFF_BUTTON);
		this.hide();
		gameLayer.show();
		PuyoponyoQuest.getInstance().resume();
		
	}

	public void retryClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		// Drops the current game layer and clears the reference, then createGame rebuilds the same
		// level before a 0.5 s fade to GameScene.
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeAllChildren(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer.removeFromParentAndCleanup(true);
		PuyoponyoQuest.getInstance().myGameScene.myGameLayer = null;
		CCTransitionScene trans;

		trans = CCFadeTransition.transition(0.5f, GameScene.scene());
		PuyoponyoQuest.getInstance().myGameScene.createGame(PuyoponyoQuest.getInstance().myCurrQuestLevel);
		CCDirector.sharedDirector().replaceScene(trans);
	}

	public void exitSaveClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		this.hide();

		// The game scene is cleared and house ads are allowed again before the fade to the title
		// scene starts.
		PuyoponyoQuest.getInstance().clearGameScene();
		PuyoponyoQuest.getInstance().adsManager.setCanShowHouseAds(true);
		
		CCTransitionScene trans;
		trans = CCFadeTransition.transition(0.5f,TitleScene.scene());

		CCDirector.sharedDirector().replaceScene(trans);
	}

	public void selectLevelClicked(Object sender) {
		this.hide();
		Global.playEff(Global.EFF_BUTTON);
		PuyoponyoQuest.getInstance().gotoQuestModeMenu();
	}

	// UIMenu
	@Override
	public void show() {
		// Buttons are re-enabled on every show because hide disables them.
		setButtonIsEable(true);
		myExitBtn.setVisible(true);
		mySelectLevelBtn.setVisible(true);
		
		MyGameLayer game = PuyoponyoQuest.getInstance().getCurrGameLayer();

		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn
				.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f)));

		// Reads the stored best for the current level, or 0 if none is saved; no record check
		// happens while paused.
		int highScore = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_"+game.myCurrQuestLevel, 0);

		String zeroString = "";
		// Six-digit padding, e.g. 1234 gives "00" + "1234" = "001234"; above 99999 no zeros are
		// added.
		if (highScore <= 9) {
			zeroString = "00000";
		} else if (highScore <= 99) {
			zeroString = "0000";
		} else if (highScore <= 999) {
			zeroString = "000";
		} else if (highScore <= 9999) {
			zeroString = "00";
		} else if (highScore <= 99999) {
			zeroString = "0";
		}

		myHighScoreText.setString(zeroString+highScore );
		
		super.show();
	}

	private void setButtonIsEable(boolean flag) {
		myExitBtn.setIsEnabled(flag);
		mySelectLevelBtn.setIsEnabled(flag);
		myResumeBtn.setIsEnabled(flag);
		myRetryBtn.setIsEnabled(flag);
	}

	@Override
	public void hide() {
		// Disabling first makes the hidden menu ignore taps until the next show.
		setButtonIsEable(false);
		super.hide();
	}
	
	@Override
	public void onExit() {
		super.onExit();
	}
}
