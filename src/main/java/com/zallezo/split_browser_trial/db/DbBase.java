/*
 * Opens the app's SQLite database and gives subclasses three things: the open connection, a
 * quoting helper for building SQL by string concatenation, and a shared column separator. The
 * inner helper creates the bookmark table with two seed rows and the history table with an index
 * on its address column, at schema version 2. Callers create a subclass, call open before any
 * query and call close afterwards.
 */
package com.zallezo.split_browser_trial.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbBase {
	
	protected SQLiteDatabase database;
    protected final String separator = ", ";
    private DbOpenHelper helper;    
    
    public DbBase(Context context){
        helper = new DbOpenHelper(context);
    }
    
    // Wraps the value in single quotes for SQL, doubling any embedded quotes
    protected String quote(String str){
		// Callers concatenate the result, so a null comes out as the bare word null, which SQL
		// reads as NULL.
		if(str==null)
			return null;
		return "'" + str.replaceAll("\'","''")+ "'";
	}
    
    public void open(){
    	// SQLite enforces foreign keys per connection, so enforcement is switched on at every
    	// open.
    	database = helper.getWritableDatabase();
    	database.execSQL("PRAGMA foreign_keys=ON;");
    }
    
    public void close(){
        // Closing the helper also closes the database it handed out, so the database field must
        // not be used after this.
        helper.close();
    }

    private class DbOpenHelper extends SQLiteOpenHelper {        
    	
		public DbOpenHelper(Context context) {
			// 2 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on
			// existing databases.
			super(context, "split_browser.db", null, 2);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {			
				StringBuilder builder = new StringBuilder();
				builder.append("create table bookmark (");
	 			builder.append("id integer primary key autoincrement, ");
	 			builder.append("name text" + DbBase.this.separator);
	 			builder.append("adrs text" + DbBase.this.separator);
	 			builder.append("iconFile text");
	 			builder.append(")");
	 			db.execSQL(builder.toString());
	 			
	 			// Two bookmark rows are seeded with no icon file.
	 			db.execSQL("insert into bookmark" 
	 					+ " (name" + separator + "adrs)"
	 					+ " values (\"Amazon\", \"http://www.amazon.com/\")");
	 			db.execSQL("insert into bookmark" 
	 					+ " (name" + separator + "adrs)"
	 					+ " values (\"Wikipedia\", \"http://en.wikipedia.org/wiki/Main_Page\")");
	 			
	 			builder = new StringBuilder();
				builder.append("create table history (");
	 			builder.append("id integer primary key autoincrement, ");
	 			builder.append("name text" + DbBase.this.separator);
	 			builder.append("adrs text" + DbBase.this.separator);
	 			builder.append("iconFile text" + DbBase.this.separator);
	 			builder.append("lastVisit integer");
	 			builder.append(")");
	 			db.execSQL(builder.toString());
	 			// The index serves lookups by address, which DbHistory uses for every exists,
	 			// update and delete.
	 			db.execSQL("create index hist_adrs_idx on history (adrs)");	 			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores the version numbers and creates the history table and its index only when
			// they are absent; bookmark rows are left as they are.
			StringBuilder builder = new StringBuilder();
			builder.append("create table if not exists history (");
 			builder.append("id integer primary key autoincrement, ");
 			builder.append("name text" + DbBase.this.separator);
 			builder.append("adrs text" + DbBase.this.separator);
 			builder.append("iconFile text" + DbBase.this.separator);
 			builder.append("lastVisit integer");
 			builder.append(")");
 			db.execSQL(builder.toString());
 			db.execSQL("create index if not exists hist_adrs_idx on history (adrs)");
		}
	}
}
