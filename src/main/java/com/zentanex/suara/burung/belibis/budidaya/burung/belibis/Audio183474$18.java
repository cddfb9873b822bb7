package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Gives the same result as the track-info callback with null info, except that access$5200 runs
 * before the fields are filled rather than after.
 */
final class Audio183474$18 implements Runnable {
    Audio183474$18(Audio183474 audio183474, AudioItem audioitem) {
        audio = audio183474;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio183474.access$5000(audio);
        Audio183474.access$5200(audio);
        audio.infoTitle = item.title;
        audio.infoPrimaryText = "";
        audio.infoSecondaryText = "";
        audio.infoDetailText = "";
        audio.infoExtraText = "";
        audio.infoDescription = item.description;
        Audio183474.access$4800(audio);
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }

    final Audio183474 audio;
    final AudioItem item;
}
