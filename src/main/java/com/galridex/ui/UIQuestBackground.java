/*
 * Draws the backdrop for the quest stage-select screen: a background, a title, a home button, two
 * bouncing page arrows, a row of page dots, and one highlight sprite that marks the current page.
 * setUpMenus builds all of it once. hide and show detach and reattach the button menu, and show
 * restarts the arrow animations. The arrow clicks hand page changes to QuestGameScene's goNextMenu
 * and goPreMenu. The page menus call setStageNo to move the highlight onto a dot.
 */
package com.galridex.ui;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.UIMenu;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;

/**
 * Background for Quest  
 *
 */
public class UIQuestBackground extends UIMenu {
    
    /** Position of page iocn */
    public static final float STAGE_SELECT_X 	= 324;
    public static final float STAGE_SELECT_Y 	= 190;
    public static final float STAGE_SAPCE		= 30;
    
    public static final int HOME_X 				= 320;
    public static final int	HOME_Y				= 150;
    
    public static final float ARROW_X  = 20;
    public static final float ARROW_Y  = 480;
    
    public static final int STAGE_SELECT_STAGE1_X = 190;
    public static final int STAGE_SELECT_STAGE1_Y = 360;
    public static final int STAGE_SELECT_STAGE2_X = 215;
    public static final int STAGE_SELECT_STAGE2_Y = 360;
    public static final int STAGE_SELECT_STAGE3_X = 240;
    public static final int STAGE_SELECT_STAGE3_Y = 360;
    public static final int STAGE_SELECT_STAGE4_X = 265;
    public static final int STAGE_SELECT_STAGE4_Y = 360;
    public static final int STAGE_SELECT_STAGE5_X = 290;
    public static final int STAGE_SELECT_STAGE5_Y = 360;
    
    /** Maximium number of stages */
    public static final int MAX_NUM_STAGE 		= 8;

    /**
     * One dot sprite and its screen position per page. setUpMenus fills both arrays and setStageNo
     * reads the positions, so setStageNo must not run before setUpMenus.
     */
    private CCSprite[] myStageIcon		= new CCSprite[MAX_NUM_STAGE];
    private CGPoint[] mySelectPos		= new CGPoint[MAX_NUM_STAGE];
   
    /** Current selected stage */
    public int stageNo;
    
    /** Number of stage icons */
    int totalStage;
    
    /** Selection icon */
    public CCSprite mySelection;
    public CCMenu myMenu;
    
    
    private CCMenuItemImage myNextArrow;
    private CCMenuItemImage myPreArrow;
    
    @Override
    public void onEnter() {
        super.onEnter();
        setIsTouchEnabled(false);
    }

    @Override
    public void setUpMenus() {
        super.setUpMenus();

        CCSprite myBG = CCSprite.sprite( "1.select/bg_select-hd.png" );
        myBG.setPosition( Util.pos( Util.g_fBaseImageWidth / 2, Util.g_fBaseImageHeight2 / 2 ) );
        addChild( myBG, 2000 );

        CCSprite myTitle = CCSprite.sprite( "1.select/ttl_select-hd.png" );
        myTitle.setPosition( Util.pos( 320, 860 ) );
        addChild( myTitle, 2000 );
        

        // The same image serves for the normal and pressed states. The selector string must match
        // the public nextClicked method, because the menu item finds it by name.
        myNextArrow = CCMenuItemImage.item( "1.select/obj_next-hd.png", "1.select/obj_next-hd.png", this, "nextClicked" );
        myNextArrow.setPosition( Util.pos( Util.g_fBaseImageWidth - ARROW_X, ARROW_Y ) );
        // The bounce snaps the arrow 10 units inward, slides it back out over 0.6 s, waits 0.1 s
        // and repeats forever.
        myNextArrow.runAction( CCRepeatForever.action( CCSequence.actions( CCMoveTo.action( 0f, Util.pos(
        	Util.g_fBaseImageWidth - ARROW_X - 10, ARROW_Y ) ), CCMoveTo.action( 0.6f, Util.pos( 
        	Util.g_fBaseImageWidth - ARROW_X , ARROW_Y ) ), CCDelayTime.action( 0.1f ) ) ) );

        myPreArrow = CCMenuItemImage.item( "1.select/obj_back-hd.png", "1.select/obj_back-hd.png", this, "preClicked" );
        myPreArrow.setPosition( Util.pos( ARROW_X, ARROW_Y ) );
        myPreArrow.runAction( CCRepeatForever.action( CCSequence.actions( CCMoveTo.action( 0f, Util.pos( 
        	ARROW_X + 10, ARROW_Y ) ), CCMoveTo.action( 0.6f, Util.pos( 
        	ARROW_X, ARROW_Y ) ), CCDelayTime.action( 0.1f ) ) ) );
        
        // Establish number of stage icon and their corresponding positions		
        float diff;
        // The dots are centred on STAGE_SELECT_X, and diff is how many spacings the first dot sits
        // to the left of that centre.
        totalStage = MAX_NUM_STAGE;
        
        // An odd count of 5 gives diff 2, so the dots run from 264 to 384. An even count of 8
        // gives diff 3.5, so the dots sit at 219, 249, … 429, symmetric about 324.
        if( totalStage % 2 == 1 )
        	diff = (float)Math.floor( totalStage / 2 );
        else
        	diff = totalStage / 2 - 1 + 0.5f;
        
        for (int i = 0; i < totalStage; i++){
        	myStageIcon[i] = CCSprite.sprite( "1.select/obj_current_icon-hd.png" );
        	mySelectPos[i] = Util.pos( STAGE_SELECT_X - diff * STAGE_SAPCE + i * STAGE_SAPCE, STAGE_SELECT_Y );
        	myStageIcon[i].setPosition(mySelectPos[i]);
        	
        	// Z 2001 draws the dots above the background and the selection sprite, which both use
        	// 2000.
        	addChild( myStageIcon[i], 2001 );
        }
          
        // Establish Selection icon
        mySelection = CCSprite.sprite( "1.select/obj_page_icon-hd.png" );	
        
        addChild( mySelection, 2000 );
        
        
        CCMenuItemImage homeBtn	= CCMenuItemImage.item(
        "3.game/btn_home_off-hd.png",
        "3.game/btn_home_on-hd.png",
                this, "homeClicked" );
        homeBtn.setPosition( Util.pos( HOME_X, HOME_Y ) );

        // The menu sits at the origin, so each item's Util.pos coordinates are used as given. hide
        // and show remove and re-add this same menu object.
        myMenu = CCMenu.menu( homeBtn, myNextArrow, myPreArrow );
        myMenu.setPosition( 0, 0 );
        addChild( myMenu, 2000 );
    }
    
