/*
 * Keeps an SQLite store with three tables: ads, tracked app packages and error logs. Each row has
 * its own insert, lookup, flag-update and delete calls. A package row is inserted with its flags.
 * markInstalled or markRemoved records what happened to it, and findPendingPackage returns a row
 * whose install or removal is recorded but not yet sent. markInstallSent or markRemoveSent then
 * closes that step, and cleanupExpired and deleteStalePackages delete rows whose removal was sent,
 * or that are old by date. Public methods take the handle from getWritableDatabase and close it
 * before returning. cleanupExpired is the exception: it shares its handle with readAllPackages.
 */
package com.dallero.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.ad.launch.AdObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Each public method opens the helper's database, works on it and closes it, so callers never hold
 * a handle between calls.
 */
public class AdDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Parallel to packageAlterStatements: the column named at index j is added by the statement at
     * index j. Both arrays must keep the same length and order when a column is added.
     */
    private String[] packageColumns = {
            "KEY_IS_INSTALL_SENT",
            "KEY_IS_REMOVED",
            "KEY_IS_REMOVE_SENT",
            "KEY_BID",
            "KEY_CREATED_AD",
            "KEY_TOKEN"
    };
    private String[] packageAlterStatements = {
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_IS_INSTALL_SENT INTEGER",
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_IS_REMOVED INTEGER",
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_IS_REMOVE_SENT INTEGER",
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_BID INTEGER",
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_CREATED_AD TEXT",
            " ALTER TABLE TABLE_PACKAGE_INSTALLED ADD COLUMN KEY_TOKEN TEXT"
    };

    /**
     * Parallel to adAlterStatements in the same way as the package arrays, with one entry each.
     */
    private String[] adColumns = {
            "KEY_TOKEN",
    };
    private String[] adAlterStatements = {
            " ALTER TABLE TABLE_ADVERTISEMENTS ADD COLUMN KEY_TOKEN TEXT",
    };

    /**
     * Full package schema for new databases. IF NOT EXISTS lets onUpgrade run it again on an
     * existing database without error. KEY_ID is INTEGER PRIMARY KEY, so SQLite assigns it when an
     * insert leaves it out, as insertInstalledPackage does.
     */
    private static final String TABLE_PACKAGE_INSTALLED = "CREATE TABLE IF NOT EXISTS TABLE_PACKAGE_INSTALLED(" +
            "KEY_ID  INTEGER PRIMARY KEY ," +
            "  KEY_PACKAGE_NAME TEXT ," +
            "   KEY_MULTIMEDIA_ID INTEGER," +
            "  KEY_AD_ID  INTEGER ," +
            "  KEY_DATE  INTEGER ," +
            "  KEY_IS_INSTALLED  INTEGER ," +
            "  KEY_IS_INSTALL_SENT  INTEGER  ," +
            "  KEY_IS_REMOVED  INTEGER  ," +
            "  KEY_IS_REMOVE_SENT  INTEGER  ," +
            "  KEY_BID  INTEGER  ," +
            "  KEY_TOKEN TEXT ," +
            " KEY_CREATED_AD TEXT ," +
            "  KEY_PRIZE_ENABLE INTEGER  " +
            ") ; ";

    /**
     * Ad rows keep their date as TEXT, written from the string given to insertAd, while KEY_DATE
     * in the package table is INTEGER.
     */
    private static final String TABLE_ADVERTISEMENTS = "CREATE TABLE IF NOT EXISTS TABLE_ADVERTISEMENTS"
            + " ( KEY_ID INTEGER PRIMARY KEY, " +
            "KEY_AD_ID INTEGER , " +
            " KEY_AD_TYPE INTEGER , " +
            "KEY_AD_NAME TEXT , " +
            "KEY_AD_LOGO TEXT , " +
            "KEY_AD_LINK TEXT , " +
            "KEY_AD_END_PIC TEXT , " +
            "KEY_AD_ACTION TEXT , " +
            "KEY_AD_ACTION_TYPE INTEGER , " +
            "KEY_PACKAGE_NAME TEXT , " +
            "KEY_AD_FORCELINK INTEGER , " +
            "KEY_AD_MULTIMEDIA_ID INTEGER , " +
            "KEY_AD_ORIENTATION INTEGER , " +
            "KEY_AD_START_PIC TEXT , " +
            "KEY_DATE TEXT , " +
            "KEY_TOKEN TEXT , " +
            "KEY_BID INTEGER ) ; ";

    /**
     * AUTOINCREMENT keeps KEY_ID values increasing, so ids of logs already deleted through
     * deleteErrorLogs are not handed to later inserts.
     */
    private static final String TABLE_ERROR_LOGS = "CREATE TABLE IF NOT EXISTS TABLE_ERROR_LOGS ( " +
            "KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "KEY_ERROR TEXT , " +
            "KEY_DATE TEXT ) ;";

    public AdDatabaseHelper(Context context)
    {
        // Database file ADWATCH at schema version 9. On a new device the helper calls onCreate;
        // when the stored version is lower, it calls onUpgrade.
        super(context, "ADWATCH", null, 9);
    }

    /**
     * Reads every package row through the caller's open handle and leaves that handle open, so
     * cleanupExpired can go on deleting with it. Returns an empty vector when the table has no
     * rows.
     */
    private Vector<PackageRecord> readAllPackages(SQLiteDatabase db)
    {
        SQLiteDatabase database = db;
        Vector<PackageRecord> list = new Vector<PackageRecord>();


        String query = "SELECT * FROM " +
                "TABLE_PACKAGE_INSTALLED";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        // moveToFirst fails on an empty cursor, so the count check guards the do-while, which
        // reads the current row before advancing.
        if (cursor.getCount() > 0)
        {
            do
            {

                PackageRecord item = new PackageRecord();
                // Columns are found by name, not position, so reading works whether a column came
                // from CREATE or was appended later by an ALTER.
                item.id = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
                item.advId = cursor.getInt(cursor.getColumnIndex("KEY_AD_ID"));
                item.prizeEnable = cursor.getInt(cursor.getColumnIndex("KEY_PRIZE_ENABLE"));
                item.multimediaId = cursor.getInt(cursor.getColumnIndex("KEY_MULTIMEDIA_ID"));
                item.token = cursor.getString(cursor.getColumnIndex("KEY_TOKEN"));
                item.packageName = cursor.getString(cursor
                        .getColumnIndex("KEY_PACKAGE_NAME"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALL_SENT"));
                item.isRemoved = cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVED"));
                item.isRemoveSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVE_SENT"));
                item.bid = cursor.getInt(cursor.getColumnIndex("KEY_BID"));
                item.date = cursor.getInt(cursor.getColumnIndex("KEY_DATE"));
                item.isInstalled = cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALLED"));
                item.createdAt = cursor.getString(cursor.getColumnIndex("KEY_CREATED_AD"));

                list.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Creates all three tables. onUpgrade reuses this method, which is why each statement uses IF
     * NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(TABLE_PACKAGE_INSTALLED);
        sqLiteDatabase.execSQL(TABLE_ADVERTISEMENTS);
        sqLiteDatabase.execSQL(TABLE_ERROR_LOGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // Runs first so that a table absent from the old version exists before its columns are
        // inspected. On a table created just now, every listed column is already present and no
        // ALTER runs.
        onCreate(sqLiteDatabase);
        addMissingColumns(sqLiteDatabase, "TABLE_PACKAGE_INSTALLED", packageColumns, packageAlterStatements);
        addMissingColumns(sqLiteDatabase, "TABLE_ADVERTISEMENTS", adColumns, adAlterStatements);
    }

    // runs the matching ALTER statement for every listed column the table does not have yet
    private void addMissingColumns(SQLiteDatabase sqLiteDatabase, String TABLE_NAME, String[] packageColumns, String[] packageAlterStatements)
    {
        Cursor query = sqLiteDatabase.rawQuery("PRAGMA table_info(" + TABLE_NAME + ")", null);

        // For each wanted column the whole column list is scanned again from its first row.
        for (int j = 0; j < packageColumns.length; j++)
        {
            query.moveToFirst();
            int rowCount = 0;
            do
            {
                int index = query.getColumnIndex("name");
                // A matching name skips the increment. continue inside a do-while still evaluates
                // moveToNext, so the scan carries on. rowCount thus counts the existing columns
                // that differ from the wanted one.
                if (index != -1 && query.getString(index).equals(packageColumns[j]))
                {
                    continue;
                }
                rowCount++;
            } while (query.moveToNext());

            // Equal counts mean no existing column matched. Example: a table with 10 columns, none
            // named KEY_TOKEN, gives rowCount 10 and count 10, so the ALTER runs; if one matched,
            // rowCount would be 9 and nothing is added.
            if (rowCount == query.getCount())
            {
                sqLiteDatabase.execSQL(packageAlterStatements[j]);
            }
        }

        query.close();
    }

    /**
     * Deletes rows by the gap between the argument and KEY_DATE, plus rows whose removal was
     * already reported. It is reached from cleanupExpired's error path, which passes its
     * currentHour.
     */
    private void deleteStalePackages(int i)
    {
        SQLiteDatabase database = getWritableDatabase();

        // Each part subtracts KEY_DATE from i. Example: i 10 and KEY_DATE 7 give a gap of 3, which
        // satisfies the first part and so the whole group. A gap of 2 or less satisfies none of
        // the three parts.
        String partA = i + "  -  KEY_DATE  > 2  OR ", partB = i + "  -  KEY_DATE  > 71  OR ", partC = i + "  -  KEY_DATE  > 8871  ";

        // Not-installed rows are deleted only when the gap test holds. Rows with both removal
        // flags set are deleted whatever their date. The handle is not closed here, because the
        // caller still uses the helper's open database.
        database.delete("TABLE_PACKAGE_INSTALLED", "(( " + partA + partB + partC + ") "
                + " AND  KEY_IS_INSTALLED  =  0 ) "
                + "OR  (KEY_IS_REMOVED = 1 "
                + " AND  KEY_IS_REMOVE_SENT =  1 "
                + ") ", null);
    }

    /**
     * Returns the last matching row in cursor order, because each pass through the loop replaces
     * item. Returns null when no row has that name.
     */
    public PackageRecord findPackageByName(String packageName)
    {
        SQLiteDatabase database = getWritableDatabase();

        PackageRecord item = null;
        String query = "SELECT * FROM TABLE_PACKAGE_INSTALLED WHERE KEY_PACKAGE_NAME"
                + "  =  ? ";
        // String.valueOf turns a null name into the text null, so a null argument is matched
        // against that literal text rather than failing.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(packageName)});
        cursor.moveToFirst();

        if (cursor.getCount() > 0)
        {
            do
            {
                item = new PackageRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
                item.advId = cursor.getInt(cursor.getColumnIndex("KEY_AD_ID"));
                item.prizeEnable = cursor.getInt(cursor.getColumnIndex("KEY_PRIZE_ENABLE"));
                item.multimediaId = cursor.getInt(cursor.getColumnIndex("KEY_MULTIMEDIA_ID"));
                item.packageName = cursor.getString(cursor.getColumnIndex("KEY_PACKAGE_NAME"));
                item.token = cursor.getString(cursor.getColumnIndex("KEY_TOKEN"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALL_SENT"));
                item.isRemoved = cursor.getInt(cursor
                        .getColumnIndex("KEY_IS_REMOVED"));
                item.isRemoveSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVE_SENT"));
                item.bid = cursor.getInt(cursor.getColumnIndex("KEY_BID"));
                item.date = cursor.getInt(cursor.getColumnIndex("KEY_DATE"));
                item.isInstalled = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_IS_INSTALLED"));
                item.createdAt = cursor
                        .getString(cursor
                                .getColumnIndex("KEY_CREATED_AD"));

            }
            while (cursor.moveToNext());
        }
        cursor.close();

        database.close();

        return item;
    }

    /**
     * Returns every row with KEY_IS_INSTALLED 0, as a new vector that is empty, not null, when
     * none match.
     */
    public Vector<PackageRecord> getNotInstalledPackages()
    {
        Vector<PackageRecord> list = new Vector<PackageRecord>();
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM " +
                "TABLE_PACKAGE_INSTALLED WHERE "
                + "KEY_IS_INSTALLED = 0";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do
            {

                PackageRecord item = new PackageRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
                item.advId = cursor.getInt(cursor.getColumnIndex("KEY_AD_ID"));
                item.prizeEnable = cursor.getInt(cursor.getColumnIndex("KEY_PRIZE_ENABLE"));
                item.multimediaId = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_MULTIMEDIA_ID"));
                item.packageName = cursor.getString(cursor
                        .getColumnIndex("KEY_PACKAGE_NAME"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALL_SENT"));
                item.isRemoved = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_IS_REMOVED"));
                item.isRemoveSent = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_IS_REMOVE_SENT"));
                item.token = cursor.getString(cursor.getColumnIndex("KEY_TOKEN"));

                item.bid = cursor.getInt(cursor.getColumnIndex("KEY_BID"));
                item.date = cursor.getInt(cursor.getColumnIndex("KEY_DATE"));
                item.isInstalled = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_IS_INSTALLED"));
                item.createdAt = cursor
                        .getString(cursor
                                .getColumnIndex("KEY_CREATED_AD"));

                list.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return list;
    }

    /**
     * Sets KEY_IS_INSTALLED to 1 on the row with this KEY_ID; an unknown id updates nothing. The
     * id is an int, so the concatenated where clause holds only a number.
     */
    public void markInstalled(int id)
    {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("KEY_IS_INSTALLED", 1);

        database.update("TABLE_PACKAGE_INSTALLED",
                values, " KEY_ID  =  " + id, null);

        database.close();
    }


    /**
     * deletes packages whose removal was already reported and packages created at least two days ago
     */
    public void cleanupExpired(Context context, int currentHour)
    {
        // One handle serves the read and every delete in the loop, and is closed once at the end.
        SQLiteDatabase database = getWritableDatabase();
        // All rows are loaded into memory first, so the deletes below run while no cursor over the
        // table is open.
        Vector<PackageRecord> packages = readAllPackages(database);
        for (PackageRecord pack : packages)
        {
            String packageQuery = "KEY_ID =  " + pack.id;

            // A row whose removal was both recorded and reported is deleted without looking at its
            // date.
            if (pack.isRemoved == 1 && pack.isRemoveSent == 1)
            {
                database.delete("TABLE_PACKAGE_INSTALLED", packageQuery, null);

                continue;
            }

            // Same pattern that insertInstalledPackage writes, with the default locale and time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
            // Now is formatted and then parsed below, which drops milliseconds, so both dates
            // carry second precision like the stored one.
            String currentDateandTime = formatter.format(new Date());

            try
            {
                String date = pack.createdAt;

                // A createdAt that does not fit the pattern throws ParseException. A row whose
                // KEY_CREATED_AD is NULL gives a null string and throws NullPointerException. Both
                // go to the catch.
                Date d1 = formatter.parse(date);
                Date d2 = formatter.parse(currentDateandTime);

                // Only the first element of the array from LogUtils.elapsedParts is used, taken as
                // the days between creation and now.
                long[] elapsed = LogUtils.elapsedParts(d1, d2);

                long days = elapsed[0];

                // Example: a first element of 1 keeps the row, while 2 or more deletes it.
                if (days >= 2)
                {
                    database.delete("TABLE_PACKAGE_INSTALLED", packageQuery, null);
                }
            }
            catch (ParseException | NullPointerException pe)
            {
                LogUtils.logException(context, pe);
                // This fallback runs once per row that fails, and the loop then continues. A later
                // row already removed by it matches nothing in its own delete.
                deleteStalePackages(currentHour);
            }
        }
        database.close();
    }

    /**
     * inserts ad into database
     */
    public void insertAd(AdObject ad, String date)
    {
        //insert ad
        SQLiteDatabase database = getWritableDatabase();
        // KEY_ID is left out so SQLite assigns it. Nothing prevents the same ad id from being
        // stored more than once.
        ContentValues values = new ContentValues();

        values.put("KEY_AD_ID",
                ad.getAdId());
        values.put("KEY_AD_TYPE",
                ad.getAdType());
        values.put("KEY_AD_LOGO",
                ad.getIconUrl());
        values.put("KEY_AD_NAME",
                ad.getAdvName());
        values.put("KEY_AD_LINK",
                ad.getAdvLink());
        values.put("KEY_AD_END_PIC",
                ad.getAdvEndPicUrl());
        values.put("KEY_AD_ACTION",
                ad.getAction());
        values.put("KEY_AD_ACTION_TYPE",
                ad.getActionType());
        values.put("KEY_PACKAGE_NAME",
                ad.getPackageName());
        values.put("KEY_AD_FORCELINK",
                ad.getForceLink());
        values.put("KEY_AD_MULTIMEDIA_ID",
                ad.getMultimediaId());
        values.put("KEY_AD_ORIENTATION",
                ad.getOrientation());
        values.put("KEY_AD_START_PIC",
                ad.getStartPicUrl());
        // The ad's extra info is stored in KEY_TOKEN, and findAdByType and findAdById read it back
        // through setExtraInfo.
        values.put("KEY_TOKEN",
                ad.getExtraInfo());

        values.put("KEY_BID",
                ad.getBid());
        // The date string is stored as given; nothing here parses or checks it.
        values.put("KEY_DATE",
                date);

        database.insert("TABLE_ADVERTISEMENTS", null, values);
        database.close();
    }

    /**
     * inserts error log into database
     */
    public void insertErrorLog(ErrorLogItem log)
    {
        // KEY_ID is assigned by AUTOINCREMENT and not returned, so callers learn log ids from
        // getErrorLogs.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("KEY_ERROR", log.getError());
        values.put("KEY_DATE", log.getDate());

        database.insert("TABLE_ERROR_LOGS", null, values);
        database.close();
    }

    /**
     * inserts installed package into database
     *
     * @param pack installed package
     */
    public void insertInstalledPackage(PackageRecord pack)
    {
        // Writes every flag and KEY_DATE from the record, but not its id. SQLite assigns KEY_ID,
        // and the record's id field is left unchanged.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("KEY_PACKAGE_NAME", pack.packageName);
        values.put("KEY_AD_ID", pack.advId);
        values.put("KEY_MULTIMEDIA_ID", pack.multimediaId);
        values.put("KEY_IS_INSTALL_SENT", pack.isSent);
        values.put("KEY_PRIZE_ENABLE", pack.prizeEnable);
        values.put("KEY_IS_INSTALLED", pack.isInstalled);
        values.put("KEY_IS_REMOVED", pack.isRemoved);
        values.put("KEY_TOKEN", pack.token);
        values.put("KEY_BID", pack.bid);
        values.put("KEY_IS_REMOVE_SENT", pack.isRemoveSent);
        values.put("KEY_DATE", pack.date);
        // createdAt is stamped here in the "dd/M/yyyy HH:mm:ss" pattern that its readers parse.
        pack.createdAt = new SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(new Date());
        // The stored string is the one just set on pack, so the caller's record holds the same
        // createdAt after the call.
        values.put("KEY_CREATED_AD", pack.createdAt);

        database.insert("TABLE_PACKAGE_INSTALLED", null, values);
        database.close();
    }

    /**
     * deletes error logs
     *
     * @param logs error log ids
     */
    public void deleteErrorLogs(String[] logs)
    {
        SQLiteDatabase database = getWritableDatabase();
        // One placeholder is built per id: the n-1 NUL characters each become "?," and a final "?"
        // is appended. Example: three ids give ?,?,? and are bound as arguments. An empty array
        // makes new char[-1] throw NegativeArraySizeException before anything is deleted.
        database.delete("TABLE_ERROR_LOGS", "KEY_ID IN (" + new String(new char[logs.length - 1]).replace("\0", "?,") + "?)", logs);
        database.close();
    }

    /**
     * Finds a row whose install is recorded but not sent, or whose removal is recorded but not
     * sent. When several match, the last in cursor order is returned; null means none.
     */
    public PackageRecord findPendingPackage()
    {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM TABLE_PACKAGE_INSTALLED WHERE (KEY_IS_INSTALLED"
                + "  =  1  AND  KEY_IS_INSTALL_SENT  =  0 ) OR (KEY_IS_REMOVED"
                + "  =  1  AND  KEY_IS_REMOVE_SENT =  0 )";
        PackageRecord item = null;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do
            {
                // A new record is built on each pass, so only the last matching row's values
                // survive the loop.
                item = new PackageRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
                item.advId = cursor.getInt(cursor.getColumnIndex("KEY_AD_ID"));
                item.prizeEnable = cursor.getInt(cursor.getColumnIndex("KEY_PRIZE_ENABLE"));
                item.multimediaId = cursor.getInt(cursor.getColumnIndex("KEY_MULTIMEDIA_ID"));
                item.packageName = cursor.getString(cursor
                        .getColumnIndex("KEY_PACKAGE_NAME"));
                item.token = cursor.getString(cursor.getColumnIndex("KEY_TOKEN"));
                item.isSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALL_SENT"));
                item.isRemoved = cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVED"));
                item.isRemoveSent = cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVE_SENT"));
                item.bid = cursor.getInt(cursor.getColumnIndex("KEY_BID"));
                item.date = cursor.getInt(cursor.getColumnIndex("KEY_DATE"));
                item.isInstalled = cursor
                        .getInt(cursor
                                .getColumnIndex("KEY_IS_INSTALLED"));
                item.createdAt = cursor
                        .getString(cursor
                                .getColumnIndex("KEY_CREATED_AD"));

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();


        return item;
    }

    /**
     * Sets KEY_IS_REMOVED to 1. The row then appears in findPendingPackage until markRemoveSent
     * runs, after which cleanupExpired or deleteStalePackages deletes it.
     */
    public void markRemoved(int id)
    {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("KEY_IS_REMOVED", 1);

        database.update("TABLE_PACKAGE_INSTALLED",
                values, " KEY_ID  =  " + id, null);

        database.close();
    }


    /**
     * Returns every stored error log with its id, text and date, as an empty vector when there are
     * none. The ids can be passed back as strings to deleteErrorLogs.
     */
    public Vector<ErrorLogItem> getErrorLogs()
    {
        Vector<ErrorLogItem> list = new Vector<ErrorLogItem>();
        SQLiteDatabase database = getWritableDatabase();


        String query = "SELECT * FROM " +
                "TABLE_ERROR_LOGS";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do
            {

                ErrorLogItem item = new ErrorLogItem();
                item.setId(cursor.getInt(cursor
                        .getColumnIndex("KEY_ID")));
                item.setError(cursor.getString(cursor
                        .getColumnIndex("KEY_ERROR")));
                item.setDate(cursor.getString(cursor
                        .getColumnIndex("KEY_DATE")));

                list.add(item);

            } while (cursor.moveToNext());

        }
        cursor.close();


        database.close();

        return list;
    }

    /**
     * Sets KEY_IS_REMOVE_SENT to 1. With KEY_IS_REMOVED also 1, the row leaves findPendingPackage
     * and becomes eligible for deletion.
     */
    public void markRemoveSent(int id)
    {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("KEY_IS_REMOVE_SENT", 1);

        database.update("TABLE_PACKAGE_INSTALLED",
                values, " KEY_ID  =  " + id, null);

        database.close();
    }

    /**
     * Sets KEY_IS_INSTALL_SENT to 1, which takes an installed row out of findPendingPackage's
     * install branch.
     */
    public void markInstallSent(int id)
    {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("KEY_IS_INSTALL_SENT", 1);

        database.update("TABLE_PACKAGE_INSTALLED",
                values, " KEY_ID  =  " + id, null);

        database.close();
    }

    /**
     * Deletes one package row by KEY_ID, whatever its flags are.
     */
    public void deletePackage(int id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("TABLE_PACKAGE_INSTALLED",
                " KEY_ID  =  " + id, null);
        database.close();
    }

    /**
     * Returns the last ad of this type in cursor order, or null when none is stored. The int type
     * is concatenated into the query.
     */
    public AdObject findAdByType(int type)
    {
        String query = "SELECT * FROM TABLE_ADVERTISEMENTS WHERE KEY_AD_TYPE"
                + "  =  " + type + " ";

        SQLiteDatabase database = getWritableDatabase();
        AdObject obj = null;

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do
            {
                // A new object is built on each row, so only the last row's values survive the
                // loop.
                obj = new AdObject();

                obj.setAdId(cursor.getInt(cursor.getColumnIndex("KEY_AD_ID")));
                obj.setAdType(cursor.getInt(cursor.getColumnIndex("KEY_AD_TYPE")));
                obj.setIconUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_LOGO")));
                obj.setAdvName(cursor.getString(cursor.getColumnIndex("KEY_AD_NAME")));

                obj.setAdvLink(cursor.getString(cursor.getColumnIndex("KEY_AD_LINK")));
                obj.setAdvEndPicUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_END_PIC")));
                obj.setAction(cursor.getString(cursor.getColumnIndex("KEY_AD_ACTION")));
                obj.setActionType(cursor.getInt(cursor.getColumnIndex("KEY_AD_ACTION_TYPE")));
                obj.setPackageName(cursor.getString(cursor.getColumnIndex("KEY_PACKAGE_NAME")));
                obj.setForceLink(cursor.getInt(cursor.getColumnIndex("KEY_AD_FORCELINK")));
                obj.setMultimediaId(cursor.getInt(cursor.getColumnIndex("KEY_AD_MULTIMEDIA_ID")));
                obj.setOrientation(cursor.getInt(cursor.getColumnIndex("KEY_AD_ORIENTATION")));
                obj.setStartPicUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_START_PIC")));
                obj.setExtraInfo(cursor.getString(cursor.getColumnIndex("KEY_TOKEN")));

                obj.setBid(cursor.getInt(cursor.getColumnIndex("KEY_BID")));
                obj.setDate(cursor.getString(cursor.getColumnIndex("KEY_DATE")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return obj;
    }

    /**
     * Looks up by KEY_AD_ID, not KEY_ID. Since ad ids can repeat, the last matching row wins, and
     * null means none.
     */
    public AdObject findAdById(int id)
    {
        String query = "SELECT * FROM TABLE_ADVERTISEMENTS WHERE KEY_AD_ID  =  "
                + id + " ";

        SQLiteDatabase database = getWritableDatabase();
        AdObject obj = null;

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do
            {
                obj = new AdObject();

                obj.setAdId(cursor.getInt(cursor.getColumnIndex("KEY_AD_ID")));
                obj.setAdType(cursor.getInt(cursor.getColumnIndex("KEY_AD_TYPE")));
                obj.setIconUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_LOGO")));
                obj.setAdvName(cursor.getString(cursor.getColumnIndex("KEY_AD_NAME")));

                obj.setAdvLink(cursor.getString(cursor.getColumnIndex("KEY_AD_LINK")));
                obj.setAdvEndPicUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_END_PIC")));
                obj.setAction(cursor.getString(cursor.getColumnIndex("KEY_AD_ACTION")));
                obj.setActionType(cursor.getInt(cursor.getColumnIndex("KEY_AD_ACTION_TYPE")));
                obj.setPackageName(cursor.getString(cursor.getColumnIndex("KEY_PACKAGE_NAME")));
                obj.setForceLink(cursor.getInt(cursor.getColumnIndex("KEY_AD_FORCELINK")));
                obj.setMultimediaId(cursor.getInt(cursor.getColumnIndex("KEY_AD_MULTIMEDIA_ID")));
                obj.setOrientation(cursor.getInt(cursor.getColumnIndex("KEY_AD_ORIENTATION")));
                obj.setExtraInfo(cursor.getString(cursor.getColumnIndex("KEY_TOKEN")));
                obj.setStartPicUrl(cursor.getString(cursor.getColumnIndex("KEY_AD_START_PIC")));

                obj.setBid(cursor.getInt(cursor.getColumnIndex("KEY_BID")));
                obj.setDate(cursor.getString(cursor.getColumnIndex("KEY_DATE")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return obj;
    }

    /**
     * Deletes every ad row with this KEY_AD_ID, which is several rows when the ad was inserted
     * more than once.
     */
    public void deleteAd(int id)
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("TABLE_ADVERTISEMENTS",
                " KEY_AD_ID  =  " + id, null);
        database.close();
    }
}
