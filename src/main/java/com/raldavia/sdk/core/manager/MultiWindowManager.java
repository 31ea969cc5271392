/*
 * Wraps a multi-window controller that exists only when the device reports the feature checked in
 * isSupported. The constructor creates the controller and sets enabled together. getRunningTasks
 * translates a small mode code through mapFlags and returns null while disabled. Drops reported to
 * the inner drag listener reach the listener field only while enabled and a listener is set.
 */
package com.raldavia.sdk.core.manager;

import android.multiwindow.MultiWindowController;
import android.multiwindow.MultiWindowDragListener;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.DragEvent;

import com.raldavia.listener.drag.DragEventListener;

import java.util.List;

public class MultiWindowManager {
	private MultiWindowController client;
	private boolean enabled = false;
	/**
	 * Package-private and null by default, so drops are ignored until something assigns it.
	 */
	DragEventListener listener = null;

	private static String multiWindowFeature = "com.sec.feature.multiwindow";
	private static String phoneFeature = "com.sec.feature.multiwindow.phone";
	private static String tabletFeature = "com.sec.feature.multiwindow.tablet";

	MultiWindowDragListener dragListener = new MultiWindowDragListener() {
		@Override
		public void onDrop(DragEvent event) {
			if (enabled && listener != null) {
				listener.onDragEvent(event);
			}
		}
	};

	public MultiWindowManager(Context context) {
		if (!isSupported(context)) {
			Log.e("SMultiWindowManager",
					"This Model is not supported in MultiWindow.");
		} else {
			client = new MultiWindowController(context);
			enabled = true;
		}
	}

	public static boolean isSupported(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// A missing PackageManager is treated as unsupported rather than failing.
		if (packageManager != null) {
			return packageManager.hasSystemFeature(multiWindowFeature);
		} else {
			return false;
		}
	}

	// Maps the mode values 0, 1, 2, 4 and 5 to the controller's task flags
	private int mapFlags(int flags) {
		// Any mode outside the five listed falls through and yields 0; for example, mapFlags(3)
		// returns 0.
		int type = 0;

		if (flags == 0)
			type = MultiWindowController.MODE_SPLIT;
		else if (flags == 1)
			type = MultiWindowController.MODE_FREEFORM;
		else if (flags == 2) {
			type = MultiWindowController.MODE_SPLIT
					| MultiWindowController.MODE_FREEFORM;
		} else if (flags == 4) {
			type = MultiWindowController.MODE_SPLIT
					| MultiWindowController.OPTION_BOTTOM;
		} else if (flags == 5) {
			type = MultiWindowController.MODE_SPLIT
					| MultiWindowController.OPTION_CENTER;
		}
		return type;
	}

	public List<ActivityManager.RunningTaskInfo> getRunningTasks(int mode) {
		List<ActivityManager.RunningTaskInfo> result = null;

		if (enabled) {
			int flags = mapFlags(mode);
			// client is non-null whenever enabled is true, because the constructor sets both
			// together.
			result = client.getTasks(flags);
		}
		return result;
	}
}
