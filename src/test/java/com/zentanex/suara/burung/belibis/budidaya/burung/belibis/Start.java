/*
 * Prints the launcher screen's title and list rows. The package manager's launch intent names the
 * activity class, which is loaded by reflection and driven through its lifecycle with that intent.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays Android and opens the activity that the manifest's MAIN/LAUNCHER
 * filter names, then prints the screen's title and each row of its list.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, which would stop the test at the next
        // line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, and visible then attaches the window so the views
        // are shown.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();

        System.out.println(activity.getActionBar().getTitle());
        ListView list = activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i));
        }
    }
}
