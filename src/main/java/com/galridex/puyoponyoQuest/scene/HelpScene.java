/*
 * Shows the help screen. onEnter turns off banner and icon ads, then layers a background and title
 * at z 2000, the help text image above them at 2001 and a one-button home menu on top at 2100. The
 * help text uses the English texture when MainData.UseJapan is false and the Japanese one
 * otherwise. The home button plays the button effect, fades to the title scene over half a second
 * and turns house ads back on.
 */
package com.galridex.puyoponyoQuest.scene;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.MainData;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;

import java.util.Locale;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;

public class HelpScene extends CCLayer{
	public static HelpScene getInstance(){ return _instance;}
	public static HelpScene _instance = null;
	private final static String PATH = "5.helpSence/";
	private final static String GAME_PATH = "3.game/";
	private CCMenuItemImage myHomeBtn;
	private CCSprite myBG;
	private CCSprite myHelpTilte;
	private CCSprite myText;
	
	private static final float LOGO_X = 320;
	private static final float HOME_X = 200,HOME_Y = 174;
	private static final float HELP_TEXT_X = 20;
	
	public CGPoint HelpPos = Util.pos(240,447);
	public CGPoint HomeButtonPos = Util.pos(240,130);
	public  CCSprite HelpSprite;
	public static CCScene scene(){
		CCScene scene = CCScene.node();
		HelpScene mHelpScene = new HelpScene();
		scene.addChild(mHelpScene);
		return scene;
	}
	public HelpScene(){
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
		_instance = this;
	}
	
	public void onEnter(){
		PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(false);
		PuyoponyoQuest.getInstance().adsManager.setCanShowIconAds(false);
		
		super.onEnter();
		myBG = CCSprite.sprite(PATH+"bg_help-hd.png");
		// y is half the sprite's content height, so the image's lower edge sits at zero in the
		// base layout that Util.pos takes.
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth/2,myBG.getContentSize().height/2));			
		
		addChild(myBG,2000);
		
		myHelpTilte = CCSprite.sprite(PATH+"ttl_help-hd.png");
		myHelpTilte.setPosition(Util.pos(LOGO_X,830));
		addChild(myHelpTilte,2000);
		
		myText = CCSprite.sprite(PATH+"obj_helptext-hd.png");
		myText.setPosition(Util.pos(320,500));
		addChild(myText,2001);
		
		String strLang = Locale.getDefault().getDisplayLanguage();
		if(MainData.UseJapan==false){
			myText.setTexture(CCSprite.sprite(PATH+"obj_helptext_en-hd.png").getTexture());
		}
		else{
			myText.setTexture(CCSprite.sprite(PATH+"obj_helptext-hd.png").getTexture());
		}
		
		CCMenuItemImage HomeButton = CCMenuItemImage.item(GAME_PATH+"btn_home_off-hd.png", GAME_PATH+"btn_home_on-hd.png", this, "HomeButtonClicked");
		HomeButton.setPosition(Util.pos(HOME_X,HOME_Y));		
		CCMenu HelpMenu = CCMenu.menu(HomeButton);
		addChild(HelpMenu,2100);
		HelpMenu.setPosition(0,0);
		
	}
	

	


	
	/**
	 * Moves the title to (x, y) and the background to a point below it. y drops by 20 and then by
	 * half of height, so y 600 with height 200 places the background centre at 480. textStr and
	 * arrowFlag are not read.
	 */
	public void setHelp(String textStr,int height,int x,int y,boolean arrowFlag){
		
		myHelpTilte.setPosition(Util.pos(x, y));
		y-=20;
		y-=height/2;
		
		myBG.setPosition(Util.pos(320, y));
		
	}
	
	
	public void HomeButtonClicked(Object Sender){
		Global.playEff(Global.EFF_BUTTON);
		CCTransitionScene trans = CCFadeTransition.transition(0.5f,TitleScene.scene());				
		CCDirector.sharedDirector().replaceScene(trans);
		PuyoponyoQuest.getInstance().adsManager.setCanShowHouseAds(true); 
		
		
	}
	
	
	
	
}
