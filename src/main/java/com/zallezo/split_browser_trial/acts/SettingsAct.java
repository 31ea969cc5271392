/*
 * Builds the preference screen and reacts to its entries. Start-page URLs are shown as summaries
 * and checked for a protocol prefix, and the zoom choice is shown by its display name. Form-data
 * and password saving are pushed at once into both split web views and every open tab. Other
 * entries open the help and about screens, the license dialog, or a dialog for clearing browsing
 * data. These handlers reach the live web views through the main activity and tab list held by the
 * application object, so that object must already be filled in.
 */
package com.zallezo.split_browser_trial.acts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zallezo.split_browser_trial.App;
import com.zallezo.split_browser_trial.AppUtils;
import com.zallezo.split_browser_trial.HistoryManager;
import com.zallezo.split_browser_trial.R;

import java.util.Arrays;

public class SettingsAct extends PreferenceActivity {
	
	/**
	 * Helper used here only to record whether the license was accepted or declined.
	 */
	private AppUtils eulaHelper = new AppUtils();
	
	/**
	 * Lets the user tick which kinds of browsing data to wipe; the dialog closes only after at
	 * least one box is ticked and clearData has run.
	 */
	private void showClearDataDialog() {

		final View view = LayoutInflater.from(this).inflate(R.layout.clear_data_lyt, null);
		final CheckBox cacheBox = (CheckBox) view.findViewById(R.id.chkCache);
		final CheckBox historyBox = (CheckBox) view.findViewById(R.id.chkHistory);
		final CheckBox cookiesBox = (CheckBox) view.findViewById(R.id.chkCookies);
		final CheckBox formDataBox = (CheckBox) view.findViewById(R.id.chkFormData);
		final CheckBox passwordBox = (CheckBox) view.findViewById(R.id.chkPassword);
		
		// The positive button gets a null listener here; its real handler is attached once the
		// dialog is shown.
		final AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton(R.string.clear_sel_data, null).setNegativeButton(android.R.string.cancel, null).setTitle(R.string.clear_data).setView(view).create();
		
		// the positive button's listener is replaced so the dialog stays open when nothing is selected
		dialog.setOnShowListener(new OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialogInterface) {
		        
		        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
		        		new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				                // With nothing ticked, a toast asks for a selection and the dialog
				                // stays open.
				                if(!cacheBox.isChecked() 
				                && !historyBox.isChecked() 
				                && !cookiesBox.isChecked() 
				                && !formDataBox.isChecked() 
				                && !passwordBox.isChecked()) {
				                	Toast.makeText(SettingsAct.this, R.string.select_clear, Toast.LENGTH_SHORT).show();
				                }else{
				                	clearData(
				                			cacheBox.isChecked(),
				                			historyBox.isChecked(),
				                			cookiesBox.isChecked(),
				                			formDataBox.isChecked(),
				                			passwordBox.isChecked());
				                	dialog.dismiss();
				                }
				            }
				        });
		    }
		});

		dialog.show();
	}
	
	/**
	 * Each kind of data is cleared in its own try block, so a failure in one is logged and the
	 * rest are still attempted.
	 */
	private void clearData(boolean cache, boolean history, boolean cookies, boolean formData, boolean password){
		// Cache is cleared through the first split view only, with true also removing cached files
		// on disk.
		if(cache)
			try {
				((App)getApplication()).mainActivity.webView1.clearCache(true);
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "SettingsAct.clearCache", e);
			}
		
		// History is wiped from both split views and from every tab's back-forward list, then from
		// the app's own store through HistoryManager.
		if(history)
			try {
				((App)getApplication()).mainActivity.webView1.clearHistory();
				((App)getApplication()).mainActivity.webView2.clearHistory();
				
				for(SplitWebView wv : ((App)getApplication()).tabs)
					wv.clearHistory();
				
				HistoryManager.getInstance().clearHistory();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "SettingsAct.clearHistory", e);
			}
		
		if(cookies)
			try {
				CookieManager.getInstance().removeAllCookie();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "SettingsAct.clearCookies", e);
			}
		
		if(formData)
			try {
				WebViewDatabase.getInstance(this).clearFormData();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "SettingsAct.clearFormData", e);
			}
		
		if(password)
			try {
				WebViewDatabase.getInstance(this).clearUsernamePassword();
			} catch (Exception e) {
				Log.e("SPLIT_BRO_TRIAL", "SettingsAct.clearPassword", e);
			}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		// Shared by the three start-page entries: it shows the new URL as the summary, and if the
		// URL lacks a scheme it warns but still returns true, so the value is saved anyway.
		OnPreferenceChangeListener urlListener = new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String url = (String) newValue;
				preference.setSummary(url);
				
				if(!url.matches("^(https?|HTTPS?|file|FILE):///?.*"))
					new AlertDialog.Builder(SettingsAct.this).setPositiveButton(android.R.string.ok, null)
						.setTitle(R.string.missing_protocol).setMessage(R.string.protocol_sure).show();
				return true;
			}
		};
		
		findPreference("START_PG1").setOnPreferenceChangeListener(urlListener);
		// At startup the summary shows the saved value, or the fallback given here when nothing
		// has been saved yet.
		findPreference("START_PG1").setSummary(
			PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG1", "http://www.youtube.com"));
		
		findPreference("START_PG2").setOnPreferenceChangeListener(urlListener);
		findPreference("START_PG2").setSummary(
			PreferenceManager.getDefaultSharedPreferences(this).getString("START_PG2", "http://www.google.com"));
		
		findPreference("NEW_TAB_PG").setOnPreferenceChangeListener(urlListener);
		findPreference("NEW_TAB_PG").setSummary(
			PreferenceManager.getDefaultSharedPreferences(this).getString("NEW_TAB_PG", "http://www.yahoo.com"));
		
		// The stored value is a code from zoomValues, and its position there picks the label from
		// zoomNames, so both arrays must list entries in the same order and every stored value
		// must appear in zoomValues.
		findPreference("ZOOM_OUT_LEVEL").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(
					getResources().getStringArray(R.array.zoomNames)[
					  Arrays.asList(getResources().getStringArray(R.array.zoomValues)).
					  indexOf((String)newValue)]
				);
				return true;
			}
		});
		// Same lookup for the initial summary, with MEDIUM assumed when nothing is stored yet.
		findPreference("ZOOM_OUT_LEVEL").setSummary(
			getResources().getStringArray(R.array.zoomNames)[
			   Arrays.asList(getResources().getStringArray(R.array.zoomValues)).
			   indexOf(PreferenceManager.getDefaultSharedPreferences(this).getString("ZOOM_OUT_LEVEL", "MEDIUM"))]
		);
		
		// The new setting is applied at once to both split views and every tab; returning true
		// lets the preference store the value as well.
		findPreference("SAVE_FORM").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				
				((App)getApplication()).mainActivity.webView1.getSettings().setSaveFormData(value);
				((App)getApplication()).mainActivity.webView2.getSettings().setSaveFormData(value);
				
				for(SplitWebView wv : ((App)getApplication()).tabs)
					wv.getSettings().setSaveFormData(value);
				
				return true;
			}
		});
		
		// Same pattern as form data, applied to saved passwords.
		findPreference("SAVE_PWD").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				
				((App)getApplication()).mainActivity.webView1.getSettings().setSavePassword(value);
				((App)getApplication()).mainActivity.webView2.getSettings().setSavePassword(value);
				
				for(SplitWebView wv : ((App)getApplication()).tabs)
					wv.getSettings().setSavePassword(value);
				
				return true;
			}
		});
		
		findPreference("CLEAR_ALL").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showClearDataDialog();
				return true;
			}
		});
		
		findPreference("HELP").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsAct.this, HelpAct.class));
				return true;
			}
		});
		
		findPreference("EULA").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The license text is HTML, and the link movement method makes its links tappable.
				final View view = LayoutInflater.from(SettingsAct.this).inflate(R.layout.eula_dlg, null);			
				TextView txtEULA = (TextView) view.findViewById(R.id.txtEula);
				txtEULA.setText(Html.fromHtml(getString(R.string.eula_text)));
				txtEULA.setMovementMethod(LinkMovementMethod.getInstance());
				
				// The dialog cannot be dismissed by back or by an outside tap, so it ends only
				// through Accept or Decline, and each stores the choice.
				new AlertDialog.Builder(SettingsAct.this).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						eulaHelper.setEulaAccepted(SettingsAct.this, true);
					}
				}).setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						eulaHelper.setEulaAccepted(SettingsAct.this, false);
					}
				}).setView(view).setCancelable(false).setTitle(getString(R.string.eula_title)).show();
				
				return true;
			}
		});
		
		findPreference("ABOUT").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingsAct.this, AboutAct.class));
				return true;
			}
		});
	}
}
