package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Resolve callback for one item. Only error codes -3 and -1 store the message on the outer object;
 * others are ignored.
 */
final class Audio183467$16 implements TrackListenerHost.ResolveListener {
    final Audio183467 outer;
    final AudioItem item;

    Audio183467$16(final Audio183467 aThis, final AudioItem audioItem)
    {
        this.outer  = aThis;
        this.item   = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track)
    {
        Audio183467.access$3000(this.outer, this.item, track);
    }

    @Override
    public final void onError(String errorMessage, int errorCode)
    {
        switch (errorCode) {
        case -3:
        case -1:
            this.outer.errorMessage = errorMessage;
            break;
        default:
            break;
        }
    }
}
