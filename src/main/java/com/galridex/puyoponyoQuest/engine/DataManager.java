/*
 * Singleton that stores and loads int and String values by key in the "Preferences"
 * SharedPreferences of the cocos2d director's activity. Each save commits on its own.
 */
package com.galridex.puyoponyoQuest.engine;

import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

public class DataManager {
	
	static DataManager _instance = null;      /* シングルトン用 */

	public SharedPreferences sharedpref;

	/* Singleton */
	public static DataManager shareInstance() {
		if (_instance == null) {
			_instance = new DataManager();
		}
		return _instance;
	}
	
	/* Constructor */
	public DataManager() {

		    // Needs the director's activity to be set before the first shareInstance call.
		    sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", 0);
		
	}
	
	/* セーブ(int用） */
	public void saveData(String key, int value) {
		sharedpref.edit().putInt(key, value).commit();
	}
	
	/* セーブ(String用） */
	public void saveData(String key, String value) {
		sharedpref.edit().putString(key, value).commit();
	}
	
	/* ロード(int用） */
	public int getData(String key, int defaultValue) {
		// Returns defaultValue when the key is missing; getInt throws ClassCastException if the
		// key holds a String.
		return sharedpref.getInt(key, defaultValue);
	}

	/* ロード(String用） */
	public String getData(String key, String defaultValue) {
		return sharedpref.getString(key, defaultValue);
	}
}
