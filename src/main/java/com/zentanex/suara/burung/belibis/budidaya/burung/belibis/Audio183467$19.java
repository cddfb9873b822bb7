package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.widget.Toast;

final class Audio183467$19 implements Runnable {
    final Audio183467 outer;

    Audio183467$19(final Audio183467 aThis)
    {
        this.outer = aThis;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // Removes dialog 3 and shows a long toast; track fields are left unchanged.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
