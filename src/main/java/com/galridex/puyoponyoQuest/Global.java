/*
 * Holds the game's shared constants (draw layers, gem type numbers, timings, board size, menu
 * paging) and a static sound layer built on one SoundPool for effects and one MediaPlayer for
 * looping background music. loadSound must run first: it stores the context the music methods need
 * and creates the pool that playEff and playCombineSound use. Every play method checks
 * MainData.getFlagSound, so nothing sounds while that flag is false. Starting a track stops and
 * releases the current player before creating the next, and CURRENT_BGM records which track was
 * loaded.
 */
package com.galridex.puyoponyoQuest;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.cocos2d.sound.SoundEngine;

public class Global {

	// layer
	public static final int OBJ_LAYER = 100;
	public static final int BG_LAYER = 0;
	public static final int LAYER_BOARD_BG = 0;
	public static final int LAYER_BOARD = 1;
	public static final int LAYER_GEM = 2;
	public static final int LAYER_UI = 2000;
	public static final int LAYER_SELECT = 10;

	// game level constants
	public static final int LEVEL_COUNT = 160;
	public static final float LEVEL_GAME_TIME_RATIO = 0.10f;
	// 美國練功關的比例
	public static final float LEVEL_GAME_TIME_RATIO2 = 0.10f;

	public static final int MOVE_INIT_SPEED = 200;
	public static final int MOVE_ACC = 6000;

	public static final int COMBINE_TIME_BONUS = 1000;
	public static final int MIN_COMBINE_TIME_BONUS = 300;
	public static final float QUEST_CLEAR_TIME_BONUS = 0.40f;

	// 基本寶石的編號
	public static final int TYPE_GEM_1 = 1;
	public static final int TYPE_GEM_2 = 2;
	public static final int TYPE_GEM_3 = 3;
	public static final int TYPE_GEM_4 = 4;
	public static final int TYPE_GEM_5 = 5;
	public static final int TYPE_GEM_6 = 6;
	public static final int TYPE_GEM_7 = 7;
	public static final int TYPE_GEM_8 = 8;

	// 王冠的編號從31開始
	public static final int TYPE_GEM_KING_1 = 31;
	public static final int TYPE_GEM_KING_2 = 32;
	public static final int TYPE_GEM_KING_7 = 37;
	
		
	
	// special objects
	public static final int TYPE_BOARD = 9;
	public static final int TYPE_HEART = 10;
	public static final int TYPE_BOARD_BG = 10;
	public static final int TYPE_BOARD_EMPTY = 11;
	public static final int TYPE_APPLE = 11;
	public static final int TYPE_VERTICAL = 12;
	public static final int TYPE_BOARD2 = 12;
	public static final int TYPE_BOARD_BLOCK = 13;
	public static final int TYPE_SAME_COLOR = 13;
	public static final int TYPE_BOARD_BLOCK_V = 14;
	public static final int TYPE_BOARD_BLOCK_H = 15;
	public static final int TYPE_BOARD_BLOCK_ADV = 16;

	public static final int TYPE_SELECT = 20;
	

	public static final int MAX_GEM_TYPE_COUNT = 8; // 最大寶石種類數
	public static final int INIT_JEWEL_TYPE_COUNT = 5; // 起始的寶石種類數
	public static final int SPECIAL_GEM_COUNT = 4; // 特殊的寶石種類數
	public static final int SPECIAL_GEM_TYPE_START = 10; // 開始出現特殊寶石的階段
	public static final int SPECIAL_GEM_GENERATE_COUNT = 64; // 每幾個寶石會出現一個特殊寶石

	public static final int GEM_OBJECT_WIDTH = 80;
	public static final int GEM_OBJECT_HEIGHT = 80;

	public static final int GAME_BOARD_WIDTH = 8;
	public static final int GAME_BOARD_HEIGHT = 8;
	public static final int GAME_TIME = 30000; // 30 sec
	public static final int LEVEL_UP_GAME_TIME = 60000; //60 sec
	public static final float SHORT_CLICK_TIME = 0.5f;

	public static final int SWAP_ACC = 2000;
	public static final int SWAP_SPEED_MAX = 100;

	
 
	public static int QUEST_GAME_TIME = 120000;

	public static int QUEST_MODE_GEM_COUNT = 4;  // Quest模式下，起始與最終的寶石種類數

	public static int STAR_SCORE = 20000; // 評等任務分數
	/**
	 * LEVEL_UP_GAME_TIME times 1, so 60000.0f, in the same millisecond unit as GAME_TIME.
	 */
	public static float STAR_TIME = (float) (LEVEL_UP_GAME_TIME * 1); // 評等任務時間
	
	
	public static int COMBINE_SCORE_BONUS = 10; // 連機分數增加
		
	public static int GAME_MODE_CLASSIC = 1;
    public static int GAME_MODE_QUEST = 2;
 
	
	//-- 新的版本包含兩個遊戲模式，經典模式(classic) 與 練功模式(quest)
	public static final String KEY_HELP_QUEST = "helpquest";
	public static final String KEY_QUEST_COUNT = "questcount";
	
