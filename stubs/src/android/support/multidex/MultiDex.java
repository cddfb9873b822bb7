/*
 * An installer whose install does nothing, unlike the support library's MultiDex, which loads
 * secondary dex files on older Android.
 */
package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex installer. The app is built into one dex, so there
 * is nothing to install.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