   private CGPoint ccp( float fX, float fY ) {
	return null; }
	/**
	 * Plays the button sound and detaches the menu through hide. It then switches to the title
	 * scene with a 0.5 s fade and re-enables house ads.
	 */
	public void homeClicked( Object Sender ) {
		Global.playEff( Global.EFF_BUTTON );
		hide();
		
		CCDirector.sharedDirector().replaceScene( TitleScene.scene() );
        _instance =null;
	
		CCTransitionScene trans = CCFadeTransition.transition( 0.5f, TitleScene.scene() );
        CCDirector.sharedDirector().replaceScene( trans );
        PuyoponyoQuest.getInstance().adsManager.setCanShowHouseAds(true);
	}
	@Override
    public void hide() {
        super.hide();
        // The false flag removes the menu without cleanup, so the menu and its items are kept
        // intact for show to add back.
        removeChild( myMenu, false );
        
    }

    @Override
    public void show() {
        super.show();
        addChild( myMenu );
        
        // Each arrow's running actions are stopped before a fresh bounce starts, so two bounce
        // loops never drive the same arrow at once.
        myNextArrow.stopAllActions();
        myNextArrow.runAction( CCRepeatForever.action( CCSequence.actions( CCMoveTo.action( 0f, Util.pos( 
        	610f, ARROW_Y ) ), CCMoveTo.action( 0.6f, Util.pos( 
        	620f, ARROW_Y ) ), CCDelayTime.action( 0.1f ) ) ) );

        myPreArrow.stopAllActions();
        myPreArrow.runAction( CCRepeatForever.action( CCSequence.actions( CCMoveTo.action( 0f, Util.pos( 
                	ARROW_X + 10, ARROW_Y ) ), CCMoveTo.action( 0.6f, Util.pos( 
                	ARROW_X, ARROW_Y ) ), CCDelayTime.action( 0.1f ) ) ) );
    }
	
    /**
     * The arrow handlers only play the click sound and let QuestGameScene switch pages. The dot
     * highlight is updated afterwards by the page menu's tick.
     */
    public void nextClicked(Object Sender) {
    	Global.playEff( Global.EFF_BUTTON );
    	QuestGameScene.getInstance().goNextMenu();
	}
	
	public void preClicked(Object Sender) {
		Global.playEff( Global.EFF_BUTTON );
		QuestGameScene.getInstance().goPreMenu();
	}
	
	/**
	 * Set the selection icon on stage number
	 * @param number - stage icon no.
	 */
	public void setStageNo(int number){
		// number is 1-based, so page 1 uses the first dot. Valid values run from 1 to
		// MAX_NUM_STAGE.
		mySelection.setPosition( mySelectPos[number - 1] );
	}
}
