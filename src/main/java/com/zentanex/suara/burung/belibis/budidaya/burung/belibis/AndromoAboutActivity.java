package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {

	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		// Set up toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The layout may lack a toolbar; the action bar then comes from the theme and may not
		// exist, hence the null check below.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.a();
			actionBar.c(false);
			actionBar.b();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Set title
			actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
		}

		// Each text view is filled only if it is present, so a layout without one of these ids
		// skips that line.
		TextView textView = (TextView) findViewById(R.id.app_version);
		if (textView != null) {
			// The version is inserted into the format string first and the result is parsed as
			// HTML, so markup in the string resource renders as styling.
			textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppInfo.getVersion(this))));
		}
		textView = (TextView) findViewById(R.id.app_developer);
		if (textView != null) {
			String author = "<b>indonesia</b>";
			textView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, author)));
			textView.setVisibility(author != null ? View.VISIBLE : View.GONE);
		}
		textView = (TextView) findViewById(R.id.build_version);
		if (textView != null) {
			textView.setText(getString(R.string.about_dialog_build_version, "5.0.7/419"));
		}
		textView = (TextView) findViewById(R.id.copyright);
		if (textView != null) {
			textView.setText(getString(R.string.about_dialog_copyright, "2017"));
		}

		// HIDE ANALYTICS NOTICE
		View analyticsNotice = findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}

		// SHOW SEPARATOR LINE, HIDE ANDROMO ATTRIBUTION
		View view = findViewById(R.id.about_separator);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		view = findViewById(R.id.about_andromo);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		view = findViewById(R.id.andromo_logo);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		view = findViewById(R.id.andromo_banner);
		if (view != null) {
			view.setVisibility(View.GONE);
		}

		// HIDE CUSTOM TEXT VIEW
		view = findViewById(R.id.custom_text);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// finish() does not end the method; the item still goes to the superclass, whose
			// result is returned.
			case android.R.id.home:
				// Pressing Home button closes this activity
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
