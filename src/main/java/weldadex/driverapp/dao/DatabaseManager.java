/*
 * Opens one shared SQLite connection and reads waypoints, transactions and cash-on-delivery
 * amounts from it. init must run once before any query, because every query method uses the static
 * database field that init sets. init creates the three tables only when the file is new. The
 * queries bind ids as string arguments and close their cursor in a finally block, so the cursor is
 * released even if reading a row throws. Waypoint and Transaction objects are built straight from
 * the selected columns, in the order the SELECT lists them.
 */
package weldadex.driverapp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import weldadex.driverapp.model.Transaction;
import weldadex.driverapp.model.Waypoint;

/**
 * Reads the app's own SQLite database, which the dispatch server's sync fills. Cash is kept as
 * text so that it is read back as an exact BigDecimal.
 */
public class DatabaseManager {
    public static final String DATABASE_NAME = "driverapp.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version; onCreate runs only when no database file
     * of this name exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set by init and shared by all static queries; until init runs it is null, and any query
     * would throw a NullPointerException.
     */
    private static SQLiteDatabase database;

    public static void init(Context context) {
        // Uses the application context so the helper does not keep an Activity alive.
        // getWritableDatabase opens the file, creating it and running onCreate on first use.
        database = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // is_cod is an integer flag; getAllWayPointsByRouteId passes it unchanged to the
                // Waypoint constructor.
                db.execSQL("CREATE TABLE waypoints (id INTEGER PRIMARY KEY, route_id INTEGER NOT NULL, is_cod INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE transactions (id INTEGER PRIMARY KEY, waypoint_id INTEGER NOT NULL, type TEXT, "
                        + "order_type TEXT, tracking_id TEXT, stamp_id TEXT, shipper_name TEXT, cod_total TEXT, "
                        + "status TEXT, cod_id INTEGER, comments TEXT)");
                // cash is TEXT so getCashByCodId can rebuild an exact decimal; "12.50" becomes a
                // BigDecimal with scale 2, not a rounded double.
                db.execSQL("CREATE TABLE cods (id INTEGER PRIMARY KEY, cash TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static ArrayList<Waypoint> getAllWayPointsByRouteId(long routeId) {
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        // ORDER BY id returns waypoints in ascending id order; a route with no rows gives an empty
        // list, not null.
        Cursor cursor = database.rawQuery("SELECT id, is_cod FROM waypoints WHERE route_id = ? ORDER BY id",
                new String[]{Long.toString(routeId)});
        try {
            while (cursor.moveToNext()) {
                waypoints.add(new Waypoint(cursor.getLong(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return waypoints;
    }

    public static ArrayList<Transaction> getTransactions(long waypointId) {
        ArrayList<Transaction> transactions = new ArrayList<>();
        // The nine selected columns match the Transaction constructor's parameters one for one, so
        // the column order and the getter indexes below must change together.
        Cursor cursor = database.rawQuery("SELECT type, order_type, tracking_id, stamp_id, shipper_name, cod_total, "
                + "status, cod_id, comments FROM transactions WHERE waypoint_id = ? ORDER BY id",
                new String[]{Long.toString(waypointId)});
        try {
            while (cursor.moveToNext()) {
                transactions.add(new Transaction(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getLong(7), cursor.getString(8)));
            }
        } finally {
            cursor.close();
        }
        return transactions;
    }

    public static BigDecimal getCashByCodId(long codId) {
        Cursor cursor = database.rawQuery("SELECT cash FROM cods WHERE id = ?", new String[]{Long.toString(codId)});
        try {
            // An id with no matching cods row yields BigDecimal.ZERO rather than null. For
            // example, id 1 holding "12.50" returns 12.50.
            return cursor.moveToFirst() ? new BigDecimal(cursor.getString(0)) : BigDecimal.ZERO;
        } finally {
            cursor.close();
        }
    }
}
