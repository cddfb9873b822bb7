package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Stand-in for the shrunk support library's PreferenceFragmentCompat on the framework's Fragment.
 * a() is the hook in which a subclass adds its preferences; it is called from onCreate.
 */
public abstract class PreferenceFragmentCompat extends Fragment {

    public abstract void a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }
}
