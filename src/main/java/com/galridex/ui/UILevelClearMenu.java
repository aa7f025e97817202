/*
 * Builds and drives the level-clear screen. setUpMenus creates every sprite, score label, star and
 * button once, with the buttons disabled and the stars parked 330 units right of their slots. show
 * reads the current game layer's score and remaining time, pads and prints the score, and in quest
 * mode compares it with the stored best for the level. It then saves the best and the star flags,
 * flies the earned stars in one by one, and enables the buttons when the star sequence ends. The
 * four button callbacks play a click sound and hand control to PuyoponyoQuest to go to the next
 * level, restart, the title scene or the level select menu.
 */
package com.galridex.ui;

import android.util.Log;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.UIMenu;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;
import com.rankplat.MyRankplat;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;

/**
 * show, setLevel and the button callbacks all use nodes that setUpMenus creates, so setUpMenus
 * must run before any of them.
 */
public class UILevelClearMenu extends UIMenu {

	// -----------------------------------------------------------------------
	// CONST BUTTON VALUE
	// -----------------------------------------------------------------------

	private static final float LOGO_X = 320;
	private static final float LOGO_Y = 820;
	private static final float NEXT_LEVEL_X = 320;
	private static final float NEXT_LEVEL_Y = 490;
	private static final float RETRY_X = 140;
	private static final float RETRY_Y = 354;
	private static final float EXIT_X = 130;
	private static final float EXIT_Y = 206;

	private static final float SCORE_X = 320;
	private static final float SCORE_Y = 790;
	private static final float HIGH_SCORE_X = 320;
	private static final float HIGH_SCORE_Y = 710;
	private static final float SCORE_IMG_X = 214;
	private static final float SCORE_IMG_Y = 680;
	private static final float HIGH_SCORE_IMG_X = 190;
	private static final float HIGH_SCORE_IMG_Y = 600;
	private static final float NEWRECORD_X = 540;
	private static final float NEWRECORD_Y = 660;

	/**
	 * SCORE_DIFF_X is how far left the score captions and numbers shift when a new record is
	 * shown; SCORE_DIFF_Y is how far each number label sits below its caption.
	 */
	private static final float SCORE_DIFF_X = 60;
	private static final float SCORE_DIFF_Y = 22;

	private static final float SELECT_LEVEL_X = 200;
	private static final float SELECT_LEVEL_Y = 280;

	private static final float STAR_X_SPACE = 90;
	
	// -----------------------------------------------------------------------
	// IMAGE
	// -----------------------------------------------------------------------

	private final static String PATH = "4.gameover/";
	private final static String GAME_PATH = "3.game/";
	private final static String STAR_PATH = "6.Clear/";
	private CCSprite myHighScoreImg;
	private CCSprite myScoreImg;
	private CCSprite myNewRocordImg;

	// -----------------------------------------------------------------------
	// BUTTON
	// -----------------------------------------------------------------------
	private CCMenuItemImage myNextBtn;
	private CCMenuItemImage myRetryBtn;
	private CCMenuItemImage myExitBtn;

	private CCMenuItemImage mySelectLevelBtn;
	
	// -----------------------------------------------------------------------
	// TEXT
	// -----------------------------------------------------------------------
	private CCLabelAtlas myHighScoreText;
	private CCLabelAtlas myScoreText;

	// -----------------------------------------------------------------------
	// BG
	// -----------------------------------------------------------------------
	private CCSprite[] myStar;
	/**
	 * Final resting points of the three stars, filled in setUpMenus; the sprites start at these
	 * points plus 330 on x.
	 */
	private CGPoint[] starPos;
	private static final int NUM_STAR = 3;

	/**
	 * Index of the next star that runStarAnimation moves; show resets it to 0 before scheduling
	 * the three calls.
	 */
	private int starCount;

	private CCSprite myBG;

	public UILevelClearMenu() {
		myStar = new CCSprite[NUM_STAR];
		starPos = new CGPoint[NUM_STAR];

		starCount = 1;
	}

