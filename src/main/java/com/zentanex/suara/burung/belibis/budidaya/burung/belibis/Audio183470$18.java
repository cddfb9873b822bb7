package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Gives the same result as the track-info callback with null info, except that access$5200 runs
 * before the fields are filled rather than after.
 */
final class Audio183470$18 implements Runnable {
    Audio183470$18(Audio183470 audio183470, AudioItem audioitem) {
        audio = audio183470;
        item = audioitem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio183470.access$5000(audio);
        Audio183470.access$5200(audio);
        audio.infoTitle = item.title;
        audio.infoPrimaryText = "";
        audio.infoSecondaryText = "";
        audio.infoDetailText = "";
        audio.infoExtraText = "";
        audio.infoDescription = item.description;
        Audio183470.access$4800(audio);
        audio.trackInfoReady = true;
        audio.showDialog(2);
    }

    final Audio183470 audio;
    final AudioItem item;
}
