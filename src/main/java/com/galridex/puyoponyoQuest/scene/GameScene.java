/*
 * Hosts one quest game. scene() wraps a fresh GameScene layer in a CCScene and records both in
 * static fields and on the PuyoponyoQuest instance, so getInstance returns null until scene() has
 * run. createGame discards any earlier game layer and its UI, stops the menu music and purges
 * unused textures. It then attaches a new UIGameMenu and MyGameLayer, linking them before the
 * layer starts. onExit tears the game layer down and drops the references.
 */
package com.galridex.puyoponyoQuest.scene;

import android.util.Log;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.ui.UIGameMenu;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCTextureCache;

public class GameScene extends CCLayer {

	public  MyGameLayer myGameLayer;
	public UIGameMenu myUIGameMenu;
	
	public static GameScene     getInstance           () {return _instance;}
	
	
	public static CCScene _scene = null;
	public static GameScene _instance = null;
	public static CCScene    scene                ()
	{
		 CCScene scene = CCScene.node();
	     _scene = scene;
	     _instance = new GameScene();
	     PuyoponyoQuest.getInstance().myGameScene = _instance;
	     _scene.addChild(_instance);	     
	     return scene;
	 }
	
	public GameScene(){
		Util.setScaleNode(this);		
		Util.setBottomAlignNode(this);
	}
	
	public void createMenu(){
		
	}
	
	public void createGame(int questlv){
		Log.d("TESTING","TESTING GameScene");
		if(myGameLayer!=null){
			myGameLayer.removeAllChildren(true);
			// This also removes the previous UIGameMenu, which is a child of this layer, so only
			// the new one remains after the rebuild.
			removeAllChildren(true);				
			myGameLayer.removeFromParentAndCleanup(true);
			myGameLayer = null;
		}
		Global.stopMainMenuMusic();
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		myUIGameMenu = new UIGameMenu();
		addChild(myUIGameMenu,Global.LAYER_UI);
		if(myGameLayer==null){
			myGameLayer = new MyGameLayer();
			Log.d("hihi","HAVE create layer!!");
		}
		else{
			myGameLayer.removeAllChildren(true);
			myGameLayer.removeFromParentAndCleanup(true);
			myGameLayer = new MyGameLayer();
		}
		
		addChild(myGameLayer);
		// The menu is linked before the layer's createGame call, so the link is in place while
		// that call runs.
		myGameLayer.myUIGameMenu = myUIGameMenu;
		myGameLayer.createGame(Global.GAME_MODE_QUEST, questlv);
		myUIGameMenu.resumeSchedulerAndActions();
		myGameLayer.show();
	}
	
	/**Hide all Element in this layer*/
	public void hide(){
		setVisible(false);
	}
	
	@Override
	public void onExit(){
		if(myGameLayer!=null){
			myGameLayer.removeAllChildren(true);
			myGameLayer.removeFromParentAndCleanup(true);
			myGameLayer = null;
		}		
		myUIGameMenu = null;
		_scene = null;
		super.onExit();
				
	}
}
