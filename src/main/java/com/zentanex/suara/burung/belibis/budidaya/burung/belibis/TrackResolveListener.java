/*
 * Passes a resolved track, together with the activity and item it was built with, on to
 * Audio183478.onTrackResolved.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class TrackResolveListener implements TrackListenerHost.ResolveListener {

    final Audio183478 activity;
    final AudioItem item;

    TrackResolveListener(Audio183478 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        Audio183478.onTrackResolved(activity, item, resolvedTrack);
    }

    @Override
    public final void onError(String errorText, int errorCode) {
        // Only codes -3 and -1 store errorText on the activity; any other code is dropped, leaving
        // errorMessage as it was.
        switch (errorCode) {
            case -3:
            case -1:
                activity.errorMessage = errorText;
                break;
            default:
                break;
        }
    }
}
