/*
 * Shows the stored browsing history as a sorted list and returns a chosen URL to the caller as an
 * activity result, or acts on it from a context menu. The shared list from HistoryManager is
 * copied into sortedItems. The adapter displays that copy, and list positions index into it. Each
 * deletion runs in a background task that writes to the database first. It then changes the shared
 * list, re-sorts the copy and refreshes the adapter on the UI thread.
 */
package com.zallezo.split_browser_trial.acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.zallezo.split_browser_trial.App;
import com.zallezo.split_browser_trial.HistoryEntry;
import com.zallezo.split_browser_trial.HistoryManager;
import com.zallezo.split_browser_trial.PageItem;
import com.zallezo.split_browser_trial.R;
import com.zallezo.split_browser_trial.db.DbHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryAct extends Activity {
	
	private ListView sortedHistory;
	/**
	 * The list owned by HistoryManager itself, so removals here also change what the rest of the
	 * app sees.
	 */
	private List<HistoryEntry> history;
	/**
	 * Sorted copy the adapter is bound to; sortHistory must rebuild it after every change to
	 * history, or list positions stop matching entries.
	 */
	private List<HistoryEntry> sortedItems = new ArrayList<HistoryEntry>();
	
	private HistoryAdapter adapter;
	
	private MainAct mainAct;
	
	/**
	 * Refills the copy in place rather than replacing it, because the adapter holds a reference to
	 * this same list object; the order comes from HistoryEntry's natural ordering.
	 */
	private void sortHistory(){
		sortedItems.clear();
		sortedItems.addAll(history);
		Collections.sort(sortedItems);
	}
	
	private void confirmDeleteAll(){
		new AlertDialog.Builder(HistoryAct.this)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteAllHistoryTask().execute();
			}
		}).setNegativeButton(R.string.no, null).setTitle(R.string.delete_all_hist).setMessage(R.string.you_sure).show();
	}
	
	public void close(View view) {
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The menu position refers to sortedItems, not history, so the URL is read from the sorted
	    // copy.
	    final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    final String url = sortedItems.get(info.position).getUrl();
	    Intent intent;
	    
		switch (item.getItemId()) {
		
		case R.id.mnuOpen1st:
			intent = new Intent();
			// The extra's key tells the caller which of the two panes should open the URL; the
			// plain tap handler uses a third key.
			intent.putExtra("HIST_1ST", url);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.mnuOpen2nd:
			intent = new Intent();
			intent.putExtra("HIST_2ND", url);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.mnuAddBkHist:
		    // An already bookmarked URL only gets a toast; otherwise the editor is opened on the
		    // main activity and this screen finishes.
		    if(mainAct.isBookmarked(url)){
		        Toast.makeText(this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
		    }else{
		        mainAct.showBookmarkEditor(new PageItem(sortedItems.get(info.position).getTitle(), url, sortedItems.get(info.position).getIcon()));
		        finish();
	        }
		    break;
		case R.id.mnuCopyHistLink:
			 ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			 ClipData clip = ClipData.newPlainText(getString(R.string.link), url);
			 clipboard.setPrimaryClip(clip);
			 Toast.makeText(HistoryAct.this, R.string.copied_link, Toast.LENGTH_SHORT).show();
			break;
		case R.id.mnuShareHistLink:{
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "HistoryAct.mnuShareHistLink.startActivity", e);
				Toast.makeText(HistoryAct.this, R.string.no_app, Toast.LENGTH_SHORT).show();
			}
		}
		    break;
		case R.id.mnuDeleteHist:
		    // A probe entry built from the URL is looked up with contains and indexOf, so the task
		    // receives the instance actually held in history; if no entry compares equal, nothing
		    // is deleted.
		    HistoryEntry historyEntry = new HistoryEntry(url);
		    if(history.contains(historyEntry))
		        new DeleteHistoryTask().execute(history.get(history.indexOf(historyEntry)));
		    break;
		case R.id.mnuDeleteAllHist:
			confirmDeleteAll();
			break;
		}

	    return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hist_act);		
		
		// Main activity reference published by the application object; it must be set before this
		// screen opens, since the bookmark action calls it directly.
		mainAct = ((App)getApplication()).mainActivity;
		
		history = HistoryManager.getInstance().getEntries();
		sortHistory();
		adapter = new HistoryAdapter(this, R.layout.hist_list_itm, sortedItems);
		
		sortedHistory = (ListView) findViewById(R.id.hList);
		// The status view replaces the list whenever sortedItems is empty, for example after
		// deleting everything.
		sortedHistory.setEmptyView(findViewById(R.id.hStatus));
		sortedHistory.setAdapter(adapter);
		sortedHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent();
				intent.putExtra("HIST_URL", sortedItems.get(index).getUrl());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Long presses on the list open the menu built in onCreateContextMenu, and
		// onContextItemSelected handles the choice.
		registerForContextMenu(sortedHistory);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	  if (v.getId()==R.id.hList) {
	    menu.setHeaderTitle(R.string.history);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.ctx_hist_menu, menu);
	  }
	}
	
	/**
	 * Removes every history row and its icon files off the UI thread; it takes no arguments and
	 * reads the shared list directly.
	 */
	private class DeleteAllHistoryTask extends AsyncTask<HistoryEntry, Void, Void> {
		
		private ProgressDialog progressDialog;
		/**
		 * Set only after the database call succeeds, so the in-memory list is cleared only when
		 * the rows are gone.
		 */
		private boolean deleted;
		
		@Override
		protected Void doInBackground(HistoryEntry... historyEntries) {
		    
			DbHistory dbHistory = new DbHistory(HistoryAct.this);
			try {
				dbHistory.open();
				// Database errors are only logged; onPostExecute then keeps the in-memory list.
				dbHistory.deleteAll(history);
				deleted = true;
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "HistoryAct.DeleteAllHistoryTask", e);
			} finally {
				dbHistory.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (deleted) history.clear();
			// Re-sorting and notifying also run after a failure, where they just redisplay the
			// unchanged list.
			sortHistory();
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(HistoryAct.this);
			progressDialog.setIcon(0);
			progressDialog.setMessage(getString(R.string.deleting_all_hist));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Deletes one entry's row and icon file, then drops that same instance from the shared list.
	 */
	private class DeleteHistoryTask extends AsyncTask<HistoryEntry, Void, Void> {
	    
        private ProgressDialog progressDialog;
        private HistoryEntry historyEntry;
        
        @Override
        protected Void doInBackground(HistoryEntry... historyEntries) {
            DbHistory dbHistory = new DbHistory(HistoryAct.this);
            try {
                dbHistory.open();
                // The entry is kept in a field because onPostExecute does not receive the task's
                // arguments.
                historyEntry = historyEntries[0];
                dbHistory.delete(historyEntry);
            } catch (Exception e) {
                Log.e("SPLIT_BRO_TRIAL", "HistoryAct.DeleteHistoryTask", e);
                // Nothing is removed from the list when the stored row stays.
                historyEntry = null;
            } finally {
                dbHistory.close();
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            history.remove(historyEntry);
            sortHistory();
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
        
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HistoryAct.this);
            progressDialog.setIcon(0);
            progressDialog.setMessage(getString(R.string.deleting_hist));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
