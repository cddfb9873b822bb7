package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.Toast;

/**
 * When track info cannot be fetched, closes dialog 3 and shows a long toast.
 */
final class Audio183470$19 implements Runnable {
    Audio183470$19(Audio183470 audio183470) {
        audio = audio183470;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio183470 audio;
}
