/*
 * Stores bookmarks in the bookmark table and saves their favicons as PNG files in app-private
 * storage, keeping each file name in its row. save chooses between insert and update by the item's
 * position, which holds the row id, or -1 for a new item. Icon files are written before the SQL
 * that references them and deleted when a row is updated or removed. Callers must call open first.
 */
package com.zallezo.split_browser_trial.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.zallezo.split_browser_trial.PageItem;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbBookmark extends DbBase {
    
    private Context context;
	
	public DbBookmark(Context context) {
		super(context);
		this.context = context;
	}
	
	private void insert(PageItem pageItem){
	    
	    // Writing the icon first sets its file name on the item, so the insert stores that name;
	    // with no icon, or when writing fails, the column gets NULL.
	    saveIcon(pageItem);
				
		String sql = "insert into bookmark" 
				+ " (name" + separator + "adrs" + separator + "iconFile)"
				+ " values (" + quote(pageItem.getTitle()) + ", " + quote(pageItem.getUrl()) + ", " + quote(pageItem.getIconFileName()) + ")";
		database.execSQL(sql);
	}
	
	private void saveIcon(PageItem pageItem){
	    
	    if(pageItem.getIcon() == null)
	        return;
	    
	    try{
            // The name comes from the current time in milliseconds, giving fav_<millis>.png.
            String name = "fav_" + new Date().getTime() + ".png";
            
            try (FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                pageItem.getIcon().compress(Bitmap.CompressFormat.PNG, 90, fos);
            }
            
            // The name is set only once the file has been written and closed.
            pageItem.setIconFileName(name);
            
        }catch(Exception ex){
            Log.e("SPLIT_BRO_TRIAL", "DbBookmark.insertBookmark", ex);
        }
	}
	
	private void update(PageItem pageItem){
	    
	    deleteIcon(pageItem);
				
	    // the stored icon file was deleted above, so the reference is cleared
	    String sql = "update bookmark" 
	            + " set "  
	            + "name=" + quote(pageItem.getTitle()) + separator
	            + "adrs=" + quote(pageItem.getUrl()) + separator
	            + "iconFile=" + null
	            + " where id=" + pageItem.getPosition();
	    
	    database.execSQL(sql);
	}
	
	private void deleteIcon(PageItem pageItem){
	    if(pageItem.getIconFileName() != null)
	        context.deleteFile(pageItem.getIconFileName());
	}
    
    public void save(PageItem pageItem){
		// -1 marks an item not yet stored; any other position is taken as its row id.
		if(pageItem.getPosition() == -1)
			insert(pageItem);
		else
			update(pageItem);
	}
	
	public void deleteAll(List<PageItem> bookmarks){
	    
		// Files are removed only for the items passed in, while the statement below deletes every
		// row.
		for(PageItem pageItem : bookmarks)
		    deleteIcon(pageItem);
		    
		String sql = "delete from bookmark";
		database.execSQL(sql);
	}
	
	public List<PageItem> loadAll(){
		List<PageItem> bookmarks = new ArrayList<PageItem>();
		
		// Columns are read by index in table order: id, name, adrs, iconFile.
		Cursor cursor = database.rawQuery("select * from bookmark order by name", null);
		
		if(cursor.moveToFirst())
			while (!cursor.isAfterLast()) {
				bookmarks.add(new PageItem(
						cursor.getInt(0), 
						cursor.getString(1), 
						cursor.getString(2), 
						cursor.getString(3)
					));			
				cursor.moveToNext();
		}
		cursor.close();		
		return bookmarks;
	}
	
	public void updateIcon(PageItem pageItem){
	    
	    // Writes the current bitmap to a new file and points the row with this id at it.
	    saveIcon(pageItem);
	    
		String sql = "update bookmark" 
				+ " set " 
				+ "iconFile=" + quote(pageItem.getIconFileName())
				+ " where id=" + pageItem.getPosition();
		database.execSQL(sql);
	}
	
	public void delete(PageItem pageItem){
	    
	    deleteIcon(pageItem);
	    
	    database.execSQL("delete from bookmark where id =" + pageItem.getPosition());
	}
}
