/*
 * Keeps game data in a SQLite database and in several SharedPreferences files. The database holds
 * two score tables, a one-row user table for power and sound, and tables for a last game and its
 * gems. onCreate builds the schema and seeds the user row from m_power and m_sound. loadUserData
 * and saveUserData copy that row to and from those fields. In the "queststage" preferences a stage
 * key is absent (0), opened (1, saveNextQuestStage) or finished (2, saveFinishQuestPage), and
 * opening never lowers a finished stage. High scores per quest key live in "questhiscore".
 */
package com.galridex.puyoponyoQuest.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.galridex.puyoponyoQuest.Global;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * ゲームデータの保存・読み込みを担当
 */
public class GameData extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "aquajewelplus.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on next open.
	 */
	private static final int DATABASE_VERSION = 11;

	private static final String RANKING_TABLE_NAME = "ranking";
	private static final String CRAZYRANKING_TABLE_NAME = "crazyranking";
	private static final String LOCATION_TABLE_NAME = "location";
	private static final String USER_TABLE_NAME = "user";

	private static final String LAST_GAME_TABLE_NAME = "lastGame";
	private static final String LAST_GAME_GEMS_TABLE_NAME = "lastGameGem";

	/**
	 * Default values written into the user row when it is created or recreated.
	 */
	public double m_power = 0.0;
	public int m_sound = 1;

	public int m_count = 0;
	/**
	 * Fixed at 10 entries, filled by MyXMLHandler at index m_count.
	 */
	public String[] m_name = new String[10];
	public int[] m_score = new int[10];

	/**
	 * The database file is opened or created lazily on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	GameData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void close() {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null)
			db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + RANKING_TABLE_NAME + " ( " + "NAME TEXT, " + "SCORE INTEGER, "
				+ "CURRENTTIME INTEGER" + ");");
		db.execSQL("CREATE TABLE " + CRAZYRANKING_TABLE_NAME + " ( " + "NAME TEXT, " + "SCORE INTEGER, "
				+ "CURRENTTIME INTEGER" + ");");
		db.execSQL("CREATE TABLE " + LOCATION_TABLE_NAME + " ( " + "PROVIDER TEXT, " + "LONGITUDE DOUBLE, "
				+ "LATITUDE DOUBLE, " + "ALTITUDE DOUBLE" + ");");
		// No key column; the code keeps a single row here, seeded below and updated in place by
		// saveUserData.
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( " + "POWER DOUBLE, "+"SOUND INTEGER"+ ");");
		
		db.execSQL("CREATE TABLE " + LAST_GAME_TABLE_NAME + " ( " + "GAMEMODE INTEGER, " + "STAGE INTEGER, "
				+ "DURATIONLEFT INTEGER, " + "CHAIN INTEGER, " + "LEVEL INTEGER, " + "SCORE INTEGER, "
				+ "POWER INTEGER" + ");");
		db.execSQL("CREATE TABLE " + LAST_GAME_GEMS_TABLE_NAME + " ( " + "I INTEGER, " + "J INTEGER, "
				+ "TYPE INTEGER, " + "COMBINETIME INTEGER, " + "LOCKED INTEGER" + ");");
		
		ContentValues values = new ContentValues();
		values.put("POWER", m_power);
		values.put("SOUND", m_sound);
		db.insert(USER_TABLE_NAME, "", values);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// From versions 9 and 10 only the user table is rebuilt, resetting POWER and SOUND to the
		// field values while keeping scores and saved games; any other old version drops every
		// table and recreates the schema empty.
		if(oldVersion == 9 || oldVersion == 10) {
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);		
			db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ( " + "POWER DOUBLE, "+"SOUND INTEGER"+ ");");
			
			ContentValues values = new ContentValues();
			values.put("POWER", m_power);
			values.put("SOUND", m_sound);
			db.insert(USER_TABLE_NAME, "", values);		
			
		} else {
			db.execSQL("DROP TABLE IF EXISTS " + RANKING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CRAZYRANKING_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);		
			db.execSQL("DROP TABLE IF EXISTS " + LAST_GAME_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + LAST_GAME_GEMS_TABLE_NAME);
			onCreate(db);			
		}
	}

	public void addOnlineRanking(int score, String gamecenter) {
		
	}

	public void addOnlineTotalQuest(Context context, String gamecenter) {
	
	}

	public void addOnlineQuest(Context context, int level) {
		int questscore = 0;
		int quest = 0;
		// Picks the page start. Level 25 gives quest 20, so the loop reads questhiscore21 up to
		// questhiscore(20 + MENUPAGE_LEVEL_PER_PAGE). Levels above 60 match no branch and keep
		// quest 0.
		if (level <= 20) {
			quest = 0;
		} else
			if (level > 20 && level <= 40) {
				quest = 20;
			} else
				if (level > 40 && level <= 60) {
					quest = 40;
				}
		String tmpstage;
		for (int i = quest; i < quest + Global.MENUPAGE_LEVEL_PER_PAGE; i++) {
			tmpstage = "questhiscore" + (i + 1);
			questscore += this.getQuestHiScore(context, tmpstage);
		}

	}

	public void addRanking(String playerName, int score) {
		Date currDate = new Date();

		long currMs = currDate.getTime();

		ContentValues values = new ContentValues();
		values.put("NAME", playerName);
		values.put("SCORE", score);
		values.put("CURRENTTIME", currMs);
		// insert returns -1 on failure, which the check below turns into an SQLException.
		long rowId = getWritableDatabase()
				.insert(RANKING_TABLE_NAME, "", values);
		if (rowId <= 0)
			throw new SQLException("Failed to insert row");

	}

	public void addCrazyRanking(String playerName, int score) {
		Date currDate = new Date();

		long currMs = currDate.getTime();

		ContentValues values = new ContentValues();
		values.put("NAME", playerName);
		values.put("SCORE", score);
		values.put("CURRENTTIME", currMs);
		long rowId = getWritableDatabase().insert(CRAZYRANKING_TABLE_NAME, "",
				values);
		if (rowId <= 0)
			throw new SQLException("Failed to insert row");

	}

	public Cursor loadRanking(int limit) {
		SQLiteDatabase db = getReadableDatabase();
		// Rows come sorted by SCORE, highest first, capped at limit. The empty strings act as no
		// selection, grouping or having. The caller must close the returned cursor.
		return db.query(RANKING_TABLE_NAME, null, "", null, "", "",
				"SCORE DESC", Long.toString(limit));
	}

	public Cursor loadCrazyRanking(int limit) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(CRAZYRANKING_TABLE_NAME, null, "", null, "", "",
				"SCORE DESC", Long.toString(limit));
	}

	public void saveLocation(Location l) {
		
	}

	public Location loadLocation() {
		return null;
	}

	public void saveGemHelp(Context context, String helpname) {
		SharedPreferences gemhelp =  context.getSharedPreferences("gemhelp", 0);
		SharedPreferences.Editor edit = gemhelp.edit();
		// Stores 1 to mark this help as seen; loadGemHelp returns 0 for help never saved.
		edit.putInt(helpname, 1);
		edit.commit();
	}

	public int loadGemHelp(Context context, String helpname) {
		SharedPreferences gemhelp =  context.getSharedPreferences("gemhelp", 0);
		return gemhelp.getInt(helpname, 0);
	}

	public void saveCurrentQuestStage(Context context, int stage) {
		SharedPreferences queststage =  context
				.getSharedPreferences("queststage", 0);
		SharedPreferences.Editor edit = queststage.edit();
		edit.putInt("currentstage", stage);
		edit.commit();
	}

	public int loadCurrentQuestStage(Context context) {
		SharedPreferences queststage = context
				.getSharedPreferences("queststage", 0);
		// Defaults to stage 1 when no current stage has been saved.
		return queststage.getInt("currentstage", 1);
	}

	public void saveNextQuestStage(Context context, String stagename) {
		SharedPreferences queststage = context.getSharedPreferences("queststage", 0);
		// Skips the write when the stage is already 2, so a finished stage is never set back to
		// opened.
		if(queststage.getInt(stagename, 0) != 2) {
			SharedPreferences.Editor edit = queststage.edit();
			edit.putInt(stagename, 1);
			edit.commit();
		}
	}

	public void setFirstQuestStage(Context context) {
		SharedPreferences queststage = context.getSharedPreferences("queststage", 0);
		// The "setfirstquest" key makes this run once: it opens queststage1 and is then set to 1.
		if(queststage.getInt("setfirstquest", 0) == 0) {
			SharedPreferences.Editor edit = queststage.edit();
			edit.putInt("queststage1", 1);
			edit.putInt("setfirstquest", 1);
			edit.commit();
		}
	}

	public void saveFinishQuestPage(Context context, String stagename) {
		SharedPreferences queststage = context.getSharedPreferences("queststage", 0);
		SharedPreferences.Editor edit = queststage.edit();
			// Writes 2 without checking, overwriting 0 or 1.
			edit.putInt(stagename, 2);
			edit.commit();

	}
	
	public int loadFinishQuestStage(Context context, String stagename) {
			SharedPreferences queststage = context.getSharedPreferences("queststage", 0);
			return queststage.getInt(stagename, 0);
		
	}
	
	public int getQuestHiScore(Context context, String level) {
		SharedPreferences sharedhiscore =  context.getSharedPreferences("questhiscore", 0);
		return sharedhiscore.getInt(level,0);
	}
	
	public void setQuestHiScore(Context context, String level, int score) {
		SharedPreferences sharedhiscore =  context.getSharedPreferences("questhiscore", 0);
		SharedPreferences.Editor edit = sharedhiscore.edit();
		edit.putInt(level, score);
		edit.commit();
	}
	
	public void saveUserData() {
		SQLiteDatabase db = getReadableDatabase();
	    getWritableDatabase();
		// Limit 1 is enough here, since the cursor only shows whether a row exists.
		Cursor c = db.query(USER_TABLE_NAME,null, "", null, "","","","1");
		
		ContentValues values = new ContentValues();
		values.put("POWER", m_power);
		values.put("SOUND", m_sound);
		
		if(c.getCount() == 0) {
			db.insert(USER_TABLE_NAME,"",values);
		} else {
			// An empty where clause updates every row of the user table.
			db.update(USER_TABLE_NAME,values,"", null);
		}
		c.close();
	}
	
	public void loadUserData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(USER_TABLE_NAME,null, "", null, "","","","1");
		if(c.getCount() == 0) {
			c.close();
			return;
		} else {
			c.moveToFirst();
			// Column indexes follow the CREATE order: POWER at 0, SOUND at 1.
			m_power = c.getDouble(0);
			m_sound = c.getInt(1);
			c.close();
		}
	}

	/**
	 * SAX handler that reads players, player, name and score elements into m_name and m_score. The
	 * players element resets m_count, and each closing player tag moves it to the next slot.
	 */
	private class MyXMLHandler extends DefaultHandler {

		Boolean currentElement = false;
		String currentValue = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			currentElement = true;

			if (localName.equalsIgnoreCase("players")) {
				m_count = 0;
			} else if (localName.equalsIgnoreCase("player")) {

			} else if (localName.equalsIgnoreCase("name")) {

			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			currentElement = false;

			if (localName.equalsIgnoreCase("name")) {
				m_name[m_count] = currentValue;
			} else if (localName.equalsIgnoreCase("score")) {
				// Integer.parseInt throws NumberFormatException if the score text is not a plain
				// integer.
				m_score[m_count] = Integer.parseInt(currentValue);
			} else if (localName.equalsIgnoreCase("player")) {
				m_count++;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (currentElement) {
				// Clearing the flag keeps only the first characters callback after a start tag, so
				// text delivered in several chunks keeps just its first piece.
				currentValue = new String(ch, start, length);
				currentElement = false;
			}

		}

	}

	public boolean hasSavedGame() {
		SQLiteDatabase db = getReadableDatabase();
		// A saved game counts as present when lastGame has at least one row.
		Cursor c = db.query(LAST_GAME_TABLE_NAME, null, "", null, "", "", "", "1");
		if (c.getCount() == 0) {
			c.close();
			return false;
		} else {
			c.close();
			return true;
		}
	}
	
	public void clearSavedGame() {
		SQLiteDatabase writedb = getWritableDatabase();
		// Deletes every row in both tables; null where-clauses match all rows.
		writedb.delete(LAST_GAME_TABLE_NAME, null, null);
		writedb.delete(LAST_GAME_GEMS_TABLE_NAME, null, null);

	}

}