	//-- 選單分頁 Start --
	public static final int MENUPAGE_LEVEL_PER_PAGE = 20;
	public static final float MENUPAGE_MOVE_DURATION = 0.2f;
	public static final int MENUPAGE_SCROLL_SPEED_MIN = 200;
	public static final int MENUPAGE_SCROLL_SPEED_MAX = 1400;
	public static final int MENUPAGE_TOTAL_PAGE = 2;
	//-- 選單分頁 End --
	
	//-- 進入下一級Menu需等待的時間 Start --
	public static int LEVEL_CLEAR_MENU_DURATION = 1;
	//-- 進入下一級Menu需等待的時間 End --

	//-- 子活佈的動作中，消除與交換的時間 Start --
	public static final float DISAPPEAR_DURATION = 0.15f;
	public static final float BOARD_FADE_IN_DURATION = 0.3f;
	//-- 子活佈的動作中，消除與交換的時間 End --


	//-- FIll Board狀態與Delay時間設定 Start --
	public static final int BOARD_CLEARING = 1;
	public static final int BOARD_CLEAR = 2;
	
	public static final float NO_MORE_FILL_GEM_DELAY_TIME = 1.3f;
	//-- FIll Board狀態與Delay時間設定 End --


	//-- No more text fade時間設定 Start --
	public static final float NO_MORE_TEXT_FADE_TIME = 0.5f;
	//-- No more text fade時間設定 End --
	
	
	//-- Level Up 動畫相關 Start --
	public static final int LEVEL_UP_FILL_GEM_DELAY_TIME = 2;	// 在落彈子之前這面要等幾個frames
	public static final float LEVEL_UP_TEXT_FADE_TIME = 0.5f;	
	
	public static final float LEVEL_UP_WAIT_TIME = 1.0f;			// level up動畫出現後要等待幾秒鐘
	//-- Level Up 動畫相關 End --
	
	
	private static int streamVolume;

	/**
	 * The single shared background player; each play*Music method replaces it, and pause, resume,
	 * mute and DestroyBGM act on whichever track it holds.
	 */
	public static MediaPlayer PPQ_HOMEBGM = null;
	/**
	 * 0 after loadSound, 1 to 3 for the in-game tracks, 4 for game over and 5 for the main menu.
	 */
	public static int CURRENT_BGM = 0;

	//effect
	public static int EFF_BUTTON;
	public static int EFF_EXCHANGE;
	public static int EFF_COMBINE;
	public static int EFF_APPLE;
	public static int EFF_HEART;
	
	private static SoundPool m_soundPool;
	/**
	 * Stream id of the latest combine effect, kept so playCombineSound can cut it off before the
	 * next one; it starts at 0.
	 */
	private static int combineStream;
	
	//Main Activity
	private static Context mainActivity;
	
	
	public static void loadSound(Context context)
	{
		mainActivity = context;
		// Up to 7 effects can play at once on the music stream; the last argument is the
		// sample-rate quality, 0 here.
		m_soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);


		//取得資源
		EFF_BUTTON  = m_soundPool.load(context,R.raw.ppq_button, 1); 
		EFF_EXCHANGE  = m_soundPool.load(context,R.raw.ppq_exchange, 1); 
		EFF_COMBINE  = m_soundPool.load(context,R.raw.ppq_combine, 1);
		EFF_APPLE = m_soundPool.load(context,R.raw.ppq_apple, 1);
		EFF_HEART = m_soundPool.load(context,R.raw.ppq_heart, 1);
		
