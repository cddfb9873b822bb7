package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class Audio183479$17
        implements TrackInfoCallback {

    Audio183479$17(final Audio183479 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dismisses dialog 3 and clears old info before filling the new values. A null trackInfo
        // gives empty title, artist and album. Genre is always empty.
        audio.removeDialog(3);
        Audio183479.resetTrackInfo(audio);

        audio.trackUrl = item.path;
        if (trackInfo != null) {
            audio.trackTitle = trackInfo.title;
            audio.trackArtist = trackInfo.artist;
            audio.trackAlbum = trackInfo.album;
        } else {
            audio.trackTitle = "";
            audio.trackArtist = "";
            audio.trackAlbum = "";
        }
        audio.trackGenre = "";
        audio.trackName = item.title;

        Audio183479.updateTrackViews(audio);
        // Set after the track views are updated and before the info views are refreshed; dialog 2
        // opens last.
        audio.infoLoaded = true;

        Audio183479.refreshInfoViews(audio);
        audio.showDialog(2);
    }

    private final Audio183479 audio;
    private final AudioItem item;
}
