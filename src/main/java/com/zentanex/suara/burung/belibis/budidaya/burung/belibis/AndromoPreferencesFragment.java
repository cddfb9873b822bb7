package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Empty final override of a(); subclasses cannot replace it.
     */
    @Override
    public final void a() {
    }
}
