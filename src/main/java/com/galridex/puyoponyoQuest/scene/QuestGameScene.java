/*
 * Runs quest selection as eight UIQuestMenu pages linked in a ring over a shared background.
 * onEnter builds the pages only while the first slot is empty, a state onExit restores by nulling
 * them. It starts the menu music unless Global.CURRENT_BGM is 5, then calls gotoQuestMenu to
 * number the pages and open the one holding the player's next quest. Page turns go through
 * goNextMenu and goPreMenu. gotoGame hides the pages and background before handing the level to
 * PuyoponyoQuest.startQuestGame.
 */
package com.galridex.puyoponyoQuest.scene;

import android.util.Log;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.galridex.ui.UIQuestBackground;
import com.galridex.ui.UIQuestMenu;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class QuestGameScene extends CCLayer {
	
	public static QuestGameScene getInstance() {
		return _instance;
	}

	private static CCScene _scene;
	
	public final static int MAX_NUM_STAGE = 8;

	public static QuestGameScene _instance = null;
	
	public UIQuestMenu[] myQuestMenu = new UIQuestMenu[MAX_NUM_STAGE];
	public UIQuestBackground  myUIRoomSelectBackground;
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		QuestGameScene layer = new QuestGameScene();
		PuyoponyoQuest.getInstance().myQuestGameScene = layer;

		_scene = scene;
		scene.addChild(layer);
		return scene;
	}

	public CCScene getScene() {
		return _scene;
	}

	public QuestGameScene() {
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
		_instance = this;
	}

	public void onEnter() {
		super.onEnter();
		if (myQuestMenu[0] == null) {
			myUIRoomSelectBackground = new UIQuestBackground();
			addChild(myUIRoomSelectBackground, Global.LAYER_UI);
			myUIRoomSelectBackground.hide();

			for (int i = 0; i < MAX_NUM_STAGE; i++) {
				myQuestMenu[i] = new UIQuestMenu();

				addChild(myQuestMenu[i], Global.LAYER_UI);

				myQuestMenu[i].hide();
				
			}
			if(Global.CURRENT_BGM!=5)
				Global.playMainMenuMusic();
			gotoQuestMenu();
			
		}
	}

	
	public void createGame(int questlv)
	{
		
		PuyoponyoQuest.getInstance().startQuestGame(questlv);
		
	}
	
	public void gotoQuestMenu() {
		Log.d("QuestGAmeScene","LoadData");
		// The saved level plus one is the next quest to play, capped at LEVEL_COUNT; with no saved
		// level this gives quest 1.
		int currQuestNo = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_LEVEL", 0)+1;
		if(currQuestNo>Global.LEVEL_COUNT){
			currQuestNo = Global.LEVEL_COUNT;
		}
		Log.d("QuestGAmeScene","End LoadData");
		int pageCount = MAX_NUM_STAGE;
		
		if (myUIRoomSelectBackground != null)
			myUIRoomSelectBackground.show();
		
		for(int i = 0; i < MAX_NUM_STAGE; i++) {
			myQuestMenu[i].setStartQuestNo(0);
		}
		
		if(pageCount == 1){
			myQuestMenu[0].prevMenu = null;
			myQuestMenu[0].nextMenu = null;
			myQuestMenu[0].setStartQuestNo(1);
		} else {
		
			for(int i = 0; i < pageCount; i++) {
				// With p levels per page, page i starts at quest p*i+1, so page 0 holds quests 1
				// to p and page 1 starts at p+1.
				myQuestMenu[i].setStartQuestNo(Global.MENUPAGE_LEVEL_PER_PAGE*i + 1);
				
				if(i <= pageCount-1) {
					
					int prepage = i-1;
					int nextpage = i+1;
					// The ends wrap, so page 0's previous is page 7 and page 7's next is page 0.
					if(prepage < 0) prepage = pageCount-1;
					if(nextpage > pageCount-1) nextpage = 0;
					
					myQuestMenu[i].prevMenu = myQuestMenu[prepage];
					myQuestMenu[i].nextMenu = myQuestMenu[nextpage];
				}
			}
		}
		// Integer division gives the page holding the quest: quest p maps to page 1 and quest p+1
		// to page 2, capped at 8.
		currPage = ((currQuestNo-1) / Global.MENUPAGE_LEVEL_PER_PAGE)+1;
		if(currPage > MAX_NUM_STAGE){
			currPage = MAX_NUM_STAGE;
		}
		gotoRoomSelectPage(currPage);
		myQuestMenu[currPage-1].customShow();
	}

	/**
	 * pageNo is 1-based. Every page is hidden and stops taking touches before the chosen one is
	 * made current, then all pages resume their schedulers and actions.
	 */
	public void gotoRoomSelectPage(int pageNo) {
		for (int i = 0; i < MAX_NUM_STAGE; i++) {
			myQuestMenu[i].hide();
			myQuestMenu[i].setIsTouchEnabled(false);
		}
		myQuestMenu[pageNo - 1].setCurrentMenu();
		for (int i = 0; i < MAX_NUM_STAGE; i++) {
			myQuestMenu[i].resumeSchedulerAndActions();
		}
	}


	/**
	 * This is the 1-based number of the shown page, set by gotoQuestMenu and kept in step by the
	 * page-turn methods.
	 */
	int currPage ;
	/**
	 * A swipe changes the current page without telling this scene, so currPage is first taken from
	 * the page that is current. It wraps from 8 to 1, matching the ring links.
	 */
	public void goNextMenu() {
		int pageCount = MAX_NUM_STAGE;
		// If no page is flagged current, the last stored value is used.
		for (int i = 0; i < MAX_NUM_STAGE; i++) if (myQuestMenu[i].isCurrentMenu) currPage = i + 1;
		myQuestMenu[currPage - 1].gotoNextMenu();
		currPage++;
		if (currPage > pageCount)
			currPage = 1;
	}

	public void goPreMenu() {
		int pageCount = MAX_NUM_STAGE;
		for (int i = 0; i < MAX_NUM_STAGE; i++) if (myQuestMenu[i].isCurrentMenu) currPage = i + 1;
		myQuestMenu[currPage - 1].gotoPrevMenu();
		currPage--;
		if (currPage < 1)
			currPage = pageCount;
	}

	public void gotoGame(int questlv) {
		for (int i = 0; i < MAX_NUM_STAGE; i++) {
			myQuestMenu[i].hide();
		}
		
		myUIRoomSelectBackground.hide();
		createGame(questlv);
	}

	public void gotoCreateGame(int RoomSelectLvl) {
		
		createGame(RoomSelectLvl);
	}

	/**
	 * Removing and dropping the pages makes the next onEnter rebuild them.
	 */
	public void onExit() {
		super.onExit();
		removeAllChildren(true);
		for (int i = 0; i < MAX_NUM_STAGE; i++) {
			myQuestMenu[i] = null;
		}
		
		myUIRoomSelectBackground = null;
		Global.stopMainMenuMusic();
	}

}
