/*
 * Shows a ten-row high-score table for two game modes, read from SharedPreferences, and switches
 * between the modes with tab buttons. onEnter builds the sprites, the menu and the 30 row labels.
 * It then calls loadRankingData to fill four parallel arrays and showNormalRanking to write them
 * into the labels. Both show methods reuse the same Rank, Score and Date labels: they reset every
 * color to white, rewrite the text, and tint yellow any row equal to the latest score held in
 * MainData. The two mode handlers swap which tab sprite and which switch button are visible, so
 * only the button for the mode not on screen can be pressed.
 */
package com.galridex.puyoponyoQuest.scene;

import android.content.SharedPreferences;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.MainData;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class RankingScene extends CCLayer {

	/**
	 * Layout points pass through Util.pos. The row points below give the top row, and each later
	 * row sits RowGap lower, so with RowGap 30 the tenth row (i = 9) is 270 below the first.
	 */
	public CGPoint HomeButtonPos  		= Util.pos(240,100);
	public CGPoint NormalButtonPos 	= Util.pos(140,600);
	public CGPoint TimeAttackButtonPos = Util.pos(340,600);
	public CGPoint RankingBackgroundPos = Util.pos(240,427);
	public CGPoint NormalTabPos 	    = Util.pos(240,427);
	public CGPoint TimeAttackTabPos 	= Util.pos(240,427);
	public CGPoint RankNumberPos       = Util.pos(80,520);
	public CGPoint RankScorePos 	    = Util.pos(240,520);
	public CGPoint RankDatePos 	    = Util.pos(250,520);

	/**
	 * One label per table row, with indexes 0 to 9 matching the preference keys suffixed 0 to 9.
	 * Both modes share these labels and only change their text and color.
	 */
	public CCLabel[] Rank  		= new CCLabel[10];
	public CCLabel[] Score 		= new CCLabel[10];
	public CCLabel[] Date  		= new CCLabel[10];
	public int RowGap = 30;
	public CCSprite Background;
	public CCSprite RankingBackground;
	public CCSprite NormalTab;
	public CCSprite TimeAttackTab;
	public CCMenuItemImage ButtonHome;
	public CCMenuItemImage ButtonNormal;
	public CCMenuItemImage ButtonTimeAttack;
	public CCMenu RankingMenu;

	/**
	 * Parallel arrays filled by loadRankingData. Index i is shown as rank i + 1, so the stored
	 * order is the displayed order and nothing is sorted here.
	 */
	public int[]     NormalModeHits  = new int[10];
	public float[]   TimeAttackTimes = new float[10];
	public String[]  NormalModeDateTime = new String[10];
	public String[]  TimeAttackModeDateTime = new String[10];

	/**
	 * Set by the constructor to the most recently built layer and never cleared in this class.
	 */
	public static RankingScene _instance = null;
	public  static RankingScene getInstance()	{
	return _instance;
	}
	
	public RankingScene() {
		Util.setScaleNode(this);
		_instance = this;
	}
	
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		RankingScene layer = new RankingScene();
		scene.addChild(layer);
		return scene;
	}
	
	@Override
	public void onEnter() {
		PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(false);
		PuyoponyoQuest.getInstance().adsManager.setCanShowIconAds(false);
		super.onEnter();
		Background = CCSprite.sprite("bg_game.png");
		Background.setPosition(Util.pos(240, 427));
		addChild(Background, Global.BG_LAYER);
		
		RankingBackground = CCSprite.sprite("bg_ranking.png");
		// The panel, both tabs and both mode buttons use the same 1.4 scale, and the panel and
		// tabs share one center point.
		RankingBackground.setScale(1.4f);
		RankingBackground.setPosition(RankingBackgroundPos);
		addChild(RankingBackground, 10);
		
		if (MainData.UseJapan) {
			NormalTab      = CCSprite.sprite("tab_ranking_normal.png");
			TimeAttackTab  = CCSprite.sprite("tab_ranking_attack.png");
			ButtonNormal   = CCMenuItemImage.item("btn_ranking_normal_off.png",   "btn_ranking_normal_on.png", this, "ButtonNormalClicked");
			ButtonTimeAttack = CCMenuItemImage.item("btn_ranking_attack_off.png", "btn_ranking_attack_on.png", this, "ButtonTimeAttackClicked");
		}		else		{
			NormalTab      = CCSprite.sprite("tab_ranking_normal_en.png");
			TimeAttackTab  = CCSprite.sprite("tab_ranking_attack_en.png");
			ButtonNormal   = CCMenuItemImage.item("btn_ranking_normal_en_off.png",   "btn_ranking_normal_en_on.png", this, "ButtonNormalClicked");
			ButtonTimeAttack = CCMenuItemImage.item("btn_ranking_attack_en_off.png", "btn_ranking_attack_en_on.png", this, "ButtonTimeAttackClicked");
		}

		NormalTab.setScale(1.4f);
		TimeAttackTab.setScale(1.4f);
		ButtonNormal.setScale(1.4f);
		ButtonTimeAttack.setScale(1.4f);
		
		NormalTab.setPosition(NormalTabPos);
		addChild(NormalTab, Global.OBJ_LAYER);

		TimeAttackTab.setPosition(TimeAttackTabPos);
		addChild(TimeAttackTab, Global.OBJ_LAYER);
		
		ButtonHome         = CCMenuItemImage.item("btn_home_off.png", "btn_home_on.png", this, "ButtonHomeClicked");
		ButtonHome.setPosition(HomeButtonPos);

		ButtonNormal.setPosition(NormalButtonPos);
		ButtonTimeAttack.setPosition(TimeAttackButtonPos);

		// The menu at z 1000 sits above the panel (z 10) and the tabs. Its position is zeroed so
		// item positions act as layer coordinates.
		RankingMenu = CCMenu.menu(ButtonHome, ButtonNormal, ButtonTimeAttack);
		addChild(RankingMenu, 1000);
		RankingMenu.setPosition(0, 0);
		// Starts in normal mode: the normal tab shows and only the time-attack switch button is
		// visible, matching the showNormalRanking call at the end.
		ButtonNormal.setVisible(false);
		TimeAttackTab.setVisible(false);
		
		for (int i = 0; i <= 9; i++)
		{
			Rank[i] = CCLabel.makeLabel(" ", "DroidSans", 30);
			// Rank and date labels anchor at their left edge, while scores anchor at their right
			// edge at x 240. Scores of any width therefore end at the same column, and dates start
			// 10 units to the right at 250.
			Rank[i].setAnchorPoint(0, 0.5f);
			Rank[i].setPosition(RankNumberPos.x, RankNumberPos.y - RowGap * i);
			addChild(Rank[i], 1000);

			Score[i] = CCLabel.makeLabel(" ", "DroidSans", 30);
			Score[i].setAnchorPoint(1, 0.5f);
			Score[i].setPosition(RankScorePos.x, RankScorePos.y - RowGap * i);
			addChild(Score[i], 1000);
			
			Date[i] = CCLabel.makeLabel(" ", "DroidfSans", 30);
			Date[i].setAnchorPoint(0, 0.5f);
			Date[i].setPosition(RankDatePos.x, RankDatePos.y - RowGap * i);
			addChild(Date[i], 1000);
		}

		// Loading must come first, because the show methods only read the arrays.
		loadRankingData();
		showNormalRanking();
	}
	
	public void loadRankingData()
	{
		SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preference", 0);
		for (int i = 0; i <= 9; i++)
		{
			// Missing keys fall back to 0 and the placeholder date, so an empty table shows rows
			// of 0Hits or 0:00.
			NormalModeHits[i] = sharedpref.getInt(String.format("HISCOREHIT%d", i), 0);
			NormalModeDateTime[i] = sharedpref.getString(String.format("DATETIMEHIT%d", i), "0000/00/00");
			TimeAttackTimes[i] = sharedpref.getFloat(String.format("HISCORETIME%d", i), 0);
			TimeAttackModeDateTime[i] = sharedpref.getString(String.format("DATETIMETIME%d", i), "0000/00/00");
		}
	}
	
	public void showNormalRanking()
	{
		// Colors are reset first; otherwise highlights from the other mode or an earlier call
		// would stay on rows that no longer match.
		for (int i = 0; i<= 9; i++)
		{
			Rank[i].setColor(ccColor3B.ccWHITE);
			Score[i].setColor(ccColor3B.ccWHITE);
			Date[i].setColor(ccColor3B.ccWHITE);
		}
		
		for (int i = 0; i <= 9; i++)
		{
			Rank[i].setString(String.format("%d", i + 1));
			Score[i].setString(String.format("%dHits", NormalModeHits[i]));
			Date[i].setString(NormalModeDateTime[i]);
		}

		// A zero score is skipped because unset rows default to 0 and would all match. Every row
		// equal to the score is tinted, so tied entries are all highlighted.
		if (MainData.KnockScore != 0) {
			for (int i = 0; i <= 9; i++)
			{
				if (MainData.KnockScore == NormalModeHits[i]) {
					Rank[i].setColor(ccColor3B.ccYELLOW);
					Score[i].setColor(ccColor3B.ccYELLOW);
					Date[i].setColor(ccColor3B.ccYELLOW);
				}
			}
		}
	}
	
	public void showTimeAttackRanking()
	{
		for (int i = 0; i<= 9; i++)
		{
			Rank[i].setColor(ccColor3B.ccWHITE);
			Score[i].setColor(ccColor3B.ccWHITE);
			Date[i].setColor(ccColor3B.ccWHITE);
		}
		
		for (int i = 0; i <= 9; i++)
		{
			Rank[i].setString(String.format("%d", i+1));
			// Splits the time into whole seconds and hundredths, truncating both: 12.345 gives
			// Second 12 and SubSecond 34, shown as 12:34.
			int Second    = (int)(TimeAttackTimes[i] % 1000.0f);
			int SubSecond = (int)((TimeAttackTimes[i]-Second) * 100.0f);
			Score[i].setString(String.format("%d:%02d", Second, SubSecond));
			Date[i].setString(TimeAttackModeDateTime[i]);
		}

		if (MainData.TimeScore != 0) {
			for (int i = 0; i <= 9; i++)
			{
				// This is an exact float comparison, so a row is tinted only when its stored value
				// equals MainData.TimeScore exactly.
				if (MainData.TimeScore == TimeAttackTimes[i]) {
					Rank[i].setColor(ccColor3B.ccYELLOW);
					Score[i].setColor(ccColor3B.ccYELLOW);
					Date[i].setColor(ccColor3B.ccYELLOW);
				}
			}
		}
	}

	public void ButtonHomeClicked(Object Sender)
	{
		CCTransitionScene trans = CCFadeTransition.transition(0.5f, TitleScene.scene());
		CCDirector.sharedDirector().replaceScene(trans);
	}
	
	public void ButtonNormalClicked(Object Sender)
	{
		Global.playEffButton();
		// Swaps visibility, so the pressed button hides and the other mode's button appears in the
		// same menu spot.
		ButtonNormal.setVisible(false);
		ButtonTimeAttack.setVisible(true);
		NormalTab.setVisible(true);
		TimeAttackTab.setVisible(false);
		showNormalRanking();
	}
	
	public void ButtonTimeAttackClicked(Object Sender)
	{
		Global.playEffButton();
		ButtonNormal.setVisible(true);
		ButtonTimeAttack.setVisible(false);
		NormalTab.setVisible(false);
		TimeAttackTab.setVisible(true);
		showTimeAttackRanking();
	}

}
