/*
 * Robolectric tests for the app's screens and its AspectRatioImageView: dashboard rows and menu
 * items must start the audio, about and settings activities, the about screen shows fixed facts
 * and closes on Home, and the view is measured under exact specs. Each test sets up its own
 * activity, so no state passes between tests. The helpers build sized drawables, exact specs and
 * text lookups.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void dashboardOpensTheAudioScreensAndItsMenuAboutAndSettings() {
        Activity dashboard = Robolectric.setupActivity(AndromoDashboardActivity.class);
        assertEquals("Suara Burung Belibis", dashboard.getActionBar().getTitle());
        ListView list = dashboard.findViewById(R.id.list);
        // Five rows are expected, so index 4, used below, is the last row.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Suara Belibis Pikat", list.getAdapter().getItem(4));
        // Clicking row 4 (position and id both 4) opens no real screen: the shadow records the
        // intent, and getNextStartedActivity then takes it.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals(Audio183479.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity already removed the row's intent, so this menu click's intent is
        // the next one in the queue.
        shadowOf(dashboard).clickMenuItem(R.id.menu_about);
        assertEquals(AndromoAboutActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
        assertEquals(AndromoPreferencesActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheAppsFactsAndHomeCloses() {
        Activity about = Robolectric.setupActivity(AndromoAboutActivity.class);

        assertEquals("About Suara Burung Belibis", about.getActionBar().getTitle());
        assertEquals("Version 1.0", text(about, R.id.app_version));
        assertEquals("Developed by indonesia", text(about, R.id.app_developer));
        assertEquals("Build 5.0.7/419", text(about, R.id.build_version));
        assertEquals("Copyright © 2017", text(about, R.id.copyright));
        // The separator stays visible while the five optional sections below are hidden.
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_separator).getVisibility());
        for (int id : new int[] {R.id.analytics_notice, R.id.about_andromo, R.id.andromo_logo,
                R.id.andromo_banner, R.id.custom_text}) {
            assertEquals(View.GONE, about.findViewById(id).getVisibility());
        }

        // Home, the action bar's up item, must finish the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void settingsShowsThePreferencesFragment() {
        Activity settings = Robolectric.setupActivity(AndromoPreferencesActivity.class);
        // The fragment has to be attached in the preferences_content container once setup has
        // finished.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.preferences_content)
                instanceof AndromoPreferencesFragment);
    }

    /**
     * With the other spec side at 500, a result of 150 shows that side was scaled from the
     * picture, not taken from the spec.
     */
    @Test
    public void aspectRatioImageViewMeasuresAsConfigured() {
        // Both sides: a 200x100 picture in 300x300 is scaled by 1.5.
        assertMeasures("both", 200, 100, 300, 300, 300, 150);
        // Width only: the width follows the spec, the height scales with it.
        assertMeasures("width", 100, 50, 300, 500, 300, 150);
        // Height only: the height follows the spec, the width scales with it.
        assertMeasures("height", 50, 100, 500, 300, 150, 300);

        // The ratio view caps the content: half of a 400 wide parent is 200.
        Activity activity = Robolectric.setupActivity(AndromoDashboardActivity.class);
        FrameLayout parent = new FrameLayout(activity);
        // Given the id that the ratioView attribute below names.
        parent.setId(R.id.preferences_content);
        parent.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "both")
                .addAttribute(R.attr.ratioView, "@id/preferences_content")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build());
        parent.addView(view);
        view.setImageDrawable(drawable(200, 100));
        view.measure(exactly(300), exactly(300));
        // 200 is half the 400 of the parent's layout params, not the 300 spec, and the 2:1 picture
        // brings the height to 100.
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }

    /**
     * Builds a view with only the adjust attribute and measures it under exact specs. It passes
     * adjust as the assertion message, so a failure names its case.
     */
    private static void assertMeasures(String adjust, int drawableWidth, int drawableHeight,
            int specWidth, int specHeight, int width, int height) {
        Activity activity = Robolectric.setupActivity(AndromoDashboardActivity.class);
        AspectRatioImageView view = new AspectRatioImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust).build());
        view.setImageDrawable(drawable(drawableWidth, drawableHeight));
        view.measure(exactly(specWidth), exactly(specHeight));
        assertEquals(adjust, width, view.getMeasuredWidth());
        assertEquals(adjust, height, view.getMeasuredHeight());
    }

    /**
     * The drawable reports the intrinsic size set here, which gives the view a picture of known
     * proportions without a bitmap.
     */
    private static ShapeDrawable drawable(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * A missing id or a view that is not a TextView fails with an exception, not an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
