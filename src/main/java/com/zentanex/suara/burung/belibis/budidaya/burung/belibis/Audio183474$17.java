package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Fills the activity's info fields from fetched track info, then swaps dialog 3 for dialog 2.
 */
final class Audio183474$17 implements TrackInfoCallback {
    Audio183474$17(Audio183474 audio183474, AudioItem audioitem) {
        audio = audio183474;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio183474.access$5000(audio);
        audio.infoTitle = item.title;
        // A null result leaves the three info texts empty rather than null. Title and description
        // always come from the item, and extra text is always cleared.
        if(trackinfo != null) {
            audio.infoPrimaryText = trackinfo.artist;
            audio.infoSecondaryText = trackinfo.album;
            audio.infoDetailText = trackinfo.year;
        } else {
            audio.infoPrimaryText = "";
            audio.infoSecondaryText = "";
            audio.infoDetailText = "";
        }
        audio.infoExtraText = "";
        audio.infoDescription = item.description;
        Audio183474.access$4800(audio);
        audio.trackInfoReady = true;
        Audio183474.access$5200(audio);
        audio.showDialog(2);
    }

    final Audio183474 audio;
    final AudioItem item;
}