		// Reset to 0 because this call loads no track, even if PPQ_HOMEBGM still holds a player
		// from before.
		CURRENT_BGM = 0;
	}
	
	public static void playCombineSound()
	{
		// Stopping the previous combine stream first makes rapid combos restart the sound instead
		// of layering copies; on the first call the id is 0, and stopping it has no effect.
		m_soundPool.stop(combineStream);
		combineStream = playEff(EFF_COMBINE);
	}
	
	public static void pauseMusic()
	{
		// SoundEngine is paused only when a background player exists.
		if(PPQ_HOMEBGM != null)
		{
			if(PPQ_HOMEBGM.isPlaying())
				PPQ_HOMEBGM.pause();
			
			SoundEngine.sharedEngine().pauseSound();
		}
	}
	
	/**
	 * Resumes nothing while sound is off: muteSound stopped the player, and a stopped player
	 * cannot start again.
	 */
	public static void resumeMsuic()
	{
		if(PPQ_HOMEBGM != null)
		{
			if (MainData.getFlagSound()) {
				PPQ_HOMEBGM.start();
				SoundEngine.sharedEngine().resumeSound();
			}
		}
	}
	
	public static void playGAMEOVERMusic()
	{
		// Loops bgm4 and sets CURRENT_BGM to 4; with sound off or no context it leaves the current
		// player untouched.
		if (MainData.getFlagSound()) {
			if (mainActivity != null) {
				if (PPQ_HOMEBGM != null) {
					PPQ_HOMEBGM.stop();
					PPQ_HOMEBGM.release();
				}
				PPQ_HOMEBGM = MediaPlayer.create(mainActivity, R.raw.ppq_bgm4);
				try {
					// MediaPlayer.create already returns a prepared player, so this prepare can
					// throw IllegalStateException, which the empty catch absorbs so setLooping and
					// start still run.
					PPQ_HOMEBGM.prepare();
				} catch (Exception e) {

				}
				PPQ_HOMEBGM.setLooping(true);
				PPQ_HOMEBGM.start();
				CURRENT_BGM = 4;
			}
		}
	}
	
	public static void stopGAMEOVERMusic()
	{
	}
	
	/**
	 * Same replace-and-loop sequence as playGAMEOVERMusic, with bgm5 and CURRENT_BGM 5.
	 */
	public static void playMainMenuMusic()
	{
		if (MainData.getFlagSound()) {
			if (mainActivity != null) {
				if (PPQ_HOMEBGM != null) {
					PPQ_HOMEBGM.stop();
					PPQ_HOMEBGM.release();
				}
				PPQ_HOMEBGM = MediaPlayer.create(mainActivity, R.raw.ppq_bgm5);
				try {
					PPQ_HOMEBGM.prepare();
				} catch (Exception e) {

				}
				PPQ_HOMEBGM.setLooping(true);
				PPQ_HOMEBGM.start();
				CURRENT_BGM = 5;
			}
		}
	}
	
	public static void stopMainMenuMusic()
	{
	}
	
	public static void playGameMusic()
	{
		if(MainData.getFlagSound()) {
			if (mainActivity != null) {
				if (PPQ_HOMEBGM != null) {
					PPQ_HOMEBGM.stop();
					PPQ_HOMEBGM.release();
				}
				// rand 0, 1 or 2 loads bgm1, bgm2 or bgm3, and CURRENT_BGM = rand+1 stores 1, 2 or
				// 3; for example rand 2 gives bgm3 and CURRENT_BGM 3.
				int rand = Util.getRand(3);
				if (rand == 0)
				{
					PPQ_HOMEBGM = MediaPlayer.create(mainActivity, R.raw.ppq_bgm1);
				}
				else if (rand == 1)
				{
					PPQ_HOMEBGM = MediaPlayer.create(mainActivity, R.raw.ppq_bgm2);
				}
				else if (rand == 2)
				{
					PPQ_HOMEBGM = MediaPlayer.create(mainActivity, R.raw.ppq_bgm3);
				}

				try {
					PPQ_HOMEBGM.prepare();
				} catch (Exception e) {

				}
				PPQ_HOMEBGM.setLooping(true);
				PPQ_HOMEBGM.start();
				CURRENT_BGM = rand+1;
			}
		}
	}
	
	public static void stopGameMusic()
	{
	}
	
	public static void resumeGameMusic()
	{
	}
	
	/**
	 * Stops the player instead of pausing it, so music comes back only through a play*Music call
	 * that builds a new player; the sound flag in MainData is left as it is.
	 */
	public static void muteSound()
	{
		SoundEngine.sharedEngine().mute();
		if(PPQ_HOMEBGM != null)
			PPQ_HOMEBGM.stop();
	}
	
	/**
	 * playMainMenuMusic checks MainData.getFlagSound, so MainData.setSoundOn must run before this
	 * call or the menu track stays silent while SoundEngine is unmuted.
	 */
	public static void unMuteSound()
	{
		SoundEngine.sharedEngine().unmute();
		playMainMenuMusic();
	}
	
	
	/**
	 * Reads the music stream volume on every call. Needs PuyoponyoQuest.getInstance() to be
	 * non-null. Returns the stream id that SoundPool.play gives, or 0 while sound is off.
	 */
	public static int playEff(int effect)
	{
		// Plays with priority 0, no loop and rate 1.0, passing the raw stream volume as both left
		// and right volume.
		if(MainData.getFlagSound())
		{
			
			AudioManager mgr = (AudioManager)PuyoponyoQuest.getInstance().getSystemService(Context.AUDIO_SERVICE);
			streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			return m_soundPool.play(effect, streamVolume, streamVolume, 0, 0, 1.0f);
		}
		return 0;
	}
	
	/**
	 * Same as playEff but with priority 1, so when all 7 streams are busy a button click can
	 * displace a priority-0 effect; it returns no stream id.
	 */
	public static void playEffButton()
	{
		if(MainData.getFlagSound())
		{
			
			AudioManager mgr = (AudioManager)PuyoponyoQuest.getInstance().getSystemService(Context.AUDIO_SERVICE);
			streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			m_soundPool.play(EFF_BUTTON, streamVolume, streamVolume, 1, 0, 1.0f);
		}
	}
	
	/**
	 * Needs PPQ_HOMEBGM to be non-null; afterwards the field still refers to the released player.
	 */
	public static void DestroyBGM()
	{
		PPQ_HOMEBGM.stop();
		PPQ_HOMEBGM.release();
	}

	public static Context getMainActivity() {
		return mainActivity;
	}

	/**
	 * Replaces the context the music methods use; loadSound also sets it.
	 */
	public static void setMainActivity(Context mainActivity) {
		Global.mainActivity = mainActivity;
	}

}
