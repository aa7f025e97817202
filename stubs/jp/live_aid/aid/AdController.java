// Stands in for the ad SDK's controller (jp.live_aid.aid). No ad network exists here: nothing is
// preloaded, and the exit dialog shows without an ad.
package jp.live_aid.aid;

import android.app.Activity;
import android.app.AlertDialog;

public class AdController {
    public enum DialogType { ON_EXIT }

    private final Activity activity;

    public AdController(String mediaCode, Activity activity) {
        this.activity = activity;
    }

    public void startPreloading() {
    }

    public void stopPreloading() {
    }

    // ON_EXIT: exit finishes the activity, cancel closes the dialog
    public void showDialog(DialogType type) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
