/*
 * Runs onCreatePreferences from onCreate with a null root key, where the library's fragment reads
 * that key from its arguments.
 */
package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Stand-in for the support library's PreferenceFragmentCompat on the framework's Fragment.
 * onCreatePreferences is the hook in which a subclass adds its preferences; it is called from
 * onCreate, with no root key.
 */
public abstract class PreferenceFragmentCompat extends Fragment {

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }
}
