/*
 * Stores visited pages in the history table, matched by URL: save updates the title and visit time
 * of a row with the same address, or inserts a new row. Favicons are written as PNG files in
 * app-private storage, and only the file name goes into the row. Lookups, updates and deletes all
 * match on the adrs column. Callers must call open first, as HistoryAct's delete tasks do.
 */
package com.zallezo.split_browser_trial.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.zallezo.split_browser_trial.HistoryEntry;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbHistory extends DbBase {
    
    private Context context;

    public DbHistory(Context context) {
        super(context);
        this.context = context;
    }
    
    private boolean exists(HistoryEntry historyEntry){
        
        // The address is passed as a bound argument, so it needs no quoting here.
        String sql = "select id from history"
                + " where adrs = ?";
        
        Cursor cursor = database.rawQuery(sql, new String[]{historyEntry.getUrl()});
                
        // Any number of matching rows counts as existing.
        boolean returnValue = cursor.getCount() > 0;
        cursor.close();
        
        return returnValue;
    }
    
    private void insert(HistoryEntry historyEntry){
        
        // Writing the icon first fills in its file name for the insert; with no icon, or after a
        // failed write, the column is NULL.
        saveIcon(historyEntry);
        
        // lastVisit receives the entry's timestamp as a bare number.
        String sql = "insert into history" 
                + " (name" + separator + "adrs" + separator + "iconFile" 
                    + separator + "lastVisit)"
                + " values (" + quote(historyEntry.getTitle()) + ", " 
                + quote(historyEntry.getUrl()) + ", " 
                + quote(historyEntry.getIconFileName()) + ", " 
                + historyEntry.getTimestamp() + ")";
        database.execSQL(sql);
    }
    
    private void saveIcon(HistoryEntry historyEntry){
        
        if(historyEntry.getIcon() == null)
            return;
        
        try{
            String name = "fav_" + new Date().getTime() + ".png";
            
            try (FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                historyEntry.getIcon().compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
            
            historyEntry.setIconFileName(name);
            
        }catch(Exception ex){
            Log.e("SPLIT_BRO_TRIAL", "DbHistory.insertHistory", ex);
        }
    }
    
    private void update(HistoryEntry historyEntry){
        
        // Only the title and visit time change; the stored icon file name stays as it was.
        String sql = "update history" 
                + " set "  
                + "name=" + quote(historyEntry.getTitle()) + separator
                + "lastVisit=" + historyEntry.getTimestamp()
                + " where adrs=" + quote(historyEntry.getUrl());
        
        database.execSQL(sql);
    }
	
    private void deleteIcon(HistoryEntry historyEntry){
        if(historyEntry.getIconFileName() != null)
            context.deleteFile(historyEntry.getIconFileName());
    }
    
    public void save(HistoryEntry historyEntry){
        // The match is on URL alone, so visiting the same address again refreshes the existing row
        // instead of adding another.
        if(exists(historyEntry))
            update(historyEntry);
        else
            insert(historyEntry);
    }
    
    public void deleteAll(List<HistoryEntry> history){
        
        // Icon files are removed only for entries in the given list, while the statement below
        // clears every row.
        for(HistoryEntry historyEntry : history)
            deleteIcon(historyEntry);
            
        String sql = "delete from history";
        database.execSQL(sql);
    }
    
    public List<HistoryEntry> loadAll(){
        List<HistoryEntry> history = new ArrayList<HistoryEntry>();
        
        // Columns are read by index in table order: id, name, adrs, iconFile, lastVisit, with the
        // last read as a long.
        Cursor cursor = database.rawQuery("select * from history order by name", null);
        
        if(cursor.moveToFirst())
            while (!cursor.isAfterLast()) {
                history.add(new HistoryEntry(
                        cursor.getInt(0), 
                        cursor.getString(1), 
                        cursor.getString(2), 
                        cursor.getString(3),
                        cursor.getLong(4)
                    ));            
                cursor.moveToNext();
        }
        cursor.close();        
        return history;
    }
	
	public void updateIcon(HistoryEntry historyEntry){
	    
	    // The icon is written to a new file, and every row with this address is pointed at it.
	    saveIcon(historyEntry);
	    
		String sql = "update history"
				+ " set " 
				+ "iconFile=" + quote(historyEntry.getIconFileName())
				+ " where adrs=" + quote(historyEntry.getUrl());
		database.execSQL(sql);
	}
	
	public void delete(HistoryEntry historyEntry){
	    
	    deleteIcon(historyEntry);
	    
		// Removes every row with this address, after deleting the file named on the entry passed
		// in.
		String sql = "delete from history where adrs =" + quote(historyEntry.getUrl());
		database.execSQL(sql);
	}
}
