/*
 * Both pictures are made by drawing a decor view into an ARGB_8888 bitmap of its laid-out size.
 * NATIVE graphics mode makes that drawing produce real pixels, and the qualifiers fix the screen
 * at 360 by 640 dp at xhdpi.
 */
package com.zallezo.split_browser_trial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zallezo.split_browser_trial.acts.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host here. Starts MainAct from the launcher intent, lets
 * the main looper run, saves the activity's window to target/screen.png and the dialog over it,
 * if any, to target/dialog.png, and prints the address each pane loaded. The README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent resolves to the manifest's launcher activity, so the start matches a
		// launch from the home screen; setup runs create through resume.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(MainAct.class, launch).setup().get();
		// Idling runs what creation and resume posted, such as page loads and the licence dialog,
		// before anything is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		save(activity.getWindow().getDecorView(), "target/screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is saved; one dismissed earlier is skipped.
		if (dialog != null && dialog.isShowing()) save(dialog.getWindow().getDecorView(), "target/dialog.png");
		MainAct main = (MainAct) activity;
		System.out.println("Pane 1 loaded: " + shadowOf(main.webView1).getLastLoadedUrl());
		System.out.println("Pane 2 loaded: " + shadowOf(main.webView2).getLastLoadedUrl());
	}

	private static void save(View view, String path) throws Exception {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path);
		// The path is relative, so the file lands under target in the working directory, and that
		// folder must already exist for the stream to open.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved: " + file.getAbsolutePath());
	}
}
