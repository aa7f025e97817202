/*
 * Shows one page of quest stage buttons in a scrolling menu and starts a quest when a reachable
 * button is tapped. setStartQuestNo rebuilds the page from a starting stage number. It reads saved
 * progress and star flags to draw cleared stages with a star badge, the current stage with a
 * pointer, and the rest as locked tiles. customShow keeps the neighbouring page menus loaded with
 * the next and previous pages, wrapping at either end. tick reports the page number to the
 * background's page dots. onEnter creates the pointer and setUpMenus creates the button list and
 * badge sprites, and both must run before setStartQuestNo.
 */
package com.galridex.ui;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.engine.UICustomCCMenu;
import com.galridex.puyoponyoQuest.engine.UIScrollMenu;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class UIQuestMenu extends UIScrollMenu {

    public static final String PATH						= "1.select/";
    public static final int STAGE_X					 	= 500;
	public static final int STAGE_Y				 		= 800;
	
	public static final int STAGE_BUTTON_X   			= 120;
	public static final int STAGE_BUTTON_Y				= 726;
	public static final int STAGE_SPACE	  			= 110;
		
	public static final int STAGE_BUTTON_WIDTH 		= 132;
	public static final int STAGE_BUTTON_HEIGHT		= 118;
	
	public static final int BUTTON_Z					= 100;
	public static final int BUTTON_BG_Z				= 50;
	
	private CCSprite myStageLabel;
    private List<CCMenuItemImage> myStageArray;
    private UICustomCCMenu myStageMenu;
    /**
     * Set by pause and cleared by resume. While it is set, tick skips both the page-dot update and
     * the inherited scroll logic.
     */
    private boolean	myPauseFlag;
    /**
     * First stage number on this page, where 0 means an empty page. The button at index k in
     * myStageArray stands for stage myStartQuestNo + k.
     */
    private int myStartQuestNo;
    private CCSprite myCurrentPointer;
    /**
     * Pooled badge sprites, one per button slot. setStartQuestNo reuses them by slot index rather
     * than creating new ones.
     */
    private CCSprite myClearStart[] 		= new CCSprite[Global.MENUPAGE_LEVEL_PER_PAGE];
    private CCTexture2D[] starTex			= new CCTexture2D[3];

    @Override
    public void onEnter() {
        super.onEnter();
        setIsTouchEnabled(false);
        
        myCurrentPointer = CCSprite.sprite( PATH + "obj_on-hd.png" );
        addChild( myCurrentPointer, BUTTON_Z );
        myCurrentPointer.setVisible( false );
    }

    @Override
    public void setUpMenus() {
        super.setUpMenus();

        myStageArray = new ArrayList<CCMenuItemImage>();

        for( int i = 0; i < Global.MENUPAGE_LEVEL_PER_PAGE; i++ ){
    		myClearStart[i] = CCSprite.sprite( PATH + "obj_clear01-hd.png" );
    		addChild( myClearStart[i], 2002 );
    		myClearStart[i].setVisible( false );
    	}
        
        // starTex[k] is the badge for k stars earned, for k from 0 to 2, loaded from obj_clear01
        // to obj_clear03.
        for( int i = 0; i < 3; i++ )
        	starTex[i] = CCTextureCache.sharedTextureCache().addImage( PATH + "obj_clear0" + (i+1) + "-hd.png" );
    }
	
    /**
     * Only cleared and current stage buttons carry this selector, because the locked tiles are
     * built without one.
     */
    public void stageBtnClicked(Object Sender) {
		// Ignore long presses and swipes
		if( myTotalTime - myClickTime > Global.SHORT_CLICK_TIME ||
			Math.abs( myX ) > 20f )
			return;
		
		Global.playEff( Global.EFF_BUTTON );
		
		// Stays 0 when the sender is not found in this page's list. A match is never 0, because
		// stage numbers start at 1.
		int stageClickNo = 0;
		
		for( int i = 0; i < myStageArray.size(); i++ ){
			CCMenuItemImage btn = myStageArray.get( i );
			if ( Sender.equals( btn ) ) {
				stageClickNo = i + myStartQuestNo;
				break;
			}
		}	
		
		if( stageClickNo == 0 )
			return;
		 
		// The saved KEY_LEVEL is read as the number of cleared stages, so +1 is the playable
		// stage. Clamping it to LEVEL_COUNT lets a finished game open every stage.
		int currQuestNo = PuyoponyoQuest.getInstance().mDataManager.getData( "KEY_LEVEL", 0 ) + 1;

		if( currQuestNo > Global.LEVEL_COUNT )
			currQuestNo = Global.LEVEL_COUNT;

		if( stageClickNo <= currQuestNo ){
        	QuestGameScene.getInstance().gotoGame( stageClickNo );
		}
	}
	
	public void setStartQuestNo( int no ){

		// An unchanged start number returns before anything is cleared, so the same page is not
		// rebuilt.
		if( no == myStartQuestNo )
			return;
		
		myStartQuestNo = no;
		int count = 0;
		
		String tmpStr;
		
		if( no != 0 ){
			clearMenu();
			
			int currQuestNo = PuyoponyoQuest.getInstance().mDataManager.getData( "KEY_LEVEL", 0 ) + 1;
		
			myCurrentPointer.setVisible( false );
			
			// Clamping to LEVEL_COUNT + 1 lets the cleared loop reach the last stage and stops the
			// current-stage block from matching. A finished game therefore shows every stage as
			// cleared.
			if( currQuestNo > Global.LEVEL_COUNT )
				currQuestNo = Global.LEVEL_COUNT + 1;
			
			// This gives the page label number: a start of (p-1)*MENUPAGE_LEVEL_PER_PAGE + 1
			// yields p.
			int stageNo = (no - 1 ) / Global.MENUPAGE_LEVEL_PER_PAGE + 1;

			tmpStr = PATH + "stage0"+stageNo+"-hd.png";			

			myStageLabel = CCSprite.sprite(  tmpStr );

			myStageLabel.setPosition( Util.pos( STAGE_X, STAGE_Y ) );
	        addChild( myStageLabel );
            
            int currX = STAGE_BUTTON_X;
    		int currY = STAGE_BUTTON_Y;
	
	        // Cleared stages
	        for( int i = no; i <= Math.min( Math.min( currQuestNo - 1, no + Global.MENUPAGE_LEVEL_PER_PAGE - 1 ), Global.LEVEL_COUNT ); i++ ){			
	
	            // Each of the two saved flags that equals 1 adds a star. The clamps keep the count
	            // inside starTex's range of 0 to 2.
	            int levelStar = 0;
	            int levelStarScore = PuyoponyoQuest.getInstance().mDataManager.getData( "LEVEL_STAR_SCORE_"+i, 0 );
	            int levelStarTime = PuyoponyoQuest.getInstance().mDataManager.getData( "LEVEL_STAR_TIME_"+i, 0 );
	            
	            if( levelStarScore == 1 )
	            	levelStar++;
	            
	            if( levelStarTime == 1 )
	            	levelStar++;
	            
	            if( levelStar > 2 )
	            	levelStar = 2;
	
	            if( levelStar < 0 )
	            	levelStar = 0;
            	
	    		String offStr = "";
	    		String onStr = "";
	
	    		String namePrefix;
	        	// Pads the stage number to three digits: 7 gives level_007, 42 gives level_042 and
	        	// 120 gives level_120.
	        	if( i < 10 )
	        		namePrefix = "level_00";
	        	else if( i < 100 )
	        		namePrefix = "level_0";
	        	else
	        		namePrefix = "level_";
	        	
	    		offStr = PATH + namePrefix + i + "_off-hd.png";
	    		onStr = PATH + namePrefix + i + "_on-hd.png";
	        	
	    		CCMenuItemImage btn = CCMenuItemImage.item( offStr, onStr, this, "stageBtnClicked" );

	            btn.setPosition( Util.pos( currX, currY ) );	            		
	
				// Each button takes the next pooled badge. The cleared, current and locked ranges
				// never overlap and stay within one page, so count stays below
				// MENUPAGE_LEVEL_PER_PAGE.
				myClearStart[count].setTexture( starTex[levelStar] );
				myClearStart[count].setPosition( Util.pos( currX, currY ) );
				myClearStart[count].setVisible( true );
				count++;
				
	            // The next button's spot comes from this stage's number: stage i+1 goes to column
	            // i % 4 and row (i % MENUPAGE_LEVEL_PER_PAGE) / 4. For example, stage 4 sends
	            // stage 5 to column 0 of row 1 when a page holds more than four stages.
	            int tmp = i % Global.MENUPAGE_LEVEL_PER_PAGE;		
	            currX = STAGE_BUTTON_X + ( i % 4 ) * STAGE_BUTTON_WIDTH;
	            currY = STAGE_BUTTON_Y - ( tmp / 4 ) * STAGE_BUTTON_HEIGHT;	
	            
	    		myStageArray.add( btn );
	        }
	        
	        // Current stage
	        if( currQuestNo >= no && 
	        	currQuestNo <= Math.min( no + Global.MENUPAGE_LEVEL_PER_PAGE - 1, Global.LEVEL_COUNT ) ){
	
	    		String offStr = "";
	    		String onStr = "";
	
	    		String namePrefix;		
	        	if( currQuestNo > 99 )
	        		namePrefix = "level_";
	        	else if( currQuestNo > 9 )
	        		namePrefix = "level_0";
	        	else
	        		namePrefix = "level_00";
	        	
	    		offStr = PATH + namePrefix + currQuestNo + "_off-hd.png";
	    		onStr  = PATH + namePrefix + currQuestNo + "_on-hd.png";
	        	
	    		CCMenuItemImage btn = CCMenuItemImage.item( offStr, onStr, this, "stageBtnClicked" );
	    		btn.setPosition( Util.pos( currX, currY ) );
	    		
	    		myCurrentPointer.setVisible( true );
	    		myCurrentPointer.setPosition( Util.pos( currX, currY ) );
	    		
	    		myClearStart[count].setPosition( Util.pos( currX, currY ) );
				myClearStart[count].setVisible( false );
				count++;
	    		
	            int tmp = currQuestNo % Global.MENUPAGE_LEVEL_PER_PAGE;		
	            
	            currX = STAGE_BUTTON_X + ( currQuestNo % 4 ) * STAGE_BUTTON_WIDTH;
	            currY = STAGE_BUTTON_Y - ( tmp / 4 ) * STAGE_BUTTON_HEIGHT;	
	    		
	    		myStageArray.add( btn );
	    		
	        }
	
	        // Locked stages
	        for( int i = Math.max( no, currQuestNo + 1 );
	        		 i <= Math.min( no + Global.MENUPAGE_LEVEL_PER_PAGE - 1, Global.LEVEL_COUNT ); i++ ){
	
	    		CCMenuItemImage btn = CCMenuItemImage.item( PATH + "level_close-hd.png", PATH + "level_close-hd.png" );
	    		btn.setPosition( Util.pos( currX, currY ) );
	    		
				myClearStart[count].setPosition( Util.pos( currX, currY ) );
				myClearStart[count].setVisible( false );
				count++;
				
	    		int tmp = i % Global.MENUPAGE_LEVEL_PER_PAGE;		
	            currX = STAGE_BUTTON_X + ( i % 4 ) * STAGE_BUTTON_WIDTH;
	            currY = STAGE_BUTTON_Y - ( tmp / 4 ) * STAGE_BUTTON_HEIGHT;	
	    		
	            myStageArray.add( btn );
	    	}
	    	
		}	
		else{
			clearMenu();
		}
	
        // A new menu is built on every call, including the empty page when no is 0, after
        // clearMenu has removed the previous one.
        myStageMenu = new UICustomCCMenu();
        
        for( int i = 0; i < myStageArray.size(); i++ )
	        myStageMenu.addChild( myStageArray.get( i ) );
        
	    addChild( myStageMenu );
	    myStageMenu.setPosition( 0, 0 );
	}
	
	/**
	 * The null checks let this run before the first page is built and after onExit has dropped the
	 * list.
	 */
	public void clearMenu(){
		
        if( myStageLabel != null )
    		myStageLabel.removeFromParentAndCleanup( true );
        
        myStageLabel = null;

		if( myStageMenu  != null ){
			myStageMenu.removeAllChildren( true );
			myStageMenu.removeFromParentAndCleanup( true );
			myStageMenu =null;
		}

		if( myStageArray != null )
			myStageArray.clear();
	}
	
	public void resume(){
		// Schedules tick again before unpausing and showing the menu.
		schedule( "tick" );
		myPauseFlag = false;
        show();
	}
		
	public void pause(){
		myPauseFlag = true;
	}
	
	@Override
	public void tick( float dt ){
		// Only the menu flagged isCurrentMenu moves the background's highlight, so the preloaded
		// neighbour pages do not overwrite it.
		if( !myPauseFlag ){
			
			int stageNo = ( myStartQuestNo - 1 ) / Global.MENUPAGE_LEVEL_PER_PAGE + 1;
			if( isCurrentMenu )
				QuestGameScene.getInstance().myUIRoomSelectBackground.setStageNo( stageNo );
			
			super.tick( dt );
		}
	}
	
	public void customShow(){
		if( nextMenu != null ){
			// The next page wraps back to stage 1 once it would start past LEVEL_COUNT.
			int nextQuest = myStartQuestNo + Global.MENUPAGE_LEVEL_PER_PAGE;
			
			if( nextQuest > Global.LEVEL_COUNT )
				nextQuest = 1;
						
			( (UIQuestMenu) nextMenu ).setStartQuestNo( nextQuest );
			
			// When prevMenu and nextMenu are the same menu, loading the previous page would
			// overwrite the next page just set, so that step is skipped.
			if( prevMenu != nextMenu ){	
				nextQuest = myStartQuestNo - Global.MENUPAGE_LEVEL_PER_PAGE;
				
				// Going back from the first page wraps to the start of the last of
				// QuestGameScene.MAX_NUM_STAGE pages, which is
				// (MAX_NUM_STAGE-1)*MENUPAGE_LEVEL_PER_PAGE + 1.
				if( nextQuest < 1 )
					nextQuest = QuestGameScene.MAX_NUM_STAGE * Global.MENUPAGE_LEVEL_PER_PAGE - Global.MENUPAGE_LEVEL_PER_PAGE + 1;
	
				( (UIQuestMenu) prevMenu ).setStartQuestNo( nextQuest );
			}
		}		
	}
	
	@Override
	public void onExit() {
		super.onExit();

		// The list is dropped on exit, so setUpMenus must run again before setStartQuestNo can add
		// buttons.
		myStageArray = null;
		unscheduleAllSelectors(); 
	}	
}
