/*
 * Handles a failed track info request by removing dialog 3 and showing a long error toast, leaving
 * the activity's track fields and loaded flag unchanged.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {

    final Audio183478 activity;

    TrackInfoFailureTask(Audio183478 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
