package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class Audio183467$17 implements TrackInfoCallback {
    final Audio183467 outer;
    final AudioItem item;

    Audio183467$17(final Audio183467 aThis, final AudioItem audioItem)
    {
        this.outer  = aThis;
        this.item   = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown last.
        this.outer.removeDialog(3);
        Audio183467.access$5000(this.outer);
        this.outer.trackTitle = this.item.title;
        // Null info blanks artist, album and year, so no earlier track's values remain.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackYear = trackInfo.year;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        Audio183467.access$4800(this.outer);
        // trackInfoLoaded is set before showDialog(2), so the dialog sees the loaded state.
        this.outer.trackInfoLoaded = true;
        Audio183467.access$5200(this.outer);
        this.outer.showDialog(2);
    }
}
