// Stands in for the online leaderboard's client (com.rankplat). Its server is not rebuilt: the
// boards (the player's best for each) and the player's name are kept in the app's preferences.
package com.rankplat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.galridex.puyoponyoQuest.R;

public class MyRankplat {
    // the mode of each board, as sendScore receives it
    public static final long[] RANKPLAT_LEADERBOARD_MODE = {1};
    // the name dialog's id, handed back to setBuilder through Activity.onCreateDialog
    private static final int NAME_DIALOG_ID = 2001;

    private static MyRankplat _instance = null;
    private Activity activity;
    private int count;

    public static MyRankplat getInstance() {
        if (_instance == null)
            _instance = new MyRankplat();
        return _instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("rankplat", 0);
    }

    // a board keeps the best score it is given
    public void setScore(int index, long score) {
        SharedPreferences sp = prefs();
        if (score > sp.getLong("score" + index, 0))
            sp.edit().putLong("score" + index, score).commit();
    }

    public void sendScore(long score, long mode) {
        for (int i = 0; i < RANKPLAT_LEADERBOARD_MODE.length; i++)
            if (RANKPLAT_LEADERBOARD_MODE[i] == mode)
                setScore(i, score);
    }

    // Called from menu callbacks, off the UI thread. Asks for a name first when none is stored.
    public void showLeaderboard(final Activity activity) {
        activity.runOnUiThread(() -> {
            if (prefs().getString("name", null) == null)
                activity.showDialog(NAME_DIALOG_ID);
            else
                showBoard(activity);
        });
    }

    private void showBoard(Activity activity) {
        SharedPreferences sp = prefs();
        StringBuilder text = new StringBuilder(sp.getString("name", ""));
        for (int i = 0; i < count; i++)
            text.append("\nBoard ").append(i + 1).append(": ").append(sp.getLong("score" + i, 0));
        new AlertDialog.Builder(activity)
                .setTitle("Leaderboard")
                .setMessage(text)
                .setPositiveButton(R.string.button_dialog_ok, null)
                .show();
    }

    // Builds the name dialog; null for any other id. OK stores a non-empty name and shows the
    // board; later and back close.
    public Dialog setBuilder(int id) {
        if (id != NAME_DIALOG_ID)
            return null;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.edit_name_dialog_rankplat);
        final EditText field = (EditText) dialog.findViewById(R.id.input_name_field);
        dialog.findViewById(R.id.dialog_btn_ok).setOnClickListener(v -> {
            String name = field.getText().toString().trim();
            if (name.isEmpty())
                return;
            prefs().edit().putString("name", name).commit();
            dialog.dismiss();
            showBoard(activity);
        });
        dialog.findViewById(R.id.dialog_btn_later).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dialog_btn_back).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }
}
