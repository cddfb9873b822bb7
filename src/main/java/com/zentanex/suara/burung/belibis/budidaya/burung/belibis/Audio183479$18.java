package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class Audio183479$18
        implements Runnable {

    Audio183479$18(final Audio183479 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback when no track info is available. The info views are refreshed before the fields
        // are filled, and every metadata field is set empty.
        audio.removeDialog(3);
        Audio183479.resetTrackInfo(audio);

        Audio183479.refreshInfoViews(audio);
        audio.trackUrl = item.path;
        audio.trackTitle = "";
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackName = item.title;

        Audio183479.updateTrackViews(audio);
        audio.infoLoaded = true;

        audio.showDialog(2);
    }

    private final Audio183479 audio;
    private final AudioItem item;
}
