/*
 * Keeps downloaded training data as JSON text in a local SQLite file named SQLiteDB, with one
 * table per record kind and each row holding a whole JSONArray in json_data. The nested helper
 * creates the nine tables the first time the file is opened. open() must run before
 * deleteAll_data, getAllData, getSingle_Rowdata and the count methods, because they use the
 * database field it sets; insert_data fetches its own handle from the helper. close() releases the
 * helper's connection, and deleteAll_table removes the whole file.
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

import org.json.JSONArray;

public class Data_daowload {
    public static final String safety="variables";
    public static final String FROM_DATE = "from_date";
    public static final String TO_DATE = "to_date";
    public static final String TRAINING_TYPE = "training_type";
    public static final String GENERATED_BY = "generated_by";
    public static final String CO_TRAINER = "co_trainer";
    public static final String TRAINER = "trainer";
    public static final String ADDRESS = "address";
    public static final String CLIENT_NAME = "client_name";
    /**
     * Column name shared by all nine tables and used by insert_data to write and getAllData to
     * read.
     */
    public static final String JSON_DATA="json_data";
    public static final String VIEW_COUNT="view_count";
    public static final String KOTS_ID_SHOW="kots_id_show";
    public static final String EVENT_ID="event_id";


    private static final String TAG = "DBAdapter";	//used for logging database version changes


    private static final String DATABASE_NAME = "SQLiteDB";
    /**
     * When this value is raised, SQLiteOpenHelper calls onUpgrade on devices that hold a file
     * created with an older value.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * All nine tables have this same shape: an autoincrement id plus one json_data text column.
     * Their names are the values callers pass as table_name.
     */
    private static final String SAFETYCHECK_TABLE_SQL="create table safetycheck (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String ATTENDANCE_TABLE_SQL="create table attendance (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String CLASSROOM_TABLE_SQL="create table classroom (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String TOOLBOX_TABLE_SQL="create table toolbox (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String SEFETYPLEDGE_TABLE_SQL="create table sefetypledge (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String TRAINING_EVALUATION_TABLE_SQL="create table training_evaluation (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String MEDICAL_DECLARATION_TABLE_SQL="create table medical_declaration (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String PRACTICAL_ASSESSMENT_TABLE_SQL="create table practical_assessment (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";
    private static final String TRAINEE_FEEDBACK_TABLE_SQL="create table trainee_feedback (id INTEGER PRIMARY KEY AUTOINCREMENT,json_data text);";



    private final Context context;

    private DataDbHelper helper;
    /**
     * Stays null until open() or insert_data assigns it, so the query, count and delete methods
     * need one of those to run first.
     */
    private SQLiteDatabase database;

    public Data_daowload(Context ctx)
    {
        this.context = ctx;
        helper = new DataDbHelper(context);
    }


    private static class DataDbHelper extends SQLiteOpenHelper
    {
        DataDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // An SQLException from any statement is printed and swallowed, so tables after the
            // failing one are not created while the open still completes.
            try {

                db.execSQL(SAFETYCHECK_TABLE_SQL);
                db.execSQL(ATTENDANCE_TABLE_SQL);
                db.execSQL(CLASSROOM_TABLE_SQL);
                db.execSQL(TOOLBOX_TABLE_SQL);
                db.execSQL(SEFETYPLEDGE_TABLE_SQL);
                db.execSQL(TRAINING_EVALUATION_TABLE_SQL);
                db.execSQL(MEDICAL_DECLARATION_TABLE_SQL);
                db.execSQL(PRACTICAL_ASSESSMENT_TABLE_SQL);
                db.execSQL(TRAINEE_FEEDBACK_TABLE_SQL);

            } catch (SQLException e) {
                e.printStackTrace();
            }}


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drops all nine tables, losing every stored array, as the log message says.
            Log.e(TAG, "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data"
            );
            // table will be dropped
            db.execSQL("DROP TABLE IF EXISTS safetycheck");
            db.execSQL("DROP TABLE IF EXISTS attendance");
            db.execSQL("DROP TABLE IF EXISTS classroom");
            db.execSQL("DROP TABLE IF EXISTS toolbox");
            db.execSQL("DROP TABLE IF EXISTS sefetypledge");
            db.execSQL("DROP TABLE IF EXISTS training_evaluation");
            db.execSQL("DROP TABLE IF EXISTS medical_declaration");
            db.execSQL("DROP TABLE IF EXISTS practical_assessment");
            db.execSQL("DROP TABLE IF EXISTS trainee_feedback");

        }
    }

    public void close()
    {
        helper.close();
    }

    public Data_daowload open()
    {
        // The first call creates the file and runs onCreate. Returning this allows chaining, e.g.
        // new Data_daowload(ctx).open().
        database = helper.getWritableDatabase();
        return this;
    }

    public void deleteAll_table()
    {
        // Deletes the SQLiteDB file by name through the Context, removing every table at once
        // rather than deleting rows through the open handle.
        context.deleteDatabase(DATABASE_NAME);
    }
    public void deleteAll_data(String table_name)
    {
        // A null where clause deletes every row of the given table.
        database.delete(table_name,null,null);
    }



    // replaces the table's contents with a single row holding the given data
    public void insert_data(String table_name,JSONArray data 	) {
        // Delete and insert run in one transaction, so the emptied table and its new row are
        // committed together when endTransaction follows setTransactionSuccessful.
        database = helper.getReadableDatabase();
        database.beginTransaction();
        // deleteAll_data uses the field that was just reassigned, so it runs inside this
        // transaction.
        deleteAll_data(table_name);
        ContentValues values=new ContentValues();
        // Concatenation stores JSONArray.toString(). A null array becomes the text "null".
        values.put(JSON_DATA, ""+data);
        database.insert(table_name,null,values);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public Cursor getAllData(String table_name)
    {
        // Returns only json_data, for every row. The caller must close the Cursor.
        return database.query(table_name, new String[] {JSON_DATA }, null, null, null, null, null);
    }
    public Cursor getSingle_Rowdata(String qry)
    {
        // Runs the caller's SQL text as given, with no bound arguments.
        return database.rawQuery(qry, null);
    }


    public long checktblsize(String table_name) {
        // Counts every row. A table just written by insert_data gives 1.
        return DatabaseUtils.queryNumEntries(database, table_name);
    }
    public long DISTINCTtblsize(String table_name) {
        // The table name is joined into the SQL text. count(DISTINCT ...) ignores NULL values.
        String countQuery = "select count(DISTINCT observation_id) from " +table_name;
        return DatabaseUtils.longForQuery(database, countQuery, null);
    }



}
