/*
 * Queues requests for later upload and caches web pages in a second SQLite file, SQLiteDB1.
 * ofline_tbl holds one autoincrement row per queued request, added by insert_add_data, read by
 * getAllData and removed by id through deleteTitle. webview_tbl keeps one html_data per url,
 * because url is unique and insert_web_data replaces on conflict. open() must run before the read,
 * count and delete methods, which use the field it sets; the two insert methods fetch their own
 * handle.
 */
package com.cymevan.karamtraining.database_classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Upload_database {
    public static final String variables_for="offline";
    public static final String USER_ID="user_id";
    public static final String URL="url";
    public static final String DATA="data";
    public static final String FILES = "files";
    public static final String HTML_DATA = "html_data";
    public static final String EVENT_ID="event_id";


    private static final String TAG = "DBAdapter";	//used for logging database version changes


    /**
     * This file name differs from the other helper's SQLiteDB, so each file has its own schema and
     * version.
     */
    private static final String DATABASE_NAME = "SQLiteDB1";
    private static final int DATABASE_VERSION = 1;

    private static final String OFFLINE_TABLE="ofline_tbl";
    private static final String WEBVIEW_TABLE="webview_tbl";

    /**
     * The id column gives deleteTitle a key. The unique url column in the second table is what
     * CONFLICT_REPLACE matches on.
     */
    private static final String OFFLINE_TABLE_SQL="create table ofline_tbl (id INTEGER PRIMARY KEY AUTOINCREMENT,user_id text,event_id text,url text,data text,files text);";
    private static final String WEBVIEW_TABLE_SQL="create table webview_tbl (user_id text,url text unique,html_data text);";


    private final Context context;

    private UploadDbHelper helper;
    private SQLiteDatabase database;

    public Upload_database(Context ctx)
    {
        this.context = ctx;
        helper = new UploadDbHelper(context);
    }


    private static class UploadDbHelper extends SQLiteOpenHelper
    {
        UploadDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // A failure in either statement is printed and swallowed, so the helper still opens.
            try {
                db.execSQL(OFFLINE_TABLE_SQL);
                db.execSQL(WEBVIEW_TABLE_SQL);

            } catch (SQLException e) {
                e.printStackTrace();
            }}


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data"
            );
            // tables are dropped and recreated
            db.execSQL("DROP TABLE IF EXISTS ofline_tbl");
            db.execSQL("DROP TABLE IF EXISTS webview_tbl");


            // Recreating the tables after the drops leaves an empty but usable schema, while
            // queued rows and cached pages are lost.
            onCreate(db);
        }
    }

    public void close()
    {
        helper.close();
    }

    public Upload_database open()
    {
        database = helper.getWritableDatabase();
        return this;
    }



    public void insert_add_data(String userID, String url,String EVENTID, String Data,String Files) {
        // Logs every argument, including the full payload, at error level.
        Log.e("table size", " is a "+userID);
        Log.e("table size", " is 0 "+url);
        Log.e("table size", " is 1 "+EVENTID);
        Log.e("table size", " is 2 "+Data);
        Log.e("table size", " is 3 "+Files);
        database = helper.getReadableDatabase();
        database.beginTransaction();
        // The finally block makes endTransaction run even if insert throws, and in that case it
        // rolls back because setTransactionSuccessful was never reached.
        try {
            ContentValues values=new ContentValues();
            values.put(USER_ID, userID);
            values.put(URL, url);
            values.put(EVENT_ID, EVENTID);
            values.put(DATA, Data);
            values.put(FILES, Files);
            database.insert(OFFLINE_TABLE,null,values);
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();

        }
    }

    // a row with an already stored url is replaced
    public void insert_web_data(String userID, String url,String HTML_Data 	) {
        database = helper.getReadableDatabase();
        database.beginTransaction();
        try {

            ContentValues values=new ContentValues();
            values.put(USER_ID, userID);
            values.put(URL, url);
            values.put(HTML_DATA, HTML_Data);
            // Example: saving the same url twice deletes the first row and inserts the second, so
            // the table keeps one row for that url.
            database.insertWithOnConflict(WEBVIEW_TABLE,null,values,SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();

        }
    }

    public Cursor getAllData()
    {
        // Columns come back in the order user_id, event_id, url, data, files, which is indexes 0
        // to 4 on the Cursor.
        return database.query(OFFLINE_TABLE, new String[] {USER_ID,EVENT_ID, URL, DATA ,FILES}, null, null, null, null, null);
    }
    public Cursor getAll_webData()
    {
        // Returns the url and cached HTML of every stored page.
        return database.query(WEBVIEW_TABLE, new String[] {URL,HTML_DATA }, null, null, null, null, null);
    }
    public Cursor getSingle_Rowdata(String qry)
    {
        return database.rawQuery(qry, null);
    }


    public long checktblsize(String table_name) {
        return DatabaseUtils.queryNumEntries(database, table_name);
    }
    public boolean deleteTitle(String rowID)
    {
        // The id is bound as an argument. The method returns true when at least one row was
        // deleted and false when no row has that id.
        return database.delete(OFFLINE_TABLE, "id=?", new String[] {String.valueOf(rowID)}) > 0;
    }


}
