/*
 * Runs one play session of a grid gem-swapping game: it builds the background, overlay images and
 * help labels, loads the gem sprite sheets, and turns touches into gem selections, swaps and
 * special-gem uses through a GemManager. The per-frame tick drives the session. It advances the
 * board, drains the countdown in milliseconds, then checks quest completion, game over and
 * level-up in that order and reacts by switching myStage. myStage and several wait flags (finish,
 * level-up, help, pause) are shared by tick and the touch handlers; while any of them is set, the
 * timer stops and input is ignored. Help popups are shown once each, using flags saved through the
 * app's data manager.
 */
package com.galridex.puyoponyoQuest.game;

import android.util.Log;
import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.GameLayer;
import com.galridex.ui.UIGameMenu;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The layer owns the selection highlight, score, chain count and remaining time; GemManager calls
 * back into it for scoring, time extension and effects.
 */
public class MyGameLayer extends GameLayer {
	
	private static final String PATH = "3.game/";
	private static final String BubblePath = PATH + "Gem/Bubble/";
	
	/**
	 * Per-colour bubble animation sheets; each is created once by initRes and added as a child so
	 * its sprites can be batched.
	 */
	private CCSpriteSheet gem_r;
	private CCSpriteSheet gem_b;
	private CCSpriteSheet gem_v;
	private CCSpriteSheet gem_g;
	private CCSpriteSheet gem_o;
	private CCSpriteSheet gem_bl;
	private CCSpriteSheet gem_lb;
	private CCSpriteSheet gem_p;
	
	/**
	 * King and heart sheets are kept as fields but, unlike the bubble sheets, are not added as
	 * children here.
	 */
	private CCSpriteSheet gem_blk_King;
	private CCSpriteSheet gem_r_King;
	private CCSpriteSheet gem_b_King;
	private CCSpriteSheet gem_Heart;

	public CCSpriteSheet myGemNode;
	public CCSpriteSheet myPanelNode;
	public CCSpriteSheet myPanelNode2;

	private CCSpriteSheet myTBarEffAnimation;
	
	private CCSprite myLevelUpImg;
	private CCSprite myNoMoreImg;
	
	/**
	 * Values stored in myStage; tick runs full game logic only in STAGE_PLAY, and every other
	 * stage runs only the board's effect tick.
	 */
	public static final int STAGE_GAMEOVER = 3;
	public static final int STAGE_PREPARE = 5;
	public static final int STAGE_LEVEL_CLEAR = 4;
	public static final int STAGE_PLAY = 2;
	
	/**
	 * Not read in this class.
	 */
	private boolean tmpGameOverFlag = false;
	
	private CCMenuItemImage clearBtn;
    private CCMenuItemImage shortHelpBtn;
    private CCLabel[] shortHelp = new CCLabel[2];
	
	/**
	 * Extra seconds shown for a super time extension, so the label reads 15 + 17 = 32, matching
	 * the 32000 ms added by extendTime.
	 */
	private static final int ADD_EX = 17;
	
	public int myScore;
	public int myLevel;
	
	/**
	 * Remaining time in milliseconds; only quest mode counts it down, and it is clamped at 0.
	 */
	public long myDurationLeft;
	public int myStage;
	
	// Common variables
	public int myGameMode;
	public CCScene myScene;
	private static final int ADD_TIME = 15;
	private static final int ADD_DIFF_X = 25;
	
	public GemManager myGemManager;
	
	public Gem mySelectedGem;
	public Gem mySelectedGemArtwork;
	
	public boolean myWaitFinishFlag;
	
	public boolean myWaitLevelupFlag;
	
	// Background
	private CCSprite myBG;
	
	// Quest Mode vars
	public int myCurrQuestLevel;
	
	public boolean myPauseFlag;
	
	public int myClearGemCount;
	
	/**
	 * Incremented once per combine before scoring, so it acts as the score multiplier: the third
	 * combine in a row scores three times the first for the same gem count.
	 */
	public int myChainCount;
	
	public float myPlayTime;
	private static final int HELP_MENU_X = 160;
	private static final int HELP_MENU_Y = 260;
	
	/**
	 * True while a help popup is open; it freezes the timer and blocks taps in ccTouchesBegan
	 * until stortHelpClick clears it.
	 */
	public boolean myWaitHelpFlag = false;
	
	//UI
	public UIGameMenu myUIGameMenu;
	
