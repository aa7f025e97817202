/*
 * Shows the title screen. scene() wraps a new layer in a CCScene, and the constructor records that
 * layer as the instance. onEnter adds the background, logo, high-score label and a menu with
 * new-game and continue buttons, disabling continue while the stored quest count is zero. Choosing
 * a new game resets the saved quest count and score, builds a GameScene, starts quest 1 in it and
 * fades to it over half a second.
 */
package com.galridex.puyoponyoQuest.scene;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;

public class GameStartScene extends CCLayer {

	public static GameStartScene     getInstance           () {return _instance;}
	public static CCScene    getScene                ()
	{
		return _scene;
	}
	
	public static CCScene _scene = null;
	public static GameStartScene _instance = null;
	public static CCScene    scene                ()
	{
		 CCScene scene = CCScene.node();
	     _scene = scene;	     
	     GameStartScene layer = new GameStartScene();	     	    
	     scene.addChild(layer);
	     return scene;
	 }
	 //Object
	CCSprite myLogo;
	CCSprite myhiScore;
	CCSprite myBG;
	CCMenuItemImage myNewGameBtn;
	CCMenuItemImage myContinueBtn;
	 
	
	 
	public GameStartScene(){		
		Util.setScaleNode(this);
		_instance = this;
		
	}
	 
	
	public void onEnter(){
		super.onEnter();
		myBG = CCSprite.sprite("3.game/bg_page-hd.png");
		myBG.setPosition(Util.ScreenWidth/2,Util.ScreenHeight/2);
		addChild(myBG,Global.BG_LAYER);
		
		myLogo = CCSprite.sprite("3.game/title_start-hd.png");
		myLogo.setPosition(Util.pos(Util.g_fBaseImageWidth/2, 820));
		addChild(myLogo,Global.OBJ_LAYER);
		
		myhiScore = CCSprite.sprite("3.game/obj_text_highscore-hd.png");
		myhiScore.setPosition(Util.pos(210, 650));
		addChild(myhiScore,Global.OBJ_LAYER);
		
		myNewGameBtn = CCMenuItemImage.item("3.game/btn_newgame_off-hd.png", "3.game/btn_newgame_on-hd.png",this,"onNewGameButton");
		myNewGameBtn.setPosition(Util.pos(Util.g_fBaseImageWidth/2, 510));
		
		// The three images give the normal, selected and disabled looks; the disabled one shows
		// once setIsEnabled(false) runs below.
		myContinueBtn = CCMenuItemImage.item("3.game/btn_cont_on_off-hd.png", "3.game/btn_cont_on_on-hd.png","3.game/btn_cont_off_off-hd.png",this,"onContinueButton");
		myContinueBtn.setPosition(Util.pos(Util.g_fBaseImageWidth/2, 370));
		
		CCMenu myTitleMenu = CCMenu.menu(myNewGameBtn,myContinueBtn);
		addChild(myTitleMenu,Global.OBJ_LAYER);
		// The menu sits at the origin so each item's own position is used as given.
		myTitleMenu.setPosition(0,0);
		
		// A missing entry reads as 0, so a first run also leaves continue disabled.
		int myCurrentLevel = PuyoponyoQuest.getInstance().mDataManager.getData(Global.KEY_QUEST_COUNT, 0);
		if(myCurrentLevel==0){
			myContinueBtn.setIsEnabled(false);
		}
	}
	
	public void onNewGameButton(Object object){
		Global.playEff(Global.EFF_BUTTON);
		
		PuyoponyoQuest.getInstance().mDataManager.saveData(Global.KEY_QUEST_COUNT, 0);
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SCORE", 0);
		
		
		CCTransitionScene trans = CCFadeTransition.transition(0.5f, GameScene.scene());
		// This runs before replaceScene, so the quest is built while the new scene is still off
		// stage.
		GameScene.getInstance().createGame(1);
		CCDirector.sharedDirector().replaceScene(trans);		
	}
	
	public void onContinueButton(Object object){
		
	}
	
}
