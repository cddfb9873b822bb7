/*
 * Launcher screen: it fills its list with the audio screens' titles and starts the matching screen
 * on a tap. For this to work, SCREENS and TITLES must stay the same length and in the same order.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the audio screens by title and opens the one chosen.
 */
public class AndromoDashboardActivity extends ActionBarListDashboardActivity {

	// The audio screens, each with the string resource of its title
	private static final Class<?>[] SCREENS = {
			Audio183467.class, Audio183470.class, Audio183474.class, Audio183478.class, Audio183479.class};
	/**
	 * TITLES[i] is the title of the screen at SCREENS[i].
	 */
	private static final int[] TITLES = {
			R.string.audio183467_title, R.string.audio183470_title, R.string.audio183474_title,
			R.string.audio183478_title, R.string.audio183479_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);

		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		// The activity itself handles row clicks, in onItemClick below.
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes SCREENS directly, because the rows were built from TITLES in the same
		// order.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
