/*
 * Shows track details without looked-up info, leaving album, artist, genre and composer blank.
 * Unlike the callback, it resets the request before setting the fields, then applies them, sets
 * loaded and shows dialog 2.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class TrackRefreshTask implements Runnable {

    final Audio183478 activity;
    final AudioItem item;

    TrackRefreshTask(Audio183478 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio183478.cancelTrackInfoTimeout(activity);
        Audio183478.resetTrackInfoRequest(activity);
        activity.title = item.title;
        activity.album = "";
        activity.artist = "";
        activity.genre = "";
        activity.composer = "";
        activity.duration = item.duration;
        Audio183478.applyTrackInfo(activity);
        activity.loaded = true;
        activity.showDialog(2);
    }
}
