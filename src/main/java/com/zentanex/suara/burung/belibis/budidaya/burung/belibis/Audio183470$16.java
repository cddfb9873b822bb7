package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Passes track resolution on to the activity. Status messages are kept only for codes -3 and -1;
 * every other code is ignored.
 */
final class Audio183470$16 implements TrackListenerHost.ResolveListener {
    Audio183470$16(Audio183470 audio183470, AudioItem audioitem) {
        audio = audio183470;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        Audio183470.access$3000(audio, item, resolvedtrack);
    }

    @Override
    public final void onError(String message, int code) {
        switch (code) {
            case -3:
            case -1:
                audio.statusMessage = message;
                break;
            default:
                break;
        }
    }

    final Audio183470 audio;
    final AudioItem item;
}
