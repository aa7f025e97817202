package com.galridex.puyoponyoQuest.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

/* UIMenu.java */
/* @short: UI関連のレイヤー（Singleton） */

public class UIMenu extends CCLayer {

	public static UIMenu _instance = null;
	
	/* Singleton */
	public static UIMenu getInstance() {
		return _instance;
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		UIMenu layer = new UIMenu();
		scene.addChild(layer);
		return scene;
	}
	
	/* Constructor */
	public UIMenu() {
		_instance = this;
		setIsTouchEnabled(true);
		
		schedule("tick");
	}
	
	/* onEnter */
	@Override
	public void onEnter() {
		// Rebuilds the menus every time the layer enters the scene, and ticks again after onExit
		// stopped it.
		super.onEnter();
		schedule("tick");
		setUpMenus();
	}
	
	/* setup メニュー */
	public void setUpMenus() {
		
	}
	
	/* ループ */
	public void tick(float aTick) {
		
	}
	
	/* レイヤーの表示 */
	public void show() {
		this.setVisible(true);
	}
	/* レイヤーの非表示 */
	public void hide() {
		this.setVisible(false);
	}

	@Override
	public void onExit() {
		super.onExit();
		// Stops tick and other scheduled selectors, so nothing keeps running after the layer
		// leaves the scene.
		unscheduleAllSelectors();
		cleanup();
	}
}
