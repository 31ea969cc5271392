/*
 * Process-wide singleton keeping an in-memory list of visited pages that mirrors a DbHistory
 * store. load stores the context and starts a background read. If the read succeeds, the list is
 * replaced on the main thread with the stored rows and their decoded icons. Each visit, title
 * change or icon change updates the list at once, then writes the affected entry in an AsyncTask
 * that opens and closes its own DbHistory. load must run before any write, because every task
 * builds its DbHistory from the stored context.
 */
package com.zallezo.split_browser_trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zallezo.split_browser_trial.db.DbHistory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoryManager {
	private static HistoryManager instance = null;
	private Context context;
	/**
	 * Entries are matched by URL through PageItem.equals, so contains and indexOf find an entry
	 * from a URL-only key.
	 */
	private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
	
	private HistoryManager(){		
	}

	public static HistoryManager getInstance() {
		if (instance == null)
			instance = new HistoryManager();
		return instance;
	}
	
	private class SaveHistoryTask extends AsyncTask<HistoryEntry, Void, Void> {
		protected Void saveInBackground(HistoryEntry... items) {
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				// Only the first argument is saved; every execute call in this class passes
				// exactly one entry.
				db.save(items[0]);
				db.close();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "HistoryManager.SaveHistoryTask", e);
			}
			return null;
		}

		@Override
		protected Void doInBackground(HistoryEntry... items) {
			return saveInBackground(items);
		}
	}
	
	private class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
		private List<HistoryEntry> loaded = new ArrayList<HistoryEntry>();

		private void loadFavIcons() {
			for (HistoryEntry item : loaded) {
				if (item.getIconFileName() != null) {
					try (FileInputStream fis = context.openFileInput(item
								.getIconFileName())) {
						// A missing or unreadable icon file is logged and leaves that entry's icon
						// unset without failing the whole load.
						item.setIcon(BitmapFactory.decodeStream(fis));
					} catch (IOException e) {
						Log.e("SPLIT_BRO_TRIAL", "HistoryManager.loadFavIcons", e);
					}
				}
			}
		}

		protected Boolean loadHistory(Void... voids) {
			boolean success = true;
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				loaded = db.loadAll();
				db.close();
				// Icons are decoded here on the background thread, so onPostExecute only swaps
				// lists.
				loadFavIcons();
			} catch (Exception e) {
				success = false;
				Log.e("SPLIT_BRO_TRIAL", "HistoryManager.GetHistoryTask", e);
			}
			return success;
		}

		protected void onHistoryLoaded(Boolean result) {
			if (result) {
				// On failure, the current list stays as it was.
				entries.clear();
				entries.addAll(loaded);
				loaded.clear();
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return loadHistory(voids);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onHistoryLoaded(result);
		}
	}
	
	private void saveEntry(HistoryEntry item) {
		// A repeat visit keeps the listed entry and only refreshes its timestamp, so any title or
		// icon passed with it is not applied. A new URL is appended and saved whole.
		if (entries.contains(item)) {
			HistoryEntry tmpItem = entries.get(entries.indexOf(item));
			tmpItem.setTimestamp(new Date().getTime());
			new SaveHistoryTask().execute(tmpItem);
		} else {
			entries.add(item);
			new SaveHistoryTask().execute(item);
		}
	}
	
	public void load(Context ctx){
		this.context = ctx;
		new LoadHistoryTask().execute();
	}
	
	public void addVisit(String url) {
		saveEntry(new HistoryEntry(url, new Date().getTime()));
	}

	public void addVisitWithIcon(String url, Bitmap icon) {
		saveEntry(new HistoryEntry(url, icon, new Date().getTime()));
	}

	public void addVisitWithTitle(String url, String title) {
		saveEntry(new HistoryEntry(url, title, new Date().getTime()));
	}

	public void addVisitWithTitleAndIcon(String url, String title, Bitmap icon) {
		saveEntry(new HistoryEntry(url, title, icon, new Date().getTime()));
	}

	public List<HistoryEntry> getEntries() {
		return entries;
	}

	public boolean updateIcon(String url, Bitmap icon) {
		boolean retval = true;
		// Returns false whenever the URL is listed, even if it already had an icon and nothing
		// changed. It returns true when no entry matched or an argument was null.
		if (icon != null && url != null
				&& entries.contains(new HistoryEntry(url))) {
			HistoryEntry tmpItem = entries.get(entries
					.indexOf(new HistoryEntry(url)));
			if (tmpItem.getIcon() == null) {
				tmpItem.setIcon(icon);
				new UpdateIconTask().execute(tmpItem);
			}
			retval = false;
		}
		return retval;
	}

	private class UpdateIconTask extends
			AsyncTask<HistoryEntry, Integer, Void> {
		protected Void updateIconInBackground(HistoryEntry... items) {
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				db.updateIcon(items[0]);
				db.close();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "HistoryManager.UpdateHistoryIconTask", e);
			}
			return null;
		}

		@Override
		protected Void doInBackground(HistoryEntry... items) {
			return updateIconInBackground(items);
		}
	}

	public boolean updateTitle(String url, String title) {
		boolean retval = true;
		// Follows the same return rule as updateIcon, but here the title is always overwritten and
		// saved.
		if (title != null && url != null
				&& entries.contains(new HistoryEntry(url))) {
			HistoryEntry tmpItem = entries.get(entries
					.indexOf(new HistoryEntry(url)));
			tmpItem.setTitle(title);
			new SaveHistoryTask().execute(tmpItem);
			retval = false;
		}
		return retval;
	}
	
	public void clearHistory() {
		new DeleteAllTask().execute(entries.toArray(new HistoryEntry[0]));
	}
	
	private class DeleteAllTask extends AsyncTask<HistoryEntry, Integer, Void> {
		private List<HistoryEntry> deleted;

		protected Void deleteInBackground(HistoryEntry... items) {
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				// Deletes using a copy of the entries taken on the main thread; once the rows are
				// gone, those entries leave the list later, on the main thread.
				db.deleteAll(Arrays.asList(items));
				deleted = Arrays.asList(items);
				db.close();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "MainAct.DeleteAllHistoryTask", e);
			}
			return null;
		}

		protected void onDeleteDone(Void v) {
			// deleted stays null when the database step threw, so on failure the list is
			// untouched.
			if (deleted != null) entries.removeAll(deleted);
		}

		@Override
		protected Void doInBackground(HistoryEntry... items) {
			return deleteInBackground(items);
		}

		@Override
		protected void onPostExecute(Void v) {
			onDeleteDone(v);
		}
	}

}
