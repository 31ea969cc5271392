/*
 * Fills the about screen's text view from the about_text format string, given the app name and the
 * version name that the package manager reports for this package.
 */
package com.zallezo.split_browser_trial.acts;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zallezo.split_browser_trial.R;

/**
 * Shows the app's name, its version as the package gives it, and that this is the trial edition.
 */
public class AboutAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		// Keeps its initial value when the lookup fails, so the text is still set, just without a
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SPLIT_BRO_TRIAL", "AboutAct.onCreate ERROR!", e);
		}
		((TextView) findViewById(R.id.txtAbout)).setText(getString(R.string.about_text, getString(R.string.app_name), version));
	}
}