	@Override
	public void setUpMenus() {
		// The background starts fully drawn here; show sets its opacity to 0 and fades it in each
		// time.
		myBG = CCSprite.sprite(GAME_PATH + "bg_page-hd.png");
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth / 2, myBG
				.getContentSize().height / 2));

		addChild(myBG, 2000);

		CCSprite myLogo = CCSprite.sprite(PATH + "ttl_clear-hd.png");
		myLogo.setPosition(Util.pos(LOGO_X, LOGO_Y));
		addChild(myLogo, 2000);

		myScoreImg = CCSprite.sprite(PATH + "obj_text_score-hd.png");
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X, SCORE_IMG_Y));
		addChild(myScoreImg,2000);
		
		myHighScoreImg = CCSprite.sprite(PATH + "obj_text_highscore-hd.png");
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X, HIGH_SCORE_IMG_Y));
		addChild(myHighScoreImg, 2000);

		// Digit atlas with 26 by 36 glyphs, where characters map to glyphs counting up from '0'.
		myHighScoreText = CCLabelAtlas.label("", GAME_PATH
				+ "obj_text_gscore-hd.png", 26, 36, '0');
		
		// The label is placed SCORE_DIFF_Y below its caption, e.g. 600 - 22 = 578; show recomputes
		// this position, since a new record shifts it left.
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X, HIGH_SCORE_IMG_Y - SCORE_DIFF_Y));

		addChild(myHighScoreText, 2000);

		myNewRocordImg = CCSprite.sprite(PATH + "obj_newrecord-hd.png");
		myNewRocordImg.setPosition(Util.pos(NEWRECORD_X, NEWRECORD_Y));
		addChild(myNewRocordImg, 2000);
		// The badge stays hidden until show finds that the score beats the stored best.
		myNewRocordImg.setVisible(false);
		
		myScoreText = CCLabelAtlas.label("", GAME_PATH
				+ "obj_text_gscore-hd.png", 26, 36, '0');
		myScoreText.setPosition(Util.pos(SCORE_X, SCORE_IMG_Y - SCORE_DIFF_Y));

		addChild(myScoreText, 2000);

		// Slots are 90 apart from left to right with index 0 leftmost, so stars earned in index
		// order fill in from the left.
		starPos[0] = Util.pos(230, 740);
		starPos[2] = Util.pos(410, 740);
		starPos[1] = Util.pos(320, 740);

		// stars start off to the right and fly into place when the menu shows
		for (int i = 0; i < NUM_STAR; i++) {
			myStar[i] = CCSprite.sprite(STAR_PATH + "star1-hd.png");
			myStar[i].setPosition(starPos[i].x + 330.0f, starPos[i].y);
			addChild(myStar[i], 2001);
		}

		myNextBtn = CCMenuItemImage.item(PATH + "btn_next_off-hd.png", PATH
				+ "btn_next_on-hd.png", this, "nextClicked");
		myNextBtn.setPosition(Util.pos(NEXT_LEVEL_X, NEXT_LEVEL_Y - 16));

		myRetryBtn = CCMenuItemImage.item(GAME_PATH + "btn_retry_off-hd.png",
				GAME_PATH + "btn_retry_on-hd.png", this, "retryClicked");
		myRetryBtn.setPosition(Util.pos(RETRY_X, RETRY_Y));

		myExitBtn = CCMenuItemImage.item(GAME_PATH + "btn_home_off-hd.png",
				GAME_PATH + "btn_home_on-hd.png", this, "exitSaveClicked");
		myExitBtn.setPosition(Util.pos(EXIT_X, EXIT_Y));

		mySelectLevelBtn = CCMenuItemImage.item(GAME_PATH
				+ "btn_selectlevel_off-hd.png", GAME_PATH
				+ "btn_selectlevel_on-hd.png", this, "selectLevelClicked");
		mySelectLevelBtn.setPosition(Util.pos(SELECT_LEVEL_X, SELECT_LEVEL_Y));

		// The buttons stay disabled until the star animation ends and setBtnEnable runs, so taps
		// are ignored while the stars fly in.
		setButtonIsEable(false);
		
		CCMenu myMenu = CCMenu.menu(myNextBtn, myExitBtn, myRetryBtn,
				mySelectLevelBtn);
		addChild(myMenu, 2000);
		// The menu sits at the origin so each item keeps the Util.pos position it was given.
		myMenu.setPosition(0, 0);
	}

	@Override
	public void tick(float dt) {
	}

	public void setLevel(MyGameLayer myGame) {
		// With no level after this one, Next is hidden; the total-score loop in show also counts
		// levels 1 to LEVEL_COUNT.
		if (myGame.myCurrQuestLevel >= Global.LEVEL_COUNT ) {
			myNextBtn.setVisible(false);

		} else {
			myNextBtn.setVisible(true);
		}
	}

	public void nextClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		// Hiding first disables all buttons before the next level starts.
		this.hide();
		PuyoponyoQuest.getInstance().nextLevelGame();
	}

	public void retryClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		
		// Tears down the finished game layer and clears the scene's reference, then createGame
		// rebuilds the same level before a 0.5 s fade to GameScene.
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

		// The game scene is cleared before the fade to the title scene, and house ads are allowed
		// again afterwards.
		PuyoponyoQuest.getInstance().clearGameScene();
		CCTransitionScene trans;
		trans = CCFadeTransition.transition(0.5f, TitleScene.scene());

		CCDirector.sharedDirector().replaceScene(trans);
		PuyoponyoQuest.getInstance().adsManager.setCanShowHouseAds(true);
	}

	public void selectLevelClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		this.hide();
		PuyoponyoQuest.getInstance().gotoQuestModeMenu();
	}

	// UIMenu
	@Override
	public void show() {
		// The game music stops and the game-over track plays; onExit stops that track.
		Global.stopGameMusic();
		Global.playGAMEOVERMusic();
		// Reset so the three scheduled runStarAnimation calls move stars 0, 1 and 2 in turn.
		starCount = 0;
		MyGameLayer game = PuyoponyoQuest.getInstance().getCurrGameLayer();
		this.setVisible(true);

		myBG.setOpacity(0);
		myBG.runAction(CCSequence.actions(CCFadeIn
				.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0f)));

		// Clearing the level always earns one star; score and time may add one each, up to
		// NUM_STAR.
		int starNum = 1;

		boolean isNewRecord = false;
		int myScore = game.myScore;

		String zeroString = "";
		// Left-pads the score to six digits, e.g. 42 gives "0000" + "42" = "000042"; above 99999
		// no zeros are added.
		if (myScore <= 9) {
			zeroString = "00000";
		} else if (myScore <= 99) {
			zeroString = "0000";
		} else if (myScore <= 999) {
			zeroString = "000";
		} else if (myScore <= 9999) {
			zeroString = "00";
		} else if (myScore <= 99999) {
			zeroString = "0";
		}
		

		String tmpStr = zeroString + myScore;
		myScoreText.setString(tmpStr);
		int levelScore = 0;
		String tmpHighStr = "";
		// The best-score lookup and record check run only in quest mode; in other modes the
		// high-score label is set to an empty string.
		if (PuyoponyoQuest.getInstance().myCurrGameMode == Global.GAME_MODE_QUEST) {
			levelScore = PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_"+game.myCurrQuestLevel, 0);
			zeroString = "";
			if (levelScore <= 9) {
				zeroString = "00000";
			} else if (levelScore <= 99) {
				zeroString = "0000";
			} else if (levelScore <= 999) {
				zeroString = "000";
			} else if (levelScore <= 9999) {
				zeroString = "00";
			} else if (levelScore <= 99999) {
				zeroString = "0";
			}
			Log.d("Clear Zero Court", zeroString);
			Log.d("Clear HighScroe", "" + levelScore );
			// Only a strictly higher score counts as a record and is saved at once, so a tie keeps
			// the old best and shows no badge.
			if (game.myScore > levelScore) {
				isNewRecord = true;
				PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_SCORE_"+game.myCurrQuestLevel, game.myScore);
			}
			
			if (isNewRecord) {
				myNewRocordImg.setVisible(true);
				// The new best equals this score, so its already padded string is reused.
				tmpHighStr = tmpStr;
			} else {
				myNewRocordImg.setVisible(false);
				tmpHighStr = zeroString + levelScore;
			}
		}
		myHighScoreText.setString(tmpHighStr);
		
		// move socre position if newRecord
		int recordShift = (isNewRecord ? 1 : 0);
		// On a record, all four items move 60 to the left, e.g. the score caption goes from 214 to
		// 154; otherwise they return to their base spots.
		myHighScoreImg.setPosition(Util.pos(HIGH_SCORE_IMG_X-recordShift*SCORE_DIFF_X, HIGH_SCORE_IMG_Y));
		myScoreImg.setPosition(Util.pos(SCORE_IMG_X-recordShift*SCORE_DIFF_X, SCORE_IMG_Y));
		myScoreText.setPosition(Util.pos(SCORE_X-recordShift*SCORE_DIFF_X, SCORE_IMG_Y - SCORE_DIFF_Y));
		myHighScoreText.setPosition(Util.pos(HIGH_SCORE_X-recordShift*SCORE_DIFF_X, HIGH_SCORE_IMG_Y - SCORE_DIFF_Y));
		
		// Each star condition saves a flag of 1 for the level whenever it is met, whether or not
		// the score is a record; nothing here clears a flag.
		if (game.myScore > Global.STAR_SCORE) {
			starNum++;
			PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_STAR_SCORE_"+game.myCurrQuestLevel, 1);
		}
		
		
		// The time star needs strictly more than STAR_TIME left.
		if (game.myDurationLeft > Global.STAR_TIME) {
			starNum++;
			PuyoponyoQuest.getInstance().mDataManager.saveData("LEVEL_STAR_TIME_"+game.myCurrQuestLevel, 1);
		}

		// The first starNum stars, counted from index 0, get the star2 texture.
		for (int i = 0; i < starNum; i++) {
			myStar[i].setTexture(CCSprite
					.sprite(STAR_PATH + "star2-hd.png").getTexture());
		}
		
		// Star 0 serves only as a timer here: after 0.5 s the three runStarAnimation calls fire
		// 0.25 s apart, and the buttons are enabled right after the third call, at about 1.0 s.
		myStar[0].runAction(CCSequence.actions(CCDelayTime.action(0.5f),
						CCCallFunc.action(this, "runStarAnimation"),
						CCDelayTime.action(0.25f),
						CCCallFunc.action(this, "runStarAnimation"),
						CCDelayTime.action(0.25f),
						CCCallFunc.action(this, "runStarAnimation"),
						CCCallFunc.action(this, "setBtnEnable")
						));

		// Sums the stored best of every level after this level's save above, so a new record is
		// included, then stores the total and passes it to MyRankplat for leaderboard mode 0.
		int totalHighScore = 0;
		for (int i = 1; i <= Global.LEVEL_COUNT ; i++) {
			totalHighScore += PuyoponyoQuest.getInstance().mDataManager.getData("LEVEL_SCORE_"+i, 0);
		}
		
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_HIGH_SCORE", totalHighScore);
		
		MyRankplat.getInstance().setScore(0, totalHighScore);
		MyRankplat.getInstance().sendScore(totalHighScore, MyRankplat.RANKPLAT_LEADERBOARD_MODE[0]);
		super.show();
	}
	
	
	private void setButtonIsEable(boolean flag) {
		myExitBtn.setIsEnabled(flag);
		mySelectLevelBtn.setIsEnabled(flag);
		myNextBtn.setIsEnabled(flag);
		myRetryBtn.setIsEnabled(flag);
	}

	/**
	 * Returns each star to the star1 texture, zero rotation and its start point 330 right of its
	 * slot, using zero-length actions.
	 */
	private void resetStar() {
		for (int i = 0; i < NUM_STAR; i++) {
			myStar[i].setTexture(CCSprite.sprite(
					STAR_PATH + "star1-hd.png").getTexture());
			myStar[i].runAction(CCRotateTo.action(0,0));
			CGPoint newPos = new CGPoint();
			newPos.x = starPos[i].x + 330.0f;
			newPos.y = starPos[i].y;
			myStar[i].runAction(CCMoveTo.action(0,
					newPos));
		}
	}

	public void setBtnEnable() {
		setButtonIsEable(true);
	}
	
	/**
	 * Each call spins the next star to -640 degrees while moving it to its slot over 0.25 s, then
	 * advances starCount; with starCount 1 the middle star flies in.
	 */
	public void runStarAnimation() {
		int  orderStar = 0;
		
		if (starCount == 0) {
			orderStar = 0;
		} else if(starCount == 1) {
			orderStar = 1;
		} else if(starCount == 2) {
			orderStar = 2;
		}
	
		myStar[orderStar].runAction(CCRotateTo.action(0.25f,-640));
		myStar[orderStar].runAction(CCMoveTo.action(0.25f,starPos[orderStar]));
		starCount ++;
	}

	@Override
	public void hide() {
		// Buttons are disabled before hiding so the hidden menu ignores taps.
		setButtonIsEable(false);
		super.hide();
	}
	
	@Override
	public void onExit() {
		// Stops the game-over music started in show.
		Global.stopGAMEOVERMusic();
		super.onExit();
	}
}
