/*
 * Handles the result of a track info request by clearing dialog 3 and the pending timeout, then
 * filling the activity's fields from the item and the info before applying them, setting loaded
 * and showing dialog 2.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class TrackInfoCallbackImpl implements TrackInfoCallback {

    final Audio183478 activity;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio183478 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio183478.cancelTrackInfoTimeout(activity);
        activity.title = item.title;
        // A null info still completes the same flow, with album, artist and genre blank; composer
        // is blank in both cases.
        if (info != null) {
            activity.album = info.album;
            activity.artist = info.artist;
            activity.genre = info.genre;
        } else {
            activity.album = "";
            activity.artist = "";
            activity.genre = "";
        }
        activity.composer = "";
        activity.duration = item.duration;
        Audio183478.applyTrackInfo(activity);
        activity.loaded = true;
        Audio183478.resetTrackInfoRequest(activity);
        activity.showDialog(2);
    }
}
