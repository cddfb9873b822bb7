package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.Toast;

final class Audio183479$19
        implements Runnable {

    Audio183479$19(final Audio183479 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 first so the failure toast is not shown under it.
        audio.removeDialog(3);

        final Toast toast = Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }

    private final Audio183479 audio;
}
