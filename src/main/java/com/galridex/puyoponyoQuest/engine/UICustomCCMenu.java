/*
 * CCMenu that registers for targeted touches at priority -128 and passes false for swallowing, so
 * other handlers still receive each touch.
 */
package com.galridex.puyoponyoQuest.engine;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;

public class UICustomCCMenu extends CCMenu {

	/* Constructor*/
	public UICustomCCMenu() {
		super();
	}

	/* タッチ受付の登録（優先度 -128、タッチを吸収しない） */
	@Override
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(
				this,
				-128,
				false);
    }
}