	/**
	 * Builds overlays that stay hidden until needed; the clear button and level-up image share one
	 * texture and position, and the button starts fully transparent so nextLevelClear can wait for
	 * its fade-in.
	 */
	public MyGameLayer() {
		myBG = CCSprite.sprite(PATH + "bg_game-hd.png");
		
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2,myBG.getContentSize().height/2));
		addChild(myBG);
		
		// Level up effect
		myLevelUpImg = CCSprite.sprite(PATH + "obj_text_clear-hd.png");
		myLevelUpImg.setPosition(Util.pos(320, 480));
		addChild(myLevelUpImg, Global.LAYER_UI);
		myLevelUpImg.setVisible(false);
		
		myNoMoreImg = CCSprite.sprite(PATH + "text_nomore-hd.png");
		myNoMoreImg.setPosition(Util.pos(320, 480));
		addChild(myNoMoreImg, Global.LAYER_UI);
		myNoMoreImg.setVisible(false);
		
		// The selector string must match the public method name nextLevelClear exactly, because
		// the menu finds the callback by name; renaming the method silently breaks the button.
		clearBtn = CCMenuItemImage.item(PATH + "obj_text_clear-hd.png",PATH + "obj_text_clear-hd.png", this, "nextLevelClear");
        clearBtn.setPosition(Util.pos(320, 480));
        clearBtn.setVisible(false);
        clearBtn.setOpacity(0);
		
		CCDirector.sharedDirector().winSize();
		// Short help
        shortHelpBtn = CCMenuItemImage.item(PATH + "bg_game_help_short-hd.png",PATH + "bg_game_help_short-hd.png", this, "stortHelpClick");
        shortHelpBtn.setPosition(Util.pos(320, 480));
        shortHelpBtn.setIsEnabled(false);
        shortHelpBtn.setVisible(false);
        
        // Label width is the help panel width minus 40 so text wraps inside the panel; the two
        // labels sit 40 above and below its centre.
        shortHelp[0] = CCLabel.makeLabel(
                "testing 1",
                CGSize.make(shortHelpBtn.getBoundingBox().size.width - 40, 60),
                CCLabel.TextAlignment.LEFT,
                "Arial",
                22);
        shortHelp[0].setPosition(Util.pos(320, 520));
        addChild(shortHelp[0], 2002);
        shortHelp[0].setVisible(false);

        shortHelp[1] = CCLabel.makeLabel(
                "testing 2",
                CGSize.make(shortHelpBtn.getBoundingBox().size.width - 40, 60),
                CCLabel.TextAlignment.LEFT,
                "Arial",
                22);
        shortHelp[1].setPosition(Util.pos(320, 440));
        addChild(shortHelp[1], 2002);
        shortHelp[1].setVisible(false);
		
        CCMenu myMenu = CCMenu.menu(clearBtn,shortHelpBtn);
        addChild(myMenu, Global.LAYER_UI);
		myMenu.setPosition(0, 0);
		
		initRes();
		
	}
	
	/**
	 * Each sheet is guarded by a null check so calling this again reloads nothing; the frame list
	 * is registered in the shared frame cache before its sheet is made, so sprites can later be
	 * built from frame names.
	 */
	private void initRes(){
		String blkPath = "3.game/Gem/";
		
		if (gem_Heart == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_Heart_Animation-hd.plist");					
			gem_Heart = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_Heart_Animation-hd.png");
		}
		
		if(gem_r_King == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(blkPath+"gem_r_King-hd.plist");
			gem_r_King =  CCSpriteSheet.spriteSheet(blkPath+"gem_r_King-hd.png");
		}
		
		if(gem_b_King == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(blkPath+"gem_b_King-hd.plist");
			gem_b_King =  CCSpriteSheet.spriteSheet(blkPath+"gem_b_King-hd.png");
		}
		
		if(gem_blk_King == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(blkPath+"gem_blk_King-hd.plist");
			gem_blk_King =  CCSpriteSheet.spriteSheet(blkPath+"gem_blk_King-hd.png");		
			
			if (gem_r == null){
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_r_Animation-hd.plist");					
				gem_r = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_r_Animation-hd.png");
				addChild(gem_r);
			}
			
		}
		
		if (myGemNode == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(PATH+"Gem/gem_Animation-hd.plist");					
			myGemNode = CCSpriteSheet.spriteSheet(PATH + "Gem/gem_Animation-hd.png");
			addChild(myGemNode, Global.LAYER_GEM);
		}
		
		if (gem_b == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_b_Animation-hd.plist");					
			gem_b = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_b_Animation-hd.png");
			addChild(gem_b);
		}
		
		if (gem_bl == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_bl_Animation-hd.plist");					
			gem_bl = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_bl_Animation-hd.png");
			addChild(gem_bl);
		}
		
		if (gem_g == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_g_Animation-hd.plist");					
			gem_g = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_g_Animation-hd.png");
			addChild(gem_g);
		}
		
		if (gem_lb == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_lb_Animation-hd.plist");					
			gem_lb = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_lb_Animation-hd.png");
			addChild(gem_lb);
		}
		
		if (gem_o == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_o_Animation-hd.plist");					
			gem_o = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_o_Animation-hd.png");
			addChild(gem_o);
		}
		
		if (gem_p == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_p_Animation-hd.plist");					
			gem_p = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_p_Animation-hd.png");
			addChild(gem_p);
		}
		
		if (gem_r == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_r_Animation-hd.plist");					
			gem_r = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_r_Animation-hd.png");
			addChild(gem_r);
		}
		
		if (gem_v == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(BubblePath+"Bubble_v_Animation-hd.plist");					
			gem_v = CCSpriteSheet.spriteSheet(BubblePath+"Bubble_v_Animation-hd.png");
			addChild(gem_v);
		}

	}
	
	/**
	 * Replaces the selection highlight with a fresh hidden Gem at grid cell (0,0); any earlier
	 * highlight gets onExit first so two highlights never exist at once.
	 */
	public void createSelected() {
		if (mySelectedGemArtwork != null) {
			mySelectedGemArtwork.onExit();
		}
		mySelectedGemArtwork = new Gem();
		mySelectedGemArtwork.createSpriteWithType(Global.TYPE_SELECT);
		mySelectedGemArtwork.addSpriteIn(this, Global.LAYER_SELECT);
		mySelectedGemArtwork.setIJ(0, 0);
		mySelectedGemArtwork.setPosByIJ(GemManager.START_X, GemManager.START_Y);
		mySelectedGemArtwork.hide();
	}
	
	/**
	 * Fresh start: createGame resets the board and then startGame resets score, chain and timer;
	 * the selection is cleared before createSelected, so the old highlight is hidden before it is
	 * replaced.
	 */
	public void createGame(int gameMode, int questlv) {
		myGameMode = gameMode;
		myCurrQuestLevel = questlv;
		myDurationLeft = Global.QUEST_GAME_TIME;
		setSelectedGem(null);
			
		if(myGemManager == null){
			myGemManager = new GemManager(questlv);		
		}
		
		myGemManager.initGameBoard(this);
		myGemManager.reset();
		createSelected();
		startGame();
	}
	
	/**
	 * Resumes a session without touching score or remaining time; it reattaches the existing
	 * manager to this layer and redraws only the board background instead of rebuilding gems.
	 */
	public void continueGame(int gameMode, int questlv) {
		myGameMode = gameMode;
		myCurrQuestLevel = questlv;
		setSelectedGem(null);
		
		if(myGemManager == null){
			myGemManager = new GemManager(questlv);		
		}
		
		myGemManager.reset();
		myGemManager.myGameLayer = this;
		myGemManager.initBoardBG();
		
		createSelected();
		
		// Start animation
		
		myStage = STAGE_PLAY;
		
		myLevelUpImg.setVisible(false);
		myNoMoreImg.setVisible(false);
		
		myWaitFinishFlag = false;
		myWaitLevelupFlag = false;

		// With the timer at or above LEVEL_UP_GAME_TIME the level-up wait is re-armed, so the next
		// tick can level up and input stays blocked until then.
		if (myDurationLeft >= Global.LEVEL_UP_GAME_TIME){
			myWaitLevelupFlag = true;
		}
		resume();		
	}
	
	/**
	 * Score, cleared-gem count and chain are zeroed; classic mode gets GAME_TIME, and quest mode
	 * gets QUEST_GAME_TIME plus a reset play time and level.
	 */
	public void startGame() {
		myScore = 0;
		myClearGemCount = 0;
		resetChainCount();
		
		// Reset game timer
		if (myGameMode == Global.GAME_MODE_CLASSIC) {
			myDurationLeft = Global.GAME_TIME;
		}
		else if (myGameMode == Global.GAME_MODE_QUEST) {
			myDurationLeft = Global.QUEST_GAME_TIME;
			myPlayTime = 0;
			myLevel = 25;
		}
		
		// Start animation
		
		myStage = STAGE_PLAY;
		
		myLevelUpImg.setVisible(false);
		myNoMoreImg.setVisible(false);
		
		myWaitFinishFlag = false;
		myWaitLevelupFlag = false;
		
		myGemManager.enable = true;
		
		Global.playGameMusic();
		
		if (myTBarEffAnimation == null){
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames( PATH+"TBarEffect/TBarEffect-hd.plist");
			myTBarEffAnimation = CCSpriteSheet.spriteSheet(PATH+"TBarEffect/TBarEffect-hd.png");
		}
		
		// resume clears the pause flag and fades the background in; the king help below is only
		// queued in showGemID and opened by the next unpaused tick.
		resume();
		int kingID = myGemManager.kingTypeID;

		String saveName = "HELP_KING_" + kingID;
		int tmp = PuyoponyoQuest.getInstance().mDataManager.getData(saveName,0);
		if(tmp != 1){
			showGemID = kingID;
		}
		
		showShortHelp(myCurrQuestLevel);

	}
	
	/**
	 * Stopping actions first keeps a running fade-out from hide() from fighting this fade-in from
	 * opacity 0.
	 */
	@Override
    public void show(){
        myBG.stopAllActions();
        myBG.setOpacity(0);
        myBG.runAction(CCSequence.actions(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2)));
     }
	
	public void isvisible(){
		setVisible(true);
	}
	
	public void invisble(){
		setVisible(false);
	}
	
	@Override
	public void hide(){
		myBG.runAction(CCSequence.actions(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION/2)));
	}
	
	@Override
	public void resume() {
		myPauseFlag = false;
		show();
		Global.resumeGameMusic();
	}
	
	/**
	 * Besides muting music, the flag makes tick return at once and makes the touch handlers pass
	 * events straight to the superclass.
	 */
	@Override
	public void pause() {
		myPauseFlag = true;
		Global.pauseMusic();
	}
				
	public void resetChainCount() {
		myChainCount = 0;
	}
	
	public void incChainCount() {
		myChainCount += 1;
	}
	
	/**
	 * ms may be negative; no clamping happens here, unlike extendTime.
	 */
	public void changeGameTime(long ms){
		myDurationLeft += ms;
	}
	
	public void incScore(int s) {
		myScore += s;
	}
	
	/**
	 * Fraction of the quest time left, for example 30000 of 60000 ms gives 0.5; non-quest modes
	 * always report 0.
	 */
	public float getTimeLeftPercentage() {
		if (myGameMode == Global.GAME_MODE_QUEST) {
			return (float)myDurationLeft / (float)Global.QUEST_GAME_TIME;
		}
		else if (myGameMode == Global.GAME_MODE_CLASSIC) {
			return 0;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Classic mode only: each time the cleared count reaches the threshold it is reduced by it and
	 * true is returned, so with a threshold of 20 and a count of 23 this returns true and leaves
	 * 3.
	 */
	public boolean generateSpecialGem() {
		if (myGameMode == Global.GAME_MODE_QUEST) {
			return false;
		}
		else if (myGameMode == Global.GAME_MODE_CLASSIC) {
			if (myClearGemCount >= Global.SPECIAL_GEM_GENERATE_COUNT) {
				myClearGemCount -= Global.SPECIAL_GEM_GENERATE_COUNT;
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Score added is COMBINE_SCORE_BONUS times gemCount times the chain count after increment;
	 * with a bonus of 10, four gems on the second chained combine add 10*4*2 = 80.
	 */
	public void doCombineCalculation(int gemCount, boolean addTime, int combineCount) {
		incChainCount();
		
		float decPecent = 0.1f * (myLevel - 1);
		int addScore = (int)(Global.COMBINE_TIME_BONUS * (1f - decPecent));
		if (addScore < Global.MIN_COMBINE_TIME_BONUS) {
			addScore = Global.MIN_COMBINE_TIME_BONUS;
		}
		incScore(Global.COMBINE_SCORE_BONUS * gemCount * myChainCount);
		myClearGemCount += gemCount;
	}
	
	/**
	 * The flag is cleared first so doProcessCheckLevelup does not fire again; the fill delay set
	 * here also pauses the timer until the board refills.
	 */
	public void doLevelUp() {
		myWaitLevelupFlag = false;
		myLevel += 1;
		myGemManager.clearAllGems();
		myGemManager.myFillGemDelayTime = Global.LEVEL_UP_FILL_GEM_DELAY_TIME;
		resetChainCount();
		myDurationLeft = Global.GAME_TIME;
		setSelectedGem(null);
		
		myLevelUpImg.setOpacity(0);
		myLevelUpImg.setVisible(true);
		
		// Sequence: 0.15 s pause, fade in, fade out, fade in again, hold for LEVEL_UP_WAIT_TIME,
		// then hide.
		CCDelayTime cWait1 = CCDelayTime.action(0.15f);
		CCFadeIn cFadeIn1 = CCFadeIn.action(Global.LEVEL_UP_TEXT_FADE_TIME);
		CCFadeOut cFadeOut1 = CCFadeOut.action(Global.LEVEL_UP_TEXT_FADE_TIME);
		CCFadeIn cFadeIn2 = CCFadeIn.action(Global.LEVEL_UP_TEXT_FADE_TIME);
		CCDelayTime cWait2 = CCDelayTime.action(Global.LEVEL_UP_WAIT_TIME);
		CCAction myAction = CCSequence.actions(cWait1, cFadeIn1, cFadeOut1, cFadeIn2, cWait2, CCHide.action());
		myLevelUpImg.runAction(myAction);
	}
	
	/**
	 * Clears the board and refills after a delay; the text fades in and then waits out the rest of
	 * that delay, so it hides as the refill starts.
	 */
	public void doNoMore() {
		myGemManager.clearAllGems();
		myGemManager.myFillGemDelayTime = Global.NO_MORE_FILL_GEM_DELAY_TIME;
		resetChainCount();
		
		myNoMoreImg.setOpacity(0);
		myNoMoreImg.setVisible(true);
		
		CCFadeIn cFadeIn1 = CCFadeIn.action(Global.NO_MORE_TEXT_FADE_TIME);
		CCDelayTime cWait1 = CCDelayTime.action(Global.NO_MORE_FILL_GEM_DELAY_TIME - Global.NO_MORE_TEXT_FADE_TIME);		
		CCAction myAction = CCSequence.actions(cFadeIn1, cWait1, CCHide.action());
		myNoMoreImg.runAction(myAction);
	}
	
	public void handleClearBoard() {
		PuyoponyoQuest.getInstance().mDataManager.saveData(Global.KEY_HELP_QUEST, 1);
	}
	
	/**
	 * King type whose help is waiting to open; -1 means none pending.
	 */
	private int showGemID = -1;
	
	/**
	 * The help check runs before the stage check, so a queued help popup can open in any stage
	 * except while paused.
	 */
	@Override
	public void tick(float dt) {
		if (myPauseFlag == true) {
			return;
		}
		
		//Help
		if(showGemID != -1 && !myWaitHelpFlag){
			showGemHelp(showGemID);
			showGemID = -1;
		}
		
		// First check stage
		if (myStage != STAGE_PLAY) {
			myGemManager.EffectTick(dt);
		}
		else {
			myGemManager.tick(dt);
			
			// Process Timer bar
			doProcessDurationLeft(dt);			
			
			// Process QUEST LEVEL
			doProcessCheckQuestLevelFinish();

			// Process check GameOver
			doProcessCheckGameOver();
			
			// Process Level up
			doProcessCheckLevelup();
			
			//Process Show Help Popup
			doProcessShowHelp();
			
			// Process Scale move					
			if (mySelectedGem != null && mySelectedGemArtwork != null) 
				mySelectedGemArtwork.setPosX(mySelectedGem.myX, mySelectedGem.myY);
		}
	}
	/**
	 * Classic mode only; scans columns then rows for selectable gems with myType of 10 or more and
	 * stops at the first one whose showSpecialHelp returns true, which it does for any input.
	 */
	public void doProcessShowHelp(){
		if(myGemManager != null && (myGameMode == Global.GAME_MODE_CLASSIC)){				
				for (int i=0; i<Global.GAME_BOARD_WIDTH; i++) {
					for (int j=0; j<Global.GAME_BOARD_HEIGHT; j++) {
						Gem obj = myGemManager.getObject(i, j);
										
						if (obj == null || obj.canSelect() == false || obj.myType < 10) {
							continue;
						}
						boolean rc = showSpecialHelp(obj.mySpecialType, (int)obj.myX, (int)obj.myY);
						if (rc == true) {						
							return;
						}								
					}
				}		
		}		
	}
	/**
	 * doGameOver sets STAGE_GAMEOVER, so this fires at most once per session.
	 */
	public void doProcessCheckGameOver() {		
		if (myStage == STAGE_PLAY && myGemManager != null) {			
			if (myGemManager.isALLGemFall()) {
				doGameOver();
			}
		}
	}
	
	public void doProcessCheckLevelup() {
		if (myStage == STAGE_PLAY && myWaitLevelupFlag && myGemManager != null) {
			if (myGemManager.isALLGemSelected()) {
				doLevelUp();
			}
		}
	}
	
	/**
	 * myWaitFinishFlag is set as soon as the board is clear, blocking input and freezing the
	 * timer; the stage changes only when every gem also reports selected, and the clear button
	 * then fades in over one second.
	 */
	public void doProcessCheckQuestLevelFinish() {
		if ((myGameMode == Global.GAME_MODE_QUEST) && (myStage == STAGE_PLAY) && (myGemManager != null)) {
			if (myGemManager.isAllClear()) {
				myWaitFinishFlag = true;
				if (myGemManager.isALLGemSelected()) {
					myGemManager.myFillGemDelayTime = 0;
					myWaitFinishFlag = false;
					myStage = STAGE_LEVEL_CLEAR;
					clearBtn.setVisible(true);
					clearBtn.setIsEnabled(true);
					clearBtn.setOpacity(0);
					clearBtn.runAction(CCFadeIn.action(1.0f));
				}
			}
		}
	}
	
	/**
	 * The timer pauses during a refill delay or any wait; play time always accumulates in
	 * milliseconds, but only quest mode drains the countdown, and reaching 0 sets the manager's
	 * game-over flag.
	 */
	public void doProcessDurationLeft(float dt) {
		// Process Timer bar
		if ((myDurationLeft > 0) && (myGemManager != null)  && !(myGemManager.myFillGemDelayTime > 0.0f) && !(myWaitFinishFlag) && !(myWaitLevelupFlag) && !(myWaitHelpFlag)) {
			float duration = dt * 1000;
			if (myGameMode == Global.GAME_MODE_QUEST) {
				myDurationLeft -= duration;
			}
			myPlayTime += duration;
			myDurationLeft = Math.max(0, myDurationLeft);
			
			if (myDurationLeft <= 0 ) {
				myGemManager.myGameOverFlag = true;
			}
		}
	}
	
	/**
	 * Adds 32 s or 15 s in milliseconds and caps at QUEST_GAME_TIME, so with 50000 ms left and a
	 * 60000 ms cap a normal extension ends at 60000, not 65000.
	 */
	public void extendTime(boolean superFlag) {
		if (superFlag) {
			myDurationLeft += 32000;
		} else {
			myDurationLeft += 15000;	
		}
		
		if (myDurationLeft > Global.QUEST_GAME_TIME) {
			myDurationLeft = Global.QUEST_GAME_TIME;
		}
	}

	public void doGameOver() {
		myStage = STAGE_GAMEOVER;
		
		PuyoponyoQuest.getInstance().finishGame(myScore, myPlayTime, false);
		
		myUIGameMenu.myGameOverMenu.show();	
	}
	
	/**
	 * Called by the menu by name; taps are ignored until the one-second fade-in has reached
	 * opacity 255.
	 */
	public void nextLevelClear(Object Sender){
		if(clearBtn.getOpacity()>=255){
			clearBtn.setVisible(false);
			clearBtn.setIsEnabled(false);
			doLevelClear();
		}
	}
	
	/**
	 * The text array is indexed by kingID - 1, so king IDs start at 1; the saved flag is written
	 * right away, so each king's help appears once.
	 */
	public void showGemHelp(int kingID){
		if(kingID == -1){
			Log.d("hihihih", "KING = -1");
		}
		else{
			String saveName = "HELP_KING_" + kingID;
			int tmp = PuyoponyoQuest.getInstance().mDataManager.getData(saveName,0);
			
			if(tmp != 1){		
					myWaitHelpFlag=true;
					shortHelpBtn.setVisible(true);
					shortHelpBtn.setIsEnabled(true);
					
					shortHelp[0].setVisible(true);
					
					Log.d("gigigi", ""+kingID);
					
					String aShortHelpText1 = PuyoponyoQuest.getInstance().KING_HELP_TEXT_ARRAY[kingID-1];
					shortHelp[0].setString(aShortHelpText1);
										
					PuyoponyoQuest.getInstance().mDataManager.saveData(saveName,1);					
				}
			
		}	
	}
	
	/**
	 * Only levels 61 to 181 in steps of 20 show help, each mapped to the pair of texts 2k and 2k+1
	 * with k = (level - 61) / 20, so level 101 shows texts 4 and 5.
	 */
	private void showShortHelp(int currentLevel){
		if(currentLevel == 61 || currentLevel == 81 || currentLevel == 101 || currentLevel == 121 || currentLevel == 141 || currentLevel == 161 || currentLevel == 181){
			
			String saveName = "HELP_SAVE_" + currentLevel;								
			int tmp = PuyoponyoQuest.getInstance().mDataManager.getData(saveName,0);
			
			if(tmp != 1){
				
				int context_A=0;
				int context_B=0;
				
				// Each help level shows two consecutive help texts
				switch (currentLevel){
				case 61:
					context_A=0;
					context_B=1;
					break;
				case 81:
					context_A=2;
					context_B=3;
					break;
				case 101:
					context_A=4;
					context_B=5;
					break;
				case 121:
					context_A=6;
					context_B=7;
					break;
				case 141:
					context_A=8;
					context_B=9;
					break;
				case 161:
					context_A=10;
					context_B=11;
					break;
				case 181:
					context_A=12;
					context_B=13;
					break;
				}
				
				myWaitHelpFlag=true;
				shortHelpBtn.setVisible(true);
				shortHelpBtn.setIsEnabled(true);
				
				shortHelp[0].setVisible(true);
				shortHelp[1].setVisible(true);
				
				String aShortHelpText1 = PuyoponyoQuest.getInstance().SHORT_HELP_TEXT_ARRAY[context_A];
				shortHelp[0].setString(aShortHelpText1);
									
				String aShortHelpText2 = PuyoponyoQuest.getInstance().SHORT_HELP_TEXT_ARRAY[context_B];
				shortHelp[1].setString(aShortHelpText2);
									
				PuyoponyoQuest.getInstance().mDataManager.saveData(saveName,1);					
			}
		}
	}
	
	public boolean shortHelpVisible(){
		return shortHelpBtn.getVisible();	
	}
	
	/**
	 * Menu callback found by this exact name from the constructor; it closes whichever help is
	 * open, which releases the timer and taps.
	 */
	public void stortHelpClick(Object sender){
		
		if(shortHelpBtn.getVisible()){
			myWaitHelpFlag=false;
			shortHelpBtn.setVisible(false);
			shortHelpBtn.setIsEnabled(false);
			shortHelp[0].setVisible(false);
			shortHelp[1].setVisible(false);
		}
	}
	
	/**
	 * The saved KEY_LEVEL is only raised, never lowered, so replaying an earlier level keeps
	 * progress.
	 */
	public void doLevelClear() {
		myGemManager.clearALLEffect();
		
		Log.d("GameLayr", "Load Data");
		int currQuestNo = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL", 0);
		Log.d("GameLayr", " End Load Data");
	
		Log.d("GameLayr", "save Data");
		if(myCurrQuestLevel > currQuestNo){
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_LEVEL",myCurrQuestLevel);
		}
		Log.d("GameLayr", "end save Data");
		
		// Time bonus
		int roundTime = (int)Math.floor(myDurationLeft / 1000L);
		
		myScore +=(int)Math.floor(roundTime * Global.QUEST_CLEAR_TIME_BONUS * (roundTime * Global.QUEST_CLEAR_TIME_BONUS));
		
		PuyoponyoQuest.getInstance().finishGame(myScore, myPlayTime, true);
		
		myUIGameMenu.myLevelClearMenu.setLevel(this);
		myUIGameMenu.myLevelClearMenu.show();
	}
	
	/**
	 * A null gem hides the highlight; otherwise the highlight copies the gem's grid cell and snaps
	 * to it.
	 */
	private void setSelectedGem(Gem gem) {
		mySelectedGem = gem;
		if (mySelectedGemArtwork != null) {
			if (gem != null) {
				mySelectedGemArtwork.show();
				
				mySelectedGemArtwork.myI = gem.myI;
				mySelectedGemArtwork.myJ = gem.myJ;
				mySelectedGemArtwork.setPosByIJ(GemManager.START_X, GemManager.START_Y);
			}
			else {
				mySelectedGemArtwork.hide();
			}
		}
	}
	
	/**
	 * Only the first pointer is handled; while paused or waiting, the touch goes to the superclass
	 * without touching the selection.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if(event.getActionIndex() != 0)
			return false;
		
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));	
				
		if (myPauseFlag == true){
			return super.ccTouchesBegan(event);
		}
		
		if (myWaitFinishFlag == true){
			return super.ccTouchesBegan(event);
		}
		
		if (myWaitLevelupFlag == true){
			return super.ccTouchesBegan(event);
		}
		
		if (myWaitHelpFlag == true){
			return super.ccTouchesBegan(event);
		}
				
		Gem gem = myGemManager.getOBjectByTouchSprite(location);
		
		// Tap logic: with nothing selected the tapped gem is selected; tapping another gem tries a
		// swap, clearing the selection on success or moving it to the new gem on failure; tapping
		// the same gem does nothing here.
		if ((myStage == STAGE_PLAY) && (myDurationLeft > 0))
		{
			if (mySelectedGem == null) {
				setSelectedGem(gem);
			} else if (mySelectedGem != gem) {
				// Swap
				if (myGemManager.doSwapGem(mySelectedGem, gem)) {
					setSelectedGem(null);
				} else {
					setSelectedGem(gem);
				}
			}
			// Outside play, or with no time left, the touch is consumed without reaching the
			// superclass.
			return super.ccTouchesBegan(event);
		}
		
		return true;
	}
	
	/**
	 * Swipe handling: once the finger leaves the selected gem's cell, the larger axis picks the
	 * neighbour (a tie counts as vertical), and a swap is tried with it; a failed swap keeps the
	 * selection.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		if(event.getActionIndex() != 0)
			return false;

		if (myPauseFlag == true){
			return true;
		}
		
		if (myWaitFinishFlag == true){
			return true;
		}
		
		if (myWaitLevelupFlag == true){
			return true;
		}
				
		CGPoint location = CCDirector.sharedDirector().convertToUI(CGPoint.ccp(event.getX(), event.getY()));
		if (myStage != STAGE_PLAY) {
			return true;
		}
		if (myDurationLeft <= 0) {
			return true;
		}
		
		if (mySelectedGem != null) {
			float objWidth = Global.GEM_OBJECT_WIDTH;
			float objHeight = Global.GEM_OBJECT_HEIGHT;
			
			location = Util.baseLoc(location);
			
			CGPoint selectedGemPos = CGPoint.make(mySelectedGem.myX, mySelectedGem.myY);
			
			// No move if in selected gem
			if ((selectedGemPos.x - objWidth / 2 <= location.x && location.x <= selectedGemPos.x + objWidth / 2)
					&& (selectedGemPos.y - objHeight / 2 <= location.y && location.y <= selectedGemPos.y + objHeight / 2)) {	
			} 
			else {
				// Get distance of X and Y
				float diffX = location.x - selectedGemPos.x;
				float diffY = location.y - selectedGemPos.y;
				
				// A negative diffY picks the cell at myJ - 1 and a positive one myJ + 1; along x,
				// a positive diffX picks myI + 1.
				Gem switchGem = null;
				if (Math.abs(diffY) >= Math.abs(diffX)) {
					// Check swipe gem moving up or down
					if (diffY < 0) {
						// Check Down
						switchGem = myGemManager.getObject(mySelectedGem.myI, mySelectedGem.myJ - 1);
					}
					else {
						// Check up
						switchGem = myGemManager.getObject(mySelectedGem.myI, mySelectedGem.myJ + 1);
					}
				}
				else {
					// Check swipe gem moving right or left
					if (diffX > 0) {
						// Check right
						switchGem = myGemManager.getObject(mySelectedGem.myI + 1, mySelectedGem.myJ);
					}
					else {
						// Check left
						switchGem = myGemManager.getObject(mySelectedGem.myI - 1, mySelectedGem.myJ);
					}
				}
				
				// An unselectable neighbour becomes null, so doSwapGem receives null in that case
				// as well as past the board edge.
				if (switchGem != null && !switchGem.canSelect()) {
					switchGem = null;
				}
				
				if (myGemManager.doSwapGem(mySelectedGem, switchGem)) {
					setSelectedGem(null);
				}
			}
		}
		
		return super.ccTouchesMoved(event);
	}
	
	/**
	 * Releasing on the selected gem fires it when its mySpecialType is 10 or more, then deselects;
	 * other releases change nothing.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if(event.getActionIndex() != 0)
			return false;
				
		if (myPauseFlag == true){
			return super.ccTouchesEnded(event);
		}
		
		if (myWaitFinishFlag == true){
			return super.ccTouchesEnded(event);
		}
		
		if (myWaitLevelupFlag == true){
			return super.ccTouchesEnded(event);
		}
		
		CGPoint location = CCDirector.sharedDirector().convertToUI(CGPoint.ccp(event.getX(), event.getY()));
		
		Gem gem = myGemManager.getOBjectByTouchSprite(location);
		
		if (myStage != STAGE_PLAY) {
			return true;
		}
		if (myDurationLeft <= 0) {
			return true;
		}
		
		if (mySelectedGem != null && gem == mySelectedGem && mySelectedGem.mySpecialType >= 10) {
			myGemManager.useSpecialGem(gem.myI, gem.myJ, false);
			setSelectedGem(null);
		}
		
		return super.ccTouchesEnded(event);
	}
	
	public boolean showSpecialHelp(int type, int x, int y) {
			return true;
	}
	
	/**
	 * Shows a plus sign and the seconds added (15, or 32 for super) at the given point; both
	 * stretch from 0.1 to full height in 0.2 s, fade for one second, then remove themselves
	 * through the named callbacks.
	 */
	public void addTimeEffect(float x, float y, boolean superFlag) {
		myUIGameMenu.runAddtimeEffect();
		
		int addtimeValue = ADD_TIME;
		if (superFlag) {
			addtimeValue = ADD_TIME + ADD_EX;
		}
		
		// + effect
		CCSprite myAddSignal = CCSprite.sprite(PATH + "obj_plus-hd.png");
		myAddSignal.setPosition(Util.pos(40 + x, y));
		addChild(myAddSignal, 2001);
		myAddSignal.setScaleY(0.1f);
		
		// Time add effect
		CCLabelAtlas myAddTime = CCLabelAtlas.label("l", PATH + "obj_plus_time-hd.png", 30, 40, '1');
		myAddTime.setPosition(myAddSignal.getPosition().x + 20, myAddSignal.getPosition().y - 20);
		myAddTime.setScaleY(0.1f);
		String tmpStr = "" + addtimeValue;
		myAddTime.setString(tmpStr);
		addChild(myAddTime, Global.LAYER_UI);
		
		myAddSignal.runAction(CCSequence.actions(CCScaleTo.action(0.2f, 1.0f), CCFadeOut.action(1), CCCallFuncND.action(this, "killSprite", myAddSignal)));
		myAddTime.runAction(CCSequence.actions(CCScaleTo.action(0.2f, 1.0f), CCFadeOut.action(1), CCCallFuncND.action(this, "killAddTime", myAddTime)));	
	}
	
	/**
	 * CCCallFuncND passes the label as data; its actions stop and it is removed with cleanup so it
	 * does not pile up on the layer.
	 */
	public void killAddTime(Object sender, Object data) {
		CCLabelAtlas tmpSprtie = (CCLabelAtlas)data;
		if (tmpSprtie != null) {
			tmpSprtie.stopAllActions();
			tmpSprtie.removeFromParentAndCleanup(true);
		}
	}
	
	public void killSprite(Object sender, Object data) {
		CCSprite tmpSprtie = (CCSprite)data;
		if (tmpSprtie != null) {
			tmpSprtie.stopAllActions();
			tmpSprtie.removeFromParentAndCleanup(true);
		}
	}
	
	public void killALL() {
		myGemManager.randomKillAType(1, 1, true);
	}
	
	/**
	 * Drops the gem and panel sheets and the manager; createGame and continueGame build a new
	 * manager when it is null.
	 */
	@Override
	public void onExit() {
		if (myGemNode != null) {
			myGemNode.removeAllChildren(true);
			myGemNode.removeFromParentAndCleanup(true);
			myGemNode = null;
		}
		
		if (myPanelNode != null) {
			myPanelNode.removeAllChildren(true);
			myPanelNode.removeFromParentAndCleanup(true);
			myPanelNode = null;
		}
		
		myGemManager = null;
		super.onExit();
	}
	
}
