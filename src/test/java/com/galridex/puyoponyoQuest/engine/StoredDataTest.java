/*
 * Checks that stored game data reads back: DataManager values, MainData's sound and paid flags in
 * the "Preferences" file, and GameData's rankings, user data, saved game, upgrades and quest
 * progress. Most reads go through a fresh object or a second load, so a value held only in memory
 * would fail.
 */
package com.galridex.puyoponyoQuest.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galridex.puyoponyoQuest.GameTestBase;
import com.galridex.puyoponyoQuest.MainData;

import org.junit.Test;

public class StoredDataTest extends GameTestBase {

    @Test
    public void dataManagerReturnsWhatItSaved() {
        activity.mDataManager.saveData("KEY_LEVEL", 12);
        activity.mDataManager.saveData("NAME", "ann");
        // A second DataManager must see the first one's saves; a key never saved gives back the
        // default passed in, here 7.
        DataManager again = new DataManager();
        assertEquals(12, again.getData("KEY_LEVEL", 0));
        assertEquals("ann", again.getData("NAME", ""));
        assertEquals(7, again.getData("LEVEL_SCORE_1", 7));
    }

    @Test
    public void mainDataKeepsSoundAndPaidUnlessItsInitFlagIsOff() {
        // Mode 0 is Context.MODE_PRIVATE. Sound is stored false before MainData is built, and the
        // constructor keeps it.
        SharedPreferences sp = activity.getSharedPreferences("Preferences", 0);
        sp.edit().putBoolean(MainData.KEY_SOUND, false).commit();
        MainData data = new MainData();
        assertFalse(MainData.getFlagSound());
        assertFalse(data.isPaidVersion());
        // A static call changes what the existing instance reports.
        MainData.SetPayedVersion();
        assertTrue(data.isPaidVersion());

        // With the init flag off, the next constructor resets sound to true and paid to false,
        // stores sound, and turns the flag back on; the older instance sees the reset.
        sp.edit().putBoolean(MainData.KEY_INIT, false).commit();
        new MainData();
        assertTrue(MainData.getFlagSound());
        assertTrue(sp.getBoolean(MainData.KEY_SOUND, false));
        assertFalse(data.isPaidVersion());
        assertTrue(sp.getBoolean(MainData.KEY_INIT, false));
    }

    @Test
    public void rankingsComeBestFirstUpToTheLimit() {
        GameData db = new GameData(activity);
        db.addRanking("a", 50);
        db.addRanking("b", 90);
        db.addRanking("c", 70);
        // Best first: 90 from b, then 70 from c; the limit of 2 drops 50. Column 0 is the name,
        // column 1 the score.
        Cursor c = db.loadRanking(2);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("b", c.getString(0));
        c.moveToNext();
        assertEquals(70, c.getInt(1));
        c.close();
    }

    @Test
    public void userDataAndTheSavedGameAreKept() {
        GameData db = new GameData(activity);
        db.loadUserData();
        // Defaults on a fresh database: power 0.0, sound 1.
        assertEquals(0.0, db.m_power, 0);
        assertEquals(1, db.m_sound);
        db.m_power = 2.5;
        db.m_sound = 0;
        db.saveUserData();
        GameData again = new GameData(activity);
        again.loadUserData();
        assertEquals(2.5, again.m_power, 0);
        assertEquals(0, again.m_sound);

        assertFalse(db.hasSavedGame());
        ContentValues row = new ContentValues();
        row.put("STAGE", 3);
        // Any row in lastGame, here only STAGE 3, counts as a saved game.
        db.getWritableDatabase().insert("lastGame", null, row);
        assertTrue(db.hasSavedGame());
        db.clearSavedGame();
        assertFalse(db.hasSavedGame());
    }

    @Test
    public void anUpgradeFrom9OrTenResetsOnlyTheUserTable() {
        GameData db = new GameData(activity);
        db.addRanking("a", 50);
        db.m_power = 3;
        db.saveUserData();
        db.m_power = 0;
        // From version 10 the ranking row survives, but the saved power of 3 is reset.
        db.onUpgrade(db.getWritableDatabase(), 10, 11);
        assertEquals(1, db.loadRanking(10).getCount());
        // Set to 5 first, so the next check proves loadUserData overwrote the field.
        db.m_power = 5;
        db.loadUserData();
        assertEquals(0.0, db.m_power, 0);
        // From 8 the rankings are dropped as well.
        db.onUpgrade(db.getWritableDatabase(), 8, 11);
        assertEquals(0, db.loadRanking(10).getCount());
    }

    @Test
    public void questStagesNeverGoBackAndTheFirstIsSetOnce() {
        GameData db = new GameData(activity);
        assertEquals(1, db.loadCurrentQuestStage(activity));
        db.saveCurrentQuestStage(activity, 5);
        assertEquals(5, db.loadCurrentQuestStage(activity));

        // Stage 3 gets a finished page and then a next call and reads 2; stage 4 gets only the
        // next call and reads 1.
        db.saveFinishQuestPage(activity, "queststage3");
        db.saveNextQuestStage(activity, "queststage3");
        db.saveNextQuestStage(activity, "queststage4");
        assertEquals(2, db.loadFinishQuestStage(activity, "queststage3"));
        assertEquals(1, db.loadFinishQuestStage(activity, "queststage4"));

        // On unset stage 1 this gives 1; once the page raises it to 2, a second call leaves it
        // there.
        db.setFirstQuestStage(activity);
        assertEquals(1, db.loadFinishQuestStage(activity, "queststage1"));
        db.saveFinishQuestPage(activity, "queststage1");
        db.setFirstQuestStage(activity);
        assertEquals(2, db.loadFinishQuestStage(activity, "queststage1"));
    }
}
