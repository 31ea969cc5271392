package com.zallezo.split_browser_trial;

import android.app.AlertDialog;
import com.zallezo.split_browser_trial.acts.MainAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainAct act = TestHost.start(TestHost.launcherIntent()).get();
		assertTrue(TestHost.latestDialog().isShowing());
		TestHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://www.youtube.com", TestHost.loaded(act.webView1));
	}
}
