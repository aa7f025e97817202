package com.galridex.puyoponyoQuest;

import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

/**
 * Keeps the sound and paid flags in the "Preferences" SharedPreferences file and mirrors the sound
 * flag in the static FlagSound, which Global reads before every sound. The constructor loads that
 * flag, so shareInstance must run before getFlagSound returns the stored value; until then it
 * reads false. Every preference method reaches the file through CCDirector's activity and writes
 * with commit. The remaining static fields hold game mode and end-of-game results.
 */
public class MainData {
	public static final String KEY_HIGHSCORE_NORMAL = "Knock_HighScore_Normal";
	public static final String KEY_HIGHSCORE_TIME = "Knock_HightScore_Time";
	public static final String KEY_SOUND = "Knock_Sound";
	public static final String KEY_INIT = "Knock_Init";
	public static final String KEY_PAID = "Knock_Paid";

	public static boolean FlagSound;
	
	public static int GameMode;
	public static boolean GameOverFlag;               // 遊戲結束是否停止bgm flag
	public static int GameOverType = 0;							//遊戲結束類行 0:正常結束，有分數 1:正常結束，沒有分數2:時間到沒有分數
	
	public static int KnockScore = 0;
	public static float TimeScore = 0.0f;
	
	public static boolean UseJapan = false;
	
	static MainData _instance = null;
	
    public MainData()
    {
    	// Mode 0 is MODE_PRIVATE; a missing sound key reads as on.
    	SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
    	FlagSound = sharedpref.getBoolean(KEY_SOUND, true);
    	boolean bInit = sharedpref.getBoolean(KEY_INIT, true);
    	// Runs only when KEY_INIT is stored as false, since a missing key reads as true; it then
    	// writes sound on, paid off and init true.
    	if (!bInit) {
    		SharedPreferences.Editor editor = sharedpref.edit();
    		editor.putBoolean(KEY_SOUND, true);
    		editor.putBoolean(KEY_PAID, false);
    		editor.putBoolean(KEY_INIT, true);
    		editor.commit();
    		FlagSound = true;
    	}
	}
	
    /**
     * Creates and caches one instance on first call; later calls return it without rereading
     * preferences.
     */
    public static MainData shareInstance()
    {
        if(_instance == null)
        	_instance = new MainData();
        
        return _instance;
    }
    
    public static boolean getFlagSound()
    {
    	return FlagSound;
    }
    
    /**
     * commit writes synchronously before the static flag changes, so once this returns the stored
     * value and FlagSound agree.
     */
    public static void setSoundOff()
    {
    	SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
    	SharedPreferences.Editor editor = sharedpref.edit();
    	editor.putBoolean(KEY_SOUND, false);
    	editor.commit();
    	FlagSound = false;
    }
    
    public static void setSoundOn()
    {
    	SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
    	SharedPreferences.Editor editor = sharedpref.edit();
    	editor.putBoolean(KEY_SOUND, true);
    	editor.commit();
    	FlagSound = true;
    }
    
    /**
     * Rereads the file on each call; a missing key counts as not paid.
     */
    public boolean isPaidVersion() {
    	SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
    	boolean flagPaidGame = sharedpref.getBoolean(KEY_PAID, false);
    	return flagPaidGame;
    }
    
    public static void SetPayedVersion()
    {
    	SharedPreferences sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
    	SharedPreferences.Editor editor = sharedpref.edit();
    	editor.putBoolean(KEY_PAID, true);
    	editor.commit();
    }
}
