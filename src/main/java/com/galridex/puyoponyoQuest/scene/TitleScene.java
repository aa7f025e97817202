/*
 * Builds and runs the title screen: a looping animated background, a logo, and a menu whose
 * buttons start the quest, open help, the leaderboard, a store page or a share sheet, and toggle
 * sound. onEnter does the full build only while MAINMENU is null; later entries only reapply ad
 * settings. Sound state lives in MainData and is saved as KEY_SOUND, where 1 means off; the build
 * reads it to pick which of two overlaid sound buttons shows. Icon ads are switched on by setAds
 * half a second after entry, and onExit brings banner ads back and hides the icon view.
 */
package com.galridex.puyoponyoQuest.scene;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.MainData;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.Util;
import com.rankplat.MyRankplat;

import java.util.ArrayList;
import java.util.Locale;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;

public class TitleScene extends CCLayer {
	private        CCSprite myLogo;
	private        CCSprite myBG;
	private        CCSprite myAnimateBG;
	private		   CCMenuItemImage myStartButton;
	/**
	 * Also serves as the built-once flag for onEnter: non-null means the title UI already exists.
	 */
	public         CCMenu MAINMENU;

	private        CCMenuItemImage NoAdsButton;
	private        CCMenuItemImage SoundOnButton	;
	private        CCMenuItemImage SoundOffButton	;
	private        CCMenuItemImage TwitterButton	;
	private        CCMenuItemImage HelpButton	;
	private        CCMenuItemImage MoreAppsButton ;
	private        CCMenuItemImage ResultButton	;

	/**
	 * Set by the constructor and cleared by the start, help and select-room handlers after they
	 * leave, so getInstance returns null once the title is gone.
	 */
	public static TitleScene _instance  = null;
	public  static TitleScene getInstance() {
		return _instance;	}

	/**
	 * Reassigned each time scene() builds a new title.
	 */
	public  static CCScene _scene = null;
	public static CCScene getScene() {
		return _scene;
	}


	public TitleScene() {
		Util.setScaleNode(this);
		Util.setBottomAlignNode(this);
		_instance = this;
	}
	
	public void show() {
	}

	public static CCScene scene() {
		_scene = CCScene.node();
		TitleScene layer = new TitleScene();
		_scene.addChild(layer);

		if (PuyoponyoQuest.getInstance().adsManager!=null)
		{
			PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(false);
		}
		
		// Resets the current game mode to 0 whenever a fresh title is built; onStartButton later
		// sets it to the quest mode.
		PuyoponyoQuest.getInstance().myCurrGameMode = 0;
		return _scene;
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Re-entry path: the UI from the first build is kept, so only ad gravity, the no-ads
		// button and the delayed ad setup are redone.
		if (MAINMENU != null) {
			PuyoponyoQuest.getInstance().adsManager.setGravity(Gravity.BOTTOM);
			if (PuyoponyoQuest.getInstance().adsManager.noAdsFlag) 
				this.hideAds();

			this.runAction(CCSequence.actions(CCDelayTime.action(0.5f),
					CCCallFunc.action(this, "setAds")));
		} else {
			// KEY_SOUND reads as 0 (sound on) when it was never saved; onSoundButton writes 1 when
			// muting and 0 when unmuting.
			int soundFlag = PuyoponyoQuest.getInstance().mDataManager.getData("KEY_SOUND", 0);
			if (soundFlag == 1)
				MainData.setSoundOff();
			else
				MainData.setSoundOn();

			if (Global.CURRENT_BGM != 5) {
				Global.playMainMenuMusic();
			}
			setupBG();

			if (MainData.UseJapan)
			     myLogo = CCSprite.sprite("2.home/obj_logo_ja-hd.png");
			else {
				 myLogo = CCSprite.sprite("2.home/obj_logo_en-hd.png");
			}
			myLogo.setPosition(Util.pos(320, 830));
			addChild(myLogo, 2001);

			myStartButton    = CCMenuItemImage.item("2.home/btn_start_off-hd.png",      "2.home/btn_start_on-hd.png", this, "onStartButton");
			myStartButton.setPosition(Util.pos(320, 640));
			
			if (MainData.UseJapan) {
   			    NoAdsButton      = CCMenuItemImage.item("2.home/btn_removead_off_ja-hd.png",       "2.home/btn_removead_off_ja-hd.png",  this, "onNoAdsButton");
			} else {
  			    NoAdsButton      = CCMenuItemImage.item("2.home/btn_removead_off_en-hd.png",       "2.home/btn_removead_on_en-hd.png",   this, "onNoAdsButton");
			}
			NoAdsButton.setPosition(Util.pos(490, 140));
            NoAdsButton.setIsEnabled(false);
            
			// Both sound buttons sit at the same point and call onSoundButton. Only one is left
			// visible below, so together they act as a single toggle.
			SoundOnButton    = CCMenuItemImage.item("2.home/btn_sound_off-hd.png",       "2.home/btn_sound_on-hd.png",   this, "onSoundButton");
			SoundOnButton.setPosition(Util.pos(580, 640));
			SoundOffButton   = CCMenuItemImage.item("2.home/btn_mute_off-hd.png",        "2.home/btn_mute_on-hd.png",    this, "onSoundButton");
			SoundOffButton.setPosition(Util.pos(580, 640));

			MoreAppsButton   = CCMenuItemImage.item("2.home/btn_more_off-hd.png",        "2.home/btn_more_on-hd.png",    this, "onMoreAppsButton");
			MoreAppsButton.setPosition(Util.pos(198, 356));

			TwitterButton    = CCMenuItemImage.item("2.home/btn_share_off-hd.png",       "2.home/btn_share_on-hd.png",   this, "onTwitterButton");
            TwitterButton.setPosition(Util.pos(580, 540));

			ResultButton     = CCMenuItemImage.item("2.home/btn_result_off-hd.png",      "2.home/btn_result_on-hd.png",  this, "onResultButton");
			ResultButton.setPosition(Util.pos(150, 430));

			HelpButton       = CCMenuItemImage.item("2.home/btn_help_off-hd.png",        "2.home/btn_help_on-hd.png",    this, "onHelpButton");
			HelpButton.setPosition(Util.pos(124, 504));

            MAINMENU = CCMenu.menu(myStartButton, SoundOnButton, SoundOffButton, MoreAppsButton,  TwitterButton, HelpButton , ResultButton);

			addChild(MAINMENU, 2001);
			MAINMENU.setPosition(0, 0);
			// A soundFlag of 0 leaves the sound-on button showing; any other value shows the mute
			// button.
			if (soundFlag == 0) {
				SoundOffButton.setVisible(false);
			} else {
				SoundOnButton.setVisible(false);
			}
			
			PuyoponyoQuest.getInstance().adsManager.setGravity(Gravity.BOTTOM);
			PuyoponyoQuest.getInstance().restoreProcs();
			if (PuyoponyoQuest.getInstance().adsManager.noAdsFlag) 
				this.hideAds();

			// Touches are enabled only after MAINMENU exists, which ccTouchesEnded relies on.
			this.setIsTouchEnabled(true);
			if (PuyoponyoQuest.getInstance().adsManager!=null)
			{
			   PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(false);
			}
			// Deferred by 0.5 s, the same length as the fade transitions into and out of this
			// scene. A CCSequence calls setAds by name when the delay ends.
			this.runAction(CCSequence.actions(CCDelayTime.action(0.5f),
					CCCallFunc.action(this, "setAds")));
		}
	}

