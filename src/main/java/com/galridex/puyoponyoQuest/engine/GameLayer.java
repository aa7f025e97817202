/*
 * Cocos2d layer that records itself in a static field when built, takes touches and schedules a
 * per-frame tick. pause and resume stop and restart its scheduler and actions, and myPauseFlag
 * tracks which was called last.
 */
package com.galridex.puyoponyoQuest.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class GameLayer extends CCLayer {

	public static GameLayer _instance = null;
	
	public Boolean myPauseFlag; /* ポーズフラグ */

	/* Singleton */
	public static GameLayer getInstance() {
		// Null until a GameLayer is built; afterwards it holds the most recently built one.
		return _instance;
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		GameLayer layer = new GameLayer();
		scene.addChild(layer);
		return scene;
	}

	/* Constructor */
	public GameLayer() {
		_instance = this;
		setIsTouchEnabled(true);
		
		// The selector is found by name, so tick must keep the signature tick(float).
		schedule("tick");
	}

	/* onEnter */
	@Override
	public void onEnter() {
		super.onEnter();
		// Every entry into a scene resets the flag to not paused.
		myPauseFlag = false; /* ポーズフラグ初期化 */
	}

	/* ポーズ項目を制御する */
	public void resume() {
		resumeSchedulerAndActions();
		myPauseFlag = false;
	}
	public void pause() {
		pauseSchedulerAndActions();
		myPauseFlag = true;
	}

	/* レイヤーの表示 */
	public void show() {
		this.setVisible(true);
		
	}
	/* レイヤーの非表示 */
	public void hide() {
		this.setVisible(false);
	}
	
	/* ループ */
	public void tick(float aTick) {
		
	}
	
}
