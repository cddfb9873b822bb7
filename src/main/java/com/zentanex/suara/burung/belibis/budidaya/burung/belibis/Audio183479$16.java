package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class Audio183479$16
        implements TrackListenerHost.ResolveListener {

    /**
     * Forwards a resolved track to the activity together with the item it was requested for.
     */
    Audio183479$16(final Audio183479 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack track) {
        Audio183479.handleResolved(audio, item, track);
    }

    @Override
    public final void onError(final String s, final int response) {
        // Only response codes -3 and -1 store the message. Any other code leaves errorMessage
        // unchanged.
        switch (response) {
            case -3:
            case -1:
                audio.errorMessage = s;
                break;

            default:
                break;
        }
    }

    private final Audio183479 audio;
    private final AudioItem item;
}