	/**
	 * Runs from the delayed action: it turns on icon ads and the icon web view while keeping
	 * banners off. onExit reverses the last two.
	 */
	public void setAds() {
		PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(false);
		PuyoponyoQuest.getInstance().adsManager.setCanShowIconAds(true);
		PuyoponyoQuest.getInstance().webViewIcon.show();
	}

	/**
	 * Undoes setAds on the way out, so banners return and the icon view is hidden for whichever
	 * scene comes next.
	 */
	public void onExit() {
		super.onExit();
		PuyoponyoQuest.getInstance().adsManager.setCanShowBannerAds(true);
		PuyoponyoQuest.getInstance().webViewIcon.hide();
	}

	// アニメ設定
	public void setupBG() {
		// Both layers are centered on the base image width, and using half the content height as
		// the center puts their bottom edge at y 0. The animated layer is drawn one z above the
		// static one.
		String animatePath = "2.home/BG Animation/";
		myBG = CCSprite.sprite(animatePath + "bg_main01bg.png");
		myBG.setPosition(Util.pos(Util.g_fBaseImageWidth / 2.0f,
				myBG.getContentSize().height / 2.0f));
		addChild(myBG, 2000);
		myAnimateBG = CCSprite.sprite(animatePath + "bg_main01.png");
		myAnimateBG.setPosition(Util.pos(Util.g_fBaseImageWidth / 2.0f,
				myAnimateBG.getContentSize().height / 2.0f));
		addChild(myAnimateBG, 2001);
		runBgAnimation();
	}

	public void resume() {
		this.schedule("tick");
		show();
		Global.resumeGameMusic();
	}

	public void pause() {
		Global.pauseMusic();
	}

	// 背景アニメーション（15コマをループ再生）
	private void runBgAnimation() {
		// Builds 15 frames from files with two-digit numbers: i = 7 loads bg_main07.png and i = 12
		// loads bg_main12.png. Each frame reuses the texture and rect of a throwaway sprite.
		ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
		CCSprite enemyFile;
		CCSpriteFrame frame;
		String animatePath = "2.home/BG Animation/";

		for (int i = 1; i <= 15; i++) {
			if (i < 10) {
				enemyFile = CCSprite.sprite(animatePath + "bg_main0" + i
						+ ".png");
			} else {
				enemyFile = CCSprite.sprite(animatePath + "bg_main" + i
						+ ".png");
			}
			frame = CCSpriteFrame.frame(enemyFile.getTexture(),
					enemyFile.getTextureRect(),CGPoint.ccp(0,0));
			readyFrames.add(frame);
		}
		// At 0.15 s per frame, one cycle lasts 2.25 s.
		CCAnimation animateReady = CCAnimation.animation("bgAni", 0.15f,
				readyFrames);
		CCAnimate sleepAction = CCAnimate.action(animateReady);
		CCRepeatForever repeat = CCRepeatForever.action(sleepAction);
		// Needs myAnimateBG, so this must run after setupBG creates it.
		myAnimateBG.runAction(repeat);
	}

