/*
 * Stateless helpers for views and strings. They read and write TextView text by id, and store the
 * EULA flag in default shared preferences. Small string routines handle URLs, query values, file
 * names and byte sizes, and getLastPart underlies both getFileName and getQueryValue.
 */
package com.zallezo.split_browser_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.f;

import java.text.DecimalFormat;
import java.util.Locale;

public class AppUtils {
	public boolean checkPlayServices(final Activity activity) {
		int resultCode = f.a(activity);
		// A nonzero code makes f.a build a dialog; cancelling that dialog finishes the activity,
		// and the method returns false.
		if (resultCode != 0) {
			Dialog dialog = f.a(resultCode, activity, 0);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					activity.finish();
				}
			});
			dialog.show();
			return false;
		} else {
			return true;
		}
	}
	
	public void setText(View v, int id, CharSequence text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	public String getText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public void dismissDialog(AlertDialog dialog) {
		if (dialog != null)
			dialog.dismiss();
	}

	public boolean isEulaAccepted(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("EULA", false);
	}

	public void setEulaAccepted(Context context, boolean accepted) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("EULA", accepted);
		edit.commit();
	}

	public String getTrimmedText(View v, int id) {
		String result = ((TextView) v.findViewById(id)).getText().toString()
				.trim();
		// Blank or whitespace-only text becomes null, so callers test a single value.
		if (result.length() == 0)
			result = null;
		return result;
	}

	public String getLastPart(String source, String sep) {
		// sep is a regular expression, and split drops trailing empty parts, so 'a/b/' yields 'b'.
		// When every part is empty, as for '/', the array is empty and source is returned.
		String[] parts = source.split(sep);
		return parts.length > 0 ? parts[parts.length - 1] : source;
	}

	public String getQueryValue(String query) {
		// Takes the text after the last '=' and strips single and double quotes, so name='x' gives
		// x. Without an '=' the result is null.
		if (query != null && query.contains("="))
			return getLastPart(query, "=").replaceAll("[\\\"']", "");
		return null;
	}

	public void setTextFromResource(Activity a, int viewId, int stringId) {
		((TextView) a.findViewById(viewId)).setText(a.getString(stringId));
	}

	public String normalizeUrl(String organic) {
		String url = organic;
		if (url != null) {
			if (!url.toLowerCase(Locale.US).contains("www.")
					&& !url.toLowerCase(Locale.US).contains("http")) {
				url = "www." + url;
			}
			if (!url.toLowerCase(Locale.US).contains(".com")) {
				url = url + ".com";
			}
		}
		return url;
	}

	public String formatSize(long bytes) {
		String result = "unknown";
		if (bytes > 0) {
			// Sizes above 1048576 bytes show in MB and smaller ones in KB: 1536 gives '1.5 KB' and
			// 3145728 gives '3.0 MB'.
			double size = bytes > 1048576
					 ? bytes / 1048576.0
					: bytes / 1024.0;
			String unit = bytes > 1048576 ? " MB" : " KB";
			DecimalFormat fmt = new DecimalFormat("###,###,###,##0.0");
			result = fmt.format(size) + unit;
		}

		return result;
	}

	public String getFileName(String absolutePath) {
		return getLastPart(absolutePath, "/");
	}
}
