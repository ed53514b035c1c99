/*
 * Wraps one writable SQLite database holding the CATALOGUE table of note metadata. The constructor
 * opens it through the inner OpenHelper, which creates the table on first use and drops and
 * rebuilds it on any version change. Every other method then runs against that single handle.
 * Generic insert, update, delete, select and query helpers sit beside catalogue methods keyed by
 * NOTE_ID, and listCatalogs orders rows by the flags in Global.sortOrders. Most methods catch and
 * log database errors instead of throwing, so on failure callers get either nothing or a null
 * cursor.
 */
package in.co.belrato.bll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBHelper {

    // If you change the database schema, you must increment the database version
    private static final int DATABASE_VERSION = 3;
    /**
     * File name of the database; OpenHelper opens it at DATABASE_VERSION, and any change to that
     * version drops all catalogue rows.
     */
    private static final String DATABASE_NAME = "MY_R_NOTE.db";
    private SQLiteDatabase db;
    private Context context;

    /**
     * Opens or creates the database during construction, so schema creation or an upgrade runs on
     * the caller's thread before any method can be used.
     */
    public DBHelper(Context ctx) {
        this.context = ctx;
        OpenHelper oh = new OpenHelper(this.context);
        this.db = oh.getWritableDatabase();
    }

    /**
     * insertOrThrow raises on failure, for example for an unknown column, but the exception is
     * caught and only logged, so the caller gets no row id and no error either way.
     */
    public void insert(String tablename, ContentValues cv) {
        try {
            long ret_val = db.insertOrThrow(tablename, null, cv);
            Log.d(Global.TAG, "inserting " + tablename + " RowNumber:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error inserting " + tablename + " " + ex.getMessage());
        }
    }

    /**
     * Updates the rows matching the where clause, with its ? placeholders filled from
     * where_params; the affected count is only logged, and a null where clause updates every row.
     */
    public void update(String tablename, ContentValues cv,
                       String where_clause, String[] where_params) {
        try {

            int ret_val = db.update(tablename, cv, where_clause,
                    where_params);
            Log.d(Global.TAG, "Updating " + tablename + " Effected:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error updating " + tablename + " " + ex.getMessage());
        }

    }

    /**
     * Same pattern as update: a null where clause removes every row of the table, and errors are
     * logged, not thrown.
     */
    public void delete(String tablename, String where_clause, String[] where_params) {
        try {

            int ret_val = db.delete(tablename, where_clause, where_params);
            Log.d(Global.TAG, "Deleting from " + tablename + " Effected:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error deleting " + tablename + " " + ex.getMessage());
        }
    }

    /**
     * An empty orderby becomes null, so the query has no ORDER BY. orderby must not be null,
     * because equals is called on it before the try. Returns null when the query fails, so callers
     * must check the cursor.
     */
    public Cursor select(String tablename, String[] columns, String where_clause, String[] where_params, String orderby) {
        String orderBy = null;
        if (!orderby.equals("")) orderBy = orderby;
        Cursor result = null;
        try {
            result = db.query(tablename, columns, where_clause, where_params, null, null, orderBy);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error selecting " + tablename + " " + ex.getMessage());
        }

        return result;
    }

    /**
     * Runs raw SQL with no bound arguments, so any values must already be in the string; returns
     * null on error.
     */
    public Cursor query(String sql_query) {
        Cursor result = null;
        try {
            result = db.rawQuery(sql_query, null);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error in sql " + ex.getMessage());
        }

        return result;
    }


    /**
     * Removes every catalogue row but keeps the table, because an empty where clause adds no
     * WHERE; unlike the other deletes, errors here are not caught.
     */
    public void deleteDatabase() {
        this.db.delete(Catalog.TABLE_NAME, "", null);
    }

    public Cursor getCatalog(String NoteId) {
        // Goes through the shared Global.dh rather than this instance, so Global.dh must be set
        // before this is called; it returns the rows with the given NOTE_ID, ordered by it.
        return Global.dh.select(Catalog.TABLE_NAME, Catalog.PROJECTION, "NOTE_ID=?", new String[]{NoteId}, "NOTE_ID");
    }

    public void deleteCatalog(String id) {

        try {

            // Removes every row carrying that NOTE_ID, which can be more than one because the
            // schema does not make NOTE_ID unique.
            int ret_val = db.delete(Catalog.TABLE_NAME, "NOTE_ID=?", new String[]{id});
            Log.d(Global.TAG, "Deleting from " + Catalog.TABLE_NAME + " Effected:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error deleting " + Catalog.TABLE_NAME + " " + ex.getMessage());
        }

    }

    /**
     * Builds one row from the arguments and inserts it; because only _ID is a key, inserting the
     * same NOTE_ID twice leaves two rows rather than failing.
     */
    public void insertCatalog(String NOTE_ID, String HEADING, int DATE, int MONTH, int YEAR, String FOLIOS, String TITLE_OF_WORK, String AUTHOR_NAME, String VOLUME_NAME, String VOLUME_NO, String PAGE_NO, int YEAR_OF_PUBLICATION, String PUBLISHER, String TAGS) {
        Log.i(Global.TAG, "insertCatalog " + NOTE_ID);
        ContentValues cv = new ContentValues();
        cv.put(Catalog.COLUMN_NAME_NOTE_ID, NOTE_ID);
        cv.put(Catalog.COLUMN_NAME_HEADING, HEADING);
        cv.put(Catalog.COLUMN_NAME_DATE, DATE);
        cv.put(Catalog.COLUMN_NAME_MONTH, MONTH);
        cv.put(Catalog.COLUMN_NAME_YEAR, YEAR);
        cv.put(Catalog.COLUMN_NAME_FOLIOS, FOLIOS);
        cv.put(Catalog.COLUMN_NAME_TITLE_OF_WORK, TITLE_OF_WORK);
        cv.put(Catalog.COLUMN_NAME_AUTHOR_NAME, AUTHOR_NAME);
        cv.put(Catalog.COLUMN_NAME_VOLUME_NO, VOLUME_NO);
        cv.put(Catalog.COLUMN_NAME_VOLUME_NAME, VOLUME_NAME);
        cv.put(Catalog.COLUMN_NAME_PAGE_NO, PAGE_NO);
        cv.put(Catalog.COLUMN_NAME_YEAR_OF_PUBLICATION, YEAR_OF_PUBLICATION);
        cv.put(Catalog.COLUMN_NAME_PUBLISHER, PUBLISHER);
        cv.put(Catalog.COLUMN_NAME_TAGS, TAGS);

        try {
            long ret_val = db.insertOrThrow(Catalog.TABLE_NAME, null, cv);
            Log.i(Global.TAG, "inserted " + Catalog.TABLE_NAME + " RowNumber:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error inserting " + Catalog.TABLE_NAME + " " + ex.getMessage());
        }
    }

    /**
     * Overwrites every column, NOTE_ID included, on all rows whose NOTE_ID equals the argument; if
     * none match, nothing is inserted and the logged count is 0.
     */
    public void updateCatalog(String NOTE_ID, String HEADING, int DATE, int MONTH, int YEAR, String FOLIOS, String TITLE_OF_WORK, String AUTHOR_NAME, String VOLUME_NAME, String VOLUME_NO, String PAGE_NO, int YEAR_OF_PUBLICATION, String PUBLISHER, String TAGS) {
        Log.i(Global.TAG, "updateCatalog " + NOTE_ID + " tags: " + TAGS);
        ContentValues cv = new ContentValues();
        cv.put(Catalog.COLUMN_NAME_NOTE_ID, NOTE_ID);
        cv.put(Catalog.COLUMN_NAME_HEADING, HEADING);
        cv.put(Catalog.COLUMN_NAME_DATE, DATE);
        cv.put(Catalog.COLUMN_NAME_MONTH, MONTH);
        cv.put(Catalog.COLUMN_NAME_YEAR, YEAR);
        cv.put(Catalog.COLUMN_NAME_FOLIOS, FOLIOS);
        cv.put(Catalog.COLUMN_NAME_TITLE_OF_WORK, TITLE_OF_WORK);
        cv.put(Catalog.COLUMN_NAME_AUTHOR_NAME, AUTHOR_NAME);
        cv.put(Catalog.COLUMN_NAME_VOLUME_NO, VOLUME_NO);
        cv.put(Catalog.COLUMN_NAME_VOLUME_NAME, VOLUME_NAME);
        cv.put(Catalog.COLUMN_NAME_PAGE_NO, PAGE_NO);
        cv.put(Catalog.COLUMN_NAME_YEAR_OF_PUBLICATION, YEAR_OF_PUBLICATION);
        cv.put(Catalog.COLUMN_NAME_PUBLISHER, PUBLISHER);
        cv.put(Catalog.COLUMN_NAME_TAGS, TAGS);

        try {
            Log.d(Global.TAG, "Updating CATALOGUE");
            int ret_val = db.update(Catalog.TABLE_NAME, cv, "NOTE_ID=?", new String[]{NOTE_ID});
            Log.d(Global.TAG, "Updated CATALOGUE Effected:" + ret_val);
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error updating CATALOGUE " + ex.getMessage());
        }
    }

    public Cursor listCatalogs() {

        // Builds the ORDER BY from Global.sortOrders, where a positive value means descending.
        // With the defaults from Global.initInstance (year +1, author -1) it yields "YEAR DESC,
        // AUTHOR_NAME , HEADING". The map values are unboxed, so both keys must be present or this
        // throws before the try.
        String sort_criteria = "";
        if (Global.sortOrders.get(Constants.SORT_CRITERIA_YEAR) > 0)
            sort_criteria += "YEAR DESC, ";
        else
            sort_criteria += "YEAR , ";
        if (Global.sortOrders.get(Constants.SORT_CRITERIA_AUTHOR) > 0)
            sort_criteria += "AUTHOR_NAME DESC, ";
        else
            sort_criteria += "AUTHOR_NAME , ";
        // HEADING is always the last tie-breaker, ascending.
        sort_criteria += "HEADING";


        Log.i(Global.TAG, "listCatalogs sort_criteria :" + sort_criteria);

        Cursor result = null;
        try {
            result = db.query(Catalog.TABLE_NAME,
                    Catalog.PROJECTION,
                    null,
                    null,
                    null,
                    null,
                    sort_criteria);
            // getCount sits inside the try, so if it fails the error is logged and the already
            // assigned cursor is still returned.
            Log.i(Global.TAG, "listCatalogs result " + result.getCount());
        } catch (Exception ex) {
            Log.e(Global.TAG, "Error listCatalogs " + Catalog.TABLE_NAME + " " + ex.getMessage());
        }

        return result;
    }

    /**
     * Names the table and its columns and holds the SQL built from them; extending BaseColumns
     * supplies the _ID key used in the create statement.
     */
    public static abstract class Catalog implements BaseColumns {
        public static final String TABLE_NAME = "CATALOGUE";
        public static final String COLUMN_NAME_NOTE_ID = "NOTE_ID";
        public static final String COLUMN_NAME_HEADING = "HEADING";
        public static final String COLUMN_NAME_DATE = "DATE";
        public static final String COLUMN_NAME_MONTH = "MONTH";
        public static final String COLUMN_NAME_YEAR = "YEAR";
        public static final String COLUMN_NAME_FOLIOS = "FOLIOS";
        public static final String COLUMN_NAME_TITLE_OF_WORK = "TITLE_OF_WORK";
        public static final String COLUMN_NAME_AUTHOR_NAME = "AUTHOR_NAME";
        public static final String COLUMN_NAME_VOLUME_NO = "VOLUME_NO";
        public static final String COLUMN_NAME_VOLUME_NAME = "VOLUME_NAME";
        public static final String COLUMN_NAME_PAGE_NO = "PAGE_NO";
        public static final String COLUMN_NAME_YEAR_OF_PUBLICATION = "YEAR_OF_PUBLICATION";
        public static final String COLUMN_NAME_PUBLISHER = "PUBLISHER";
        public static final String COLUMN_NAME_TAGS = "TAGS";


        private static final String TEXT_TYPE = " TEXT";
        private static final String INT_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";

        /**
         * Date parts and year of publication are INTEGER and everything else is TEXT; apart from
         * _ID, the column order matches PROJECTION.
         */
        public static final String SQL_CREATE_CATALOGUE =
                "CREATE TABLE " + Catalog.TABLE_NAME + " (" +
                        Catalog._ID + " INTEGER PRIMARY KEY," +
                        Catalog.COLUMN_NAME_NOTE_ID + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_HEADING + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_DATE + INT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_MONTH + INT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_YEAR + INT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_FOLIOS + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_TITLE_OF_WORK + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_AUTHOR_NAME + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_VOLUME_NO + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_VOLUME_NAME + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_PAGE_NO + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_YEAR_OF_PUBLICATION + INT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_PUBLISHER + TEXT_TYPE + COMMA_SEP +
                        Catalog.COLUMN_NAME_TAGS + TEXT_TYPE + " )";

        public static final String SQL_DELETE_CATALOGUE =
                "DROP TABLE IF EXISTS " + Catalog.TABLE_NAME;

        /**
         * Column list that getCatalog and listCatalogs pass; it leaves out _ID, so their cursors
         * carry only these fourteen columns.
         */
        public static final String[] PROJECTION = {
                Catalog.COLUMN_NAME_NOTE_ID,
                Catalog.COLUMN_NAME_HEADING,
                Catalog.COLUMN_NAME_DATE,
                Catalog.COLUMN_NAME_MONTH,
                Catalog.COLUMN_NAME_YEAR,
                Catalog.COLUMN_NAME_FOLIOS,
                Catalog.COLUMN_NAME_TITLE_OF_WORK,
                Catalog.COLUMN_NAME_AUTHOR_NAME,
                Catalog.COLUMN_NAME_VOLUME_NO,
                Catalog.COLUMN_NAME_VOLUME_NAME,
                Catalog.COLUMN_NAME_PAGE_NO,
                Catalog.COLUMN_NAME_YEAR_OF_PUBLICATION,
                Catalog.COLUMN_NAME_PUBLISHER,
                Catalog.COLUMN_NAME_TAGS
        };


    }

    /**
     * Opens the named file at DATABASE_VERSION and decides what happens to the schema when the
     * file is new or at another version.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Runs only when the database has no schema yet, and creates the single CATALOGUE
            // table.
            db.execSQL(Catalog.SQL_CREATE_CATALOGUE);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A lower stored version is handled like a higher one, so going back a version also
            // drops and recreates the table instead of failing.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(Global.TAG, "Deleting/Recreating  " + Catalog.TABLE_NAME);
            // Dropping first means every stored catalogue row is lost on any version change;
            // nothing is migrated.
            db.execSQL(Catalog.SQL_DELETE_CATALOGUE);
            onCreate(db);
        }
    }
}