	// ボタン系の設定
	public void onStartButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
        PuyoponyoQuest.getInstance().adsManager.setCanShowIconAds(false);
		// Children are removed before the scene is replaced.
		removeAllChildren(true);
		// With the cheat flag set, KEY_LEVEL is saved before QuestGameScene.scene() is called
		// below.
		if (PuyoponyoQuest.getInstance().isCheat) {
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_LEVEL", Global.LEVEL_COUNT);
		}
		CCTransitionScene trans = CCFadeTransition.transition(0.5f,
				QuestGameScene.scene());
		CCDirector.sharedDirector().replaceScene(trans);
		PuyoponyoQuest.getInstance().myCurrGameMode = Global.GAME_MODE_QUEST;
		// Cleared after the replace, so getInstance() returns null while the quest runs.
		_instance = null;
	}

	public void onResultButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		// Hands the activity to MyRankplat, which shows the leaderboard.
		MyRankplat.getInstance().showLeaderboard(PuyoponyoQuest.getInstance());
	}
	
	public void onHelpButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
        PuyoponyoQuest.getInstance().adsManager.setCanShowIconAds(false);
		CCTransitionScene trans = CCFadeTransition.transition(0.5f,
				HelpScene.scene());
		CCDirector.sharedDirector().replaceScene(trans);
		_instance = null;
	}

	public void onContinueButton(Object Sender) {
	}

	public void onSelectRoomButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		_instance = null;
	}

	public void onSoundOnButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		MainData.setSoundOff();
		PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 1);
		SoundOnButton.setVisible(false);
		SoundOffButton.setVisible(true);
	}

	/**
	 * Toggles on the live MainData flag. Muting sets the flag and silences sound without a click.
	 * Unmuting plays the click after setSoundOn, saves 0, then unmutes and restarts the menu
	 * music.
	 */
	public void onSoundButton(Object Sender) {
		if (MainData.getFlagSound()) {
			// サウンドOFFへ
			MainData.setSoundOff();
			SoundOnButton.setVisible(false);
			SoundOffButton.setVisible(true);
            Global.muteSound();
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 1);
		} else {
			// サウンドONへ
			MainData.setSoundOn();
			Global.playEff(Global.EFF_BUTTON);
			SoundOnButton.setVisible(true);
			SoundOffButton.setVisible(false);
			PuyoponyoQuest.getInstance().mDataManager.saveData("KEY_SOUND", 0);
			Global.unMuteSound();
			Global.playMainMenuMusic();
		}
	}
	public void onMoreAppsButton(Object Sender){
		Global.playEff(Global.EFF_BUTTON);
		String url;
		// Locale strings such as ja_JP select the Japanese page; every other locale gets the
		// English one.
		if(Locale.getDefault().toString().startsWith("ja")){
		url = "http://moreapps.example/app/apps.php?os=android&l=ja&pn=com.galridex.puyoponyoQuest";
		}
		else{
			url = "http://moreapps.example/app/apps.php?os=android&l=en&pn=com.galridex.puyoponyoQuest";
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		PuyoponyoQuest.getInstance().startActivity(i);
	}
	public void onTwitterButton(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		// Posted to the Android UI thread, so the share chooser is started there rather than on
		// the thread that delivered the menu callback.
		PuyoponyoQuest.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String desc="";
				if(Locale.getDefault().toString().startsWith("ja")){
				desc = "『ぷよぽにょクエスト』おススメのパズルアプリです！https://play.google.com/store/apps/details?id=com.galridex.puyoponyoQuest";
				}
				else desc="Let's play『Puyo Ponyo Quest』！https://play.google.com/store/apps/details?id=com.galridex.puyoponyoQuest";

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, desc);
				// The chooser lets the user pick which app receives the plain-text message.
				PuyoponyoQuest.getInstance().startActivity(Intent.createChooser(share, "Share This App"));
			}
		});
	}
	public void onNoAdsButton(Object Sender) {
        Global.playEff(Global.EFF_BUTTON);
        MyRankplat.getInstance().setScore(0, 123);
        MyRankplat.getInstance().sendScore(123L, 1L);
	}

	public void hideAds() {
		NoAdsButton.setVisible(false);
	}

	/**
	 * Every finished touch re-enables menu touches, so disabling MAINMENU input lasts only until
	 * the next touch ends.
	 */
	public boolean ccTouchesEnded(MotionEvent event)
	{
		MAINMENU.setIsTouchEnabled(true);
		return super.ccTouchesEnded(event);
	}

}
