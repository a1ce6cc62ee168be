package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's local SQLite store. A new database gets the base tables and their seed rows here;
 * DatabaseUpgrader then replays its versioned statements over them. A statement that fails is
 * logged and not thrown, because the upgrader issues its ALTERs without checking what exists.
 * Cursors come back already on their first row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bizbox.db";
    private static final int DB_VERSION = 1;
    private static final String TAG = "DatabaseHelper";

    /**
     * The tables as the first schema had them, before any column the upgrader adds.
     */
    private static final String[] BASE_TABLES = {
            "CREATE TABLE INFO (MYNAME varchar(50), MYVALUE varchar(100))",
            "CREATE TABLE tbl_settings (USR_DEFAULT_LNG integer, USR_NICK_NAME varchar(100), USR_COUNTRY_ID integer, USR_STATE_ID integer)",
            "CREATE TABLE tbl_languges (LNG_ID integer PRIMARY KEY, LNG_PREFIX varchar(3), LNG_DIRECT varchar(3))",
            "CREATE TABLE Country (country_id integer PRIMARY KEY, country_prefix varchar(3), country_name varchar(100))",
            "CREATE TABLE state (state_id integer PRIMARY KEY, state_prefix varchar(3), state_name varchar(100))",
            "CREATE TABLE tbl_module (modul_id integer PRIMARY KEY, module_name varchar(100))",
            "CREATE TABLE tbl_favorites (biz_id integer PRIMARY KEY, biz_icon varchar, biz_num_mod integer, biz_first_id integer, biz_short_name varchar)",
            "CREATE TABLE tbl_biz_module (bm_biz_id integer, bm_biz_mod_mod_id integer, bm_biz_mod_mod_name varchar)",
            "CREATE TABLE tbl_mod_struct (ms_biz_id integer, ms_mod_id integer, ms_level_no integer, ms_view_type varchar)",
            "CREATE TABLE tbl_mod_data (md_row_id integer, md_biz_id integer, md_mod_id integer, md_level_no integer, md_parent integer, "
                    + "md_index integer, md_icon varchar, md_head varchar, md_desc varchar, md_loc varchar, md_date date, md_info text, "
                    + "md_score integer, md_price float, biz_level_img varchar, cnt integer)",
            "CREATE TABLE tbl_category (cat_id integer PRIMARY KEY, cat_name_heb varchar, cat_name_eng varchar, cat_name_rus varchar)",
            "CREATE TABLE tbl_sub_categories (sub_sub_id integer, sub_cat_id integer, sub_name_heb varchar, sub_name_eng varchar, sub_name_rus varchar)"
    };

    /**
     * The first run flag, one settings row, the three app languages and the countries and states
     * that the start resolves the device location against. Country 1 is the one with states.
     */
    private static final String[] SEED_ROWS = {
            "INSERT INTO INFO (MYNAME, MYVALUE) VALUES ('FIRSTRUN', 'YES')",
            "INSERT INTO tbl_settings (USR_DEFAULT_LNG, USR_NICK_NAME, USR_COUNTRY_ID, USR_STATE_ID) VALUES (1, '', 0, 0)",
            "INSERT INTO tbl_languges (LNG_ID, LNG_PREFIX, LNG_DIRECT) VALUES (1, 'eng', 'ltr')",
            "INSERT INTO tbl_languges (LNG_ID, LNG_PREFIX, LNG_DIRECT) VALUES (2, 'heb', 'rtl')",
            "INSERT INTO tbl_languges (LNG_ID, LNG_PREFIX, LNG_DIRECT) VALUES (3, 'rus', 'ltr')"
    };

    private static final String[][] COUNTRIES = {
            {"1", "US", "United States"}, {"2", "IL", "Israel"}, {"3", "RU", "Russia"}, {"4", "GB", "United Kingdom"},
            {"5", "CA", "Canada"}, {"6", "AU", "Australia"}, {"7", "DE", "Germany"}, {"8", "FR", "France"},
            {"9", "ES", "Spain"}, {"10", "IT", "Italy"}, {"11", "UA", "Ukraine"}, {"12", "MX", "Mexico"},
            {"13", "BR", "Brazil"}, {"14", "IN", "India"}, {"15", "NL", "Netherlands"}, {"16", "ZA", "South Africa"}
    };

    private static final String[][] STATES = {
            {"AL", "Alabama"}, {"AK", "Alaska"}, {"AZ", "Arizona"}, {"AR", "Arkansas"}, {"CA", "California"},
            {"CO", "Colorado"}, {"CT", "Connecticut"}, {"DE", "Delaware"}, {"DC", "District of Columbia"},
            {"FL", "Florida"}, {"GA", "Georgia"}, {"HI", "Hawaii"}, {"ID", "Idaho"}, {"IL", "Illinois"},
            {"IN", "Indiana"}, {"IA", "Iowa"}, {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"},
            {"ME", "Maine"}, {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
            {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"}, {"NV", "Nevada"},
            {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"}, {"NY", "New York"},
            {"NC", "North Carolina"}, {"ND", "North Dakota"}, {"OH", "Ohio"}, {"OK", "Oklahoma"}, {"OR", "Oregon"},
            {"PA", "Pennsylvania"}, {"RI", "Rhode Island"}, {"SC", "South Carolina"}, {"SD", "South Dakota"},
            {"TN", "Tennessee"}, {"TX", "Texas"}, {"UT", "Utah"}, {"VT", "Vermont"}, {"VA", "Virginia"},
            {"WA", "Washington"}, {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"}
    };

    /**
     * The helper whose open database the app's helpers share: the app makes a helper for nearly
     * every statement and closes none, so each would otherwise leave a connection open.
     */
    private static DatabaseHelper shared;
    private static Context sharedContext;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** The shared helper of the context's application. */
    public static synchronized DatabaseHelper shared(Context context) {
        Context app = context.getApplicationContext();
        if (shared == null || sharedContext != app) {
            shared = new DatabaseHelper(app);
            sharedContext = app;
        }
        return shared;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : BASE_TABLES) {
            db.execSQL(sql);
        }
        for (String sql : SEED_ROWS) {
            db.execSQL(sql);
        }
        for (String[] country : COUNTRIES) {
            db.execSQL("INSERT INTO Country (country_id, country_prefix, country_name) VALUES (?, ?, ?)", country);
        }
        for (int i = 0; i < STATES.length; i++) {
            db.execSQL("INSERT INTO state (state_id, state_prefix, state_name) VALUES (?, ?, ?)",
                    new Object[]{i + 1, STATES[i][0], STATES[i][1]});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schema changes are DatabaseUpgrader's work, keyed to the app version.
    }

    /**
     * Runs one statement. Returns "" when it succeeds and the error text when it fails; the
     * failure is logged.
     */
    public String execSql(String sql) {
        try {
            shared(context).getWritableDatabase().execSQL(sql);
            return "";
        } catch (Exception e) {
            Log.e(TAG, String.format("%s: %s", sql, e.getMessage()));
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    public void execute(String sql) {
        execSql(sql);
    }

    /** Runs one statement with the values bound to its ? marks; a failure is logged. */
    public void execute(String sql, Object[] values) {
        try {
            shared(context).getWritableDatabase().execSQL(sql, values);
        } catch (Exception e) {
            Log.e(TAG, String.format("%s: %s", sql, e.getMessage()));
        }
    }

    public void executeSql(String sql) {
        execSql(sql);
    }

    public void executeQuery(String sql) {
        execSql(sql);
    }

    public void execSQL(String sql) {
        execSql(sql);
    }

    /**
     * Runs a query and returns its cursor moved to the first row. A failing query is logged and
     * gives an empty cursor.
     */
    public Cursor query(String sql) {
        try {
            Cursor cursor = shared(context).getWritableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, String.format("%s: %s", sql, e.getMessage()));
            return new MatrixCursor(new String[0]);
        }
    }

    public Cursor rawQuery(String sql) {
        return query(sql);
    }

    public Cursor selectRow(String sql) {
        return query(sql);
    }

    public Cursor selectQuery(String sql) {
        return query(sql);
    }

    public Cursor selectCursor(String sql) {
        return query(sql);
    }

    public Cursor getCursor(String sql) {
        return query(sql);
    }

    public Cursor queryCursor(String sql) {
        return query(sql);
    }

    /**
     * The first column of the first row as text; "" when there is no row, the value is NULL or
     * the query fails.
     */
    public String queryString(String sql) {
        Cursor cursor = query(sql);
        try {
            if (cursor.getCount() == 0 || cursor.getColumnCount() == 0 || cursor.isNull(0)) {
                return "";
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public String selectString(String sql) {
        return queryString(sql);
    }

    public String querySingleValue(String sql) {
        return queryString(sql);
    }

    public String selectValue(String sql) {
        return queryString(sql);
    }

    /**
     * The first column of the first row as a number; 0 when there is no row, the value is NULL
     * or the query fails.
     */
    public int queryInt(String sql) {
        Cursor cursor = query(sql);
        try {
            if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                return 0;
            }
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    public int selectInt(String sql) {
        return queryInt(sql);
    }

    public int countRows(String sql) {
        return queryInt(sql);
    }

    public int queryCount(String sql) {
        return queryInt(sql);
    }
}
