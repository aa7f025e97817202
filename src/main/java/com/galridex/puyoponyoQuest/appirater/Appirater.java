/*
 * Decides when to ask the user to rate the app, keeping a use count, a reference time and an
 * answered flag in the "preference" SharedPreferences file. init loads that state and sets the
 * reference time on first run, so it must run before checkRater. Each checkRater call counts one
 * use and saves it. Once both the use and day thresholds are met, it resets the count and time and
 * has the context, which must be an Activity, show dialog APPIRATER_DIALOG_ID. setBuilder builds
 * that dialog, and its rate and never buttons save the flag that makes later checks return at
 * once.
 */
package com.galridex.puyoponyoQuest.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.galridex.puyoponyoQuest.R;

/* Appirater.java */
/* @short: 評価ダイアログ（AlertDialog）のラッパー */
public class Appirater {
	////////////////////////////////////////////////////////////////////////////////////
	//	○ メンバ変数
	////////////////////////////////////////////////////////////////////////////////////
	public static Appirater _instance = null;
	  /**
	   * Null until init runs; checkRater returns early while it is null, and casts it to Activity
	   * to show the dialog.
	   */
	  public Context myContext = null;

	/**
	 * Passed to showDialog in checkRater and matched in setBuilder, so both must use the same
	 * value.
	 */
	public static int APPIRATER_DIALOG_ID = 1001;		/* ダイアログID */

	/* 前回の基準時刻からどのくらい経過（日）したら表示するかの情報を保持 0の場合は
	   何日でも良い */
	public int myDayWait = 0;
	/* 表示までに必要な起動回数 */
	public int myUsesWait = 0;

	/* プリファレンスに保存する内容（経過日数の基準となる時刻） */
	public long myLastTime = 0;
	/* プリファレンスに保存する内容（起動回数） */
	public long myTotalUses = 0;
	/* プリファレンスに保存する内容（すでに評価ダイアログに回答したか） */
	public boolean myRatedFlag = false;

	////////////////////////////////////////////////////////////////////////////////////
	//	○ メソッド
	////////////////////////////////////////////////////////////////////////////////////
	/* Singleton
	*/
	public static Appirater getInstance() {
		// Created on the first call; later calls return the same object, so values set by init are
		// shared by every caller.
		Appirater Instance = null;
		if (_instance != null) {
			Instance = _instance;
		} else {
			_instance = new Appirater();
			Instance = _instance;
		}
		
		return Instance;
	}

	/* init */
	public void init(Context context, int wait, int uses) {
		/* 各種（ヘルパー）情報を保持 */
		myContext = context;
		// A value of 0 or less turns off the day check in checkRater, leaving only the use count.
		myDayWait = wait;
		myUsesWait = uses;

		/* プリファレンスから必要な情報を取り出す */
		SharedPreferences preference   = myContext.getSharedPreferences("preference", 0);
		// Missing keys give 0, 0 and false, the state of a fresh install.
		myLastTime  = preference.getLong(   "APPIRATER_LAST_TIME",   0);
		myTotalUses = preference.getLong(   "APPIRATER_TOTAL_USES",  0);
		myRatedFlag = preference.getBoolean("APPIRATER_RATED",       false);

		/* 初回は現在時刻(ms)を基準時刻とする */
		if (myLastTime == 0) {
			// Also runs if a stored time of 0 was read, so the day wait counts from this init.
			myLastTime = System.currentTimeMillis();
			/* ゲーム起動時間をプリファレンスに設定 */
			SharedPreferences.Editor edit = preference.edit();
			edit.putLong("APPIRATER_LAST_TIME", myLastTime);
			// commit writes synchronously, so the reference time is on disk before init returns.
			edit.commit();
		}
	}

