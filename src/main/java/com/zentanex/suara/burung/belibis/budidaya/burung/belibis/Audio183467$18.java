package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

final class Audio183467$18 implements Runnable {
    final Audio183467 outer;
    final AudioItem item;

    Audio183467$18(final Audio183467 aThis, final AudioItem audioItem)
    {
        this.outer  = aThis;
        this.item   = audioItem;
    }

    @Override
    public final void run()
    {
        // Path without fetched info: only the title and description come from the item, and the
        // other fields are blanked.
        this.outer.removeDialog(3);
        Audio183467.access$5000(this.outer);
        Audio183467.access$5200(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        Audio183467.access$4800(this.outer);
        this.outer.trackInfoLoaded = true;
        this.outer.showDialog(2);
    }
}
