package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    /**
     * Empty final override of onCreatePreferences; subclasses cannot replace it.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