	/* 評価画面を表示するかどうかのチェックを行う */
	public void checkRater() {
		/* すでに評価済みの場合は何もせず戻す */
		if ((myContext == null) || (myRatedFlag)) { return; }

		/* とりあえず起動回数をカウントアップ */
		myTotalUses++;

		/* プリファレンスに起動回数を保存 */
		SharedPreferences preference   = myContext.getSharedPreferences("preference", 0);
		// The same editor is reused below to commit the reset count and time.
		SharedPreferences.Editor edit = preference.edit();
		edit.putLong("APPIRATER_TOTAL_USES", myTotalUses);
		edit.commit();

		/* 設定値を確認 */
		Log.d("APPIRATE", "wait:"+myUsesWait+" used:"+ myTotalUses);

		/* 回数が設定値に到達しているか確認 */
		if (myUsesWait <= myTotalUses) {
            /* 基準時刻からの経過時間が設定値を上回っているか確認 */
            long currTime = System.currentTimeMillis();
            // The 24L makes the product long, so large day counts do not overflow int; for
            // example, myDayWait 3 gives 3 × 86,400,000 = 259,200,000 ms since myLastTime.
            if (myDayWait <= 0 || (currTime - myLastTime) >= (myDayWait * 24L * 60 * 60 * 1000)) /* 0 の場合は何時表示されても良い */ 
            {
            	Log.d("APPIRATE", "wait End");
				/* 経過時間が設定値を上回っているならば、アプレータを起動 */
				/* カウンターをクリア */
				myTotalUses = 0;
				/* アプレータ起動時間の更新 */
				myLastTime = currTime;

				/* 値をプリファレンスに保存 */
				edit.putLong("APPIRATER_TOTAL_USES", myTotalUses);
				edit.putLong("APPIRATER_LAST_TIME",  myLastTime);

				edit.commit();
				
				/* ダイアログを表示 */
				Activity tacts = (Activity)myContext;
				// The ClassCastException from the cast surfaces here if init was given a
				// non-Activity context.
				tacts.showDialog(APPIRATER_DIALOG_ID);
            }
        }
    }

	/* ダイアログの作成 */  
	public AlertDialog setBuilder(int id) {   
		// Stays null for any id other than APPIRATER_DIALOG_ID.
		AlertDialog tdialog = null;

		if (id == APPIRATER_DIALOG_ID) {
			/* ダイアログ生成 */
		    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		    CharSequence seq = myContext.getResources().getText(R.string.app_name);
		    // The app name is passed as the format argument to each string that uses
		    // String.format. setCancelable(false) means the user must pick one of the three
		    // buttons.
		    builder.setMessage(String.format(myContext.getResources().getText(R.string.appirater_message).toString(),seq))
			    .setCancelable(false)
			    .setPositiveButton(String.format(myContext.getResources().getText(R.string.appirater_yes).toString(),seq), new DialogInterface.OnClickListener() {
			        // Saves the rated flag before opening the store page for this package, so
			        // checkRater stops prompting even if the store is left without rating.
			        public void onClick(DialogInterface dialog, int id) {
			        	/* OKの場合はMarketを起動 */
			        	
			        	myRatedFlag = true;

						/* 値をプリファレンスに保存 */
						/* プリファレンスから必要な情報を取り出す */
						SharedPreferences preference   = myContext.getSharedPreferences("preference", 0);
						SharedPreferences.Editor edit = preference.edit();
						edit.putBoolean("APPIRATER_RATED", myRatedFlag);
						edit.commit();
			        	
			            dialog.cancel();
			            Uri marketUri = Uri.parse("market://details?id=" + myContext.getPackageName());
			            Intent it = new Intent(Intent.ACTION_VIEW, marketUri);
			            myContext.startActivity(it);
			        }
			    })
			    .setNeutralButton(myContext.getResources().getText(R.string.appirater_later), new DialogInterface.OnClickListener() {
			        // Leaves the flag unset; because checkRater already reset the count and time,
			        // the next prompt needs myUsesWait more uses and myDayWait more days.
			        public void onClick(DialogInterface dialog, int id) {
			        	/* あとで、の場合はダイアログを閉じるだけ */
			            dialog.cancel();
			        }
			    })
			    .setNegativeButton(myContext.getResources().getText(R.string.appirater_no), new DialogInterface.OnClickListener() {
			        // Declining sets the same persisted flag as rating, so checkRater returns
			        // immediately on every later call.
			        public void onClick(DialogInterface dialog, int id) {
			        	/* もう評価しないの場合はフラグを立てるだけ */
			        	myRatedFlag = true;

						/* 値をプリファレンスに保存 */
						/* プリファレンスから必要な情報を取り出す */
						SharedPreferences preference   = myContext.getSharedPreferences("preference", 0);
						SharedPreferences.Editor edit = preference.edit();
						edit.putBoolean("APPIRATER_RATED", myRatedFlag);
						edit.commit();

						dialog.cancel();
			        }
			    });
			tdialog = builder.create();
		}
	    return tdialog;  
    } 
}
