/*
 * Shows the help_act layout as a fixed screen; nothing is read, saved or changed after it is set.
 */
package com.zallezo.split_browser_trial.acts;

import android.app.Activity;
import android.os.Bundle;

import com.zallezo.split_browser_trial.R;

/**
 * Shows the help text: what the panes, the split bar, tabs, bookmarks, history, tools, clipboard
 * and the cast remote do.
 */
public class HelpAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_act);
	}
}
