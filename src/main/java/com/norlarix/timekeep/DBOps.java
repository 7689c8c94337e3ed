/*
 * Stores time entries and the lookup lists they draw on (tasks, projects, jobs, cost centers,
 * partners, customers, resources) in an SQLite file that starts as a copy of a prebuilt asset
 * database. Construction resolves the file path, copies the asset in when no file exists, and
 * otherwise opens and closes the file once so the helper can run its version check. The report
 * query fills shared lists and totals on Main and returns nothing, while the lookup fetchers
 * append to and return the list they are given. Every data method opens its own read-write
 * connection on DB_PATH (editRecord through the two methods it calls) and closes it before
 * returning, so an instance must be constructed first to set that path.
 */
package com.norlarix.timekeep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper so that getWritableDatabase both creates a missing file (calling
 * onCreate) and calls onUpgrade when the version stored in the file differs from DB_VERSION.
 */
public class DBOps extends SQLiteOpenHelper {

    /**
     * Static, so it is shared by all instances and is set from getDatabasePath(DB_NAME) in the
     * constructor, onUpgrade and copyDataBase; every data method opens this path directly and
     * would fail on the initial empty string.
     */
    private static String DB_PATH = "";
    /**
     * Used both as the database file name under the app's database folder and as the name of the
     * asset that copyDataBase reads.
     */
    private static String DB_NAME ="timekeep";
    /**
     * Passed to the helper and also written into the copied file by setVersion; raising it makes
     * the next getWritableDatabase call onUpgrade, which replaces the file with the asset copy.
     */
    private static int DB_VERSION = 1;
    /**
     * Reassigned by each method to the connection it opens and closed before that method returns,
     * so it holds no open connection between calls.
     */
    private SQLiteDatabase myDatabase;
    private final Context myContext;
    /**
     * Result of the latest existence check; createEmptyDatabase reads it to decide whether an
     * empty file must be created before copying.
     */
    boolean dbFileExists;


    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context the application context
     */
    public DBOps(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        Log.i(this.getClass().getSimpleName(), "Inside constructor");
        // The path has to be resolved before the check, because checkDbFileExists reads DB_PATH.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        dbFileExists = checkDbFileExists();
        if (dbFileExists){
            Log.i(this.getClass().getSimpleName(), "Constructor: DB Already exists");
            // The connection is opened only so the helper compares the stored version with
            // DB_VERSION and runs onUpgrade if they differ; it is closed again straight away.
            getWritableDatabase();
            close();
        } else {
            Log.i(this.getClass().getSimpleName(), "Constructor: DB Does not Exist, to be created");
            try {
                // A failed copy ends in an Error rather than an Exception, so ordinary catch
                // (Exception) handlers in callers do not stop it.
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Constructor: Error copying database");
            }
        }

    }


    /**
     * OnCreate method is called when database is created for the first time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by the helper when createEmptyDatabase forces a new file; no tables are made here
        // because the asset copy overwrites the file right afterwards.
        Log.i(this.getClass().getSimpleName(), "Inside OnCreate event");
        //nothing to do here, the tables come from the asset database
    }


    /**
     * OnUpgrade method is called when the database version on disk differs from DB_VERSION.
     * The existing database is deleted and replaced by the asset database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade event");
        // Re-resolved so the existence check and the later copy work on the current database
        // location.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        dbFileExists = checkDbFileExists();
        if (dbFileExists){
            Log.i(this.getClass().getSimpleName(), "OnUpgrade: DB Already exists");
            // After the delete, dbFileExists is still true from the check above, so copyDataBase
            // skips creating an empty file and writes the asset straight to DB_PATH through a new
            // FileOutputStream.
            myContext.deleteDatabase(DB_NAME);
            Log.i(this.getClass().getSimpleName(), "OnUpgrade: Existing Database Deleted");
            try {
                Log.i(DBOps.class.getName(), "OnUpgrade: Upgrading database from version " + oldVersion + " to " + newVersion);
                Log.i(this.getClass().getSimpleName(), "OnUpgrade: Copy Database Method called");
                copyDataBase();
            } catch (IOException e) {
                throw new Error("OnUpgrade: Error copying database");
            }
        }
    }

    /**
     * Check if the DB file exists
     * @return boolean true if exists else false
     */
    private boolean checkDbFileExists() {
        // Reads DB_PATH, so the caller must set it first; the answer is true only if a file is
        // already present at that location.
        File dbFile = myContext.getDatabasePath(DB_PATH);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transferring byte stream.
     * */
    private void copyDataBase() throws IOException{
        //Store original path before updating from DB create
        String oldDbPath = DB_PATH;
        //call the createEmptyDatabase() method to create an empty database (as default) inside the application package so that we can overwrite that DB with our database.
        createEmptyDatabase();
        // The asset bytes replace the file at DB_PATH, then the file at oldDbPath is opened to
        // stamp DB_VERSION; both paths come from getDatabasePath(DB_NAME), so they name the same
        // file.
        try {
            Log.i(this.getClass().getSimpleName(), "CopyDatabase: File copy start");
            //now copy from assets to data folder
            InputStream assetsDB = myContext.getAssets().open(DB_NAME);
            DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
            //Open an empty db in the above path created from the above createEmptyDatabase call
            OutputStream dbOut = new FileOutputStream(DB_PATH);

            // Copies in 1024-byte chunks: a 2500-byte asset is written as 1024, 1024 and 452
            // bytes, and the next read returns -1, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetsDB.read(buffer))>0) {
                dbOut.write(buffer, 0, length);
            }

            // The output is flushed and closed before the file is reopened through SQLite, so the
            // database is opened only once every copied byte is on disk; setVersion afterwards
            // makes the stored version equal DB_VERSION, so the helper does not treat the fresh
            // copy as outdated.
            dbOut.flush();
            dbOut.close();
            assetsDB.close();
            Log.i(this.getClass().getSimpleName(), "CopyDatabase: File copy completed");

            //Open database
            myDatabase = SQLiteDatabase.openDatabase(oldDbPath, null, SQLiteDatabase.OPEN_READWRITE);

            //Update the version to match that of the asset db
            myDatabase.setVersion(DB_VERSION);

            //Close db
            myDatabase.close();

        }catch (IOException mye){
            // Failures to open the asset or write the file surface here as an Error, which the
            // calling constructor and onUpgrade do not intercept.
            throw new Error("CopyDatabase: Error copying file");
        }
    }

    /**
     * Creates an empty database on the system so that it can be overwritten by the asset database.
     * */
    private void createEmptyDatabase(){
        // Skipped when a file is already present, as in the onUpgrade path, where the copy
        // overwrites or recreates the file directly.
        if (!dbFileExists) {
            try {
                //Get writable DB which forces the DB create. Then close it right away
                //We must create an empty filled DB first before overwriting it using the copy as we can't update a version of a DB which doesn't exist
                getWritableDatabase();
                close();
                Log.i(this.getClass().getSimpleName(), "CopyDatabase: New empty DB created");
            } catch (SQLiteException e) {
                Log.i(this.getClass().getSimpleName(), "CopyDatabase: Empty DB not created");
            }
        }
    }



    /**
     * Appends one map per time entry in the date range to Main.expTimeList, then one map per group
     * to Main.expTimeGroup, and adds each group's count and minutes to Main.totalCount and
     * Main.totalDuration. Nothing here clears those lists or totals, so repeated calls accumulate.
     * groupBy picks the column through three parallel if-chains (sort order, group value, GROUP BY
     * column) that must stay in step; any unlisted value falls back to fdate.
     */
    public void fetchExpTimeList(String dateBegin, String dateEnd, String groupBy) {
        // creating HashMap
        HashMap<String, String> map = new HashMap<String, String>();

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //set order by
        String orderBy;
        // Sorting on the group column first keeps each group's entries together, and within a
        // group the start date and time are cast to integers so they sort numerically, not as
        // text.
        if (groupBy.equals("Task")) {
            orderBy = "ORDER BY task, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Project")) {
            orderBy = "ORDER BY project, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Job")) {
            orderBy = "ORDER BY job, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Costcenter")) {
            orderBy = "ORDER BY costcenter, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Partner")) {
            orderBy = "ORDER BY partner, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Customer")) {
            orderBy = "ORDER BY customer, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Billability")) {
            orderBy = "ORDER BY billable, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Overtime")) {
            orderBy = "ORDER BY overtime, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else if (groupBy.equals("Actual")) {
            orderBy = "ORDER BY actual, CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        } else {
            //sort order will be by fdate by default
            orderBy = "ORDER BY CAST(fdate AS INTEGER), CAST(ftime AS INTEGER)";
        }

        //query records
        Cursor curTimes = myDatabase.rawQuery("SELECT id, resid, fdate, ftime, tdate, ttime, duration, duramin, task, project, job, costcenter, partner, customer, actual, overtime, billable, rate, curr, value, narration, c1, c2, c3, c4, c5 FROM times WHERE CAST(fdate AS INTEGER) >= '" + dateBegin + "' AND CAST(tdate AS INTEGER) <= '" + dateEnd + "' " + orderBy, null);
        // The query above keeps entries that start on or after dateBegin and end on or before
        // dateEnd, so an entry running past either bound is left out; the CAST gives the left side
        // integer affinity, so the quoted bounds are compared as numbers.
        if (curTimes!=null){
            while (curTimes.moveToNext()) {
                String tid = curTimes.getString(curTimes.getColumnIndex("id"));
                String tresid = curTimes.getString(curTimes.getColumnIndex("resid"));
                String tfdate = curTimes.getString(curTimes.getColumnIndex("fdate"));
                String tftime = curTimes.getString(curTimes.getColumnIndex("ftime"));
                String ttdate = curTimes.getString(curTimes.getColumnIndex("tdate"));
                String tttime = curTimes.getString(curTimes.getColumnIndex("ttime"));
                String tduration = curTimes.getString(curTimes.getColumnIndex("duration"));
                String tduramin = curTimes.getString(curTimes.getColumnIndex("duramin"));
                String ttask = curTimes.getString(curTimes.getColumnIndex("task"));
                String tproject = curTimes.getString(curTimes.getColumnIndex("project"));
                String tjob = curTimes.getString(curTimes.getColumnIndex("job"));
                String tcostcenter = curTimes.getString(curTimes.getColumnIndex("costcenter"));
                String tpartner = curTimes.getString(curTimes.getColumnIndex("partner"));
                String tcustomer = curTimes.getString(curTimes.getColumnIndex("customer"));
                String tactual = curTimes.getString(curTimes.getColumnIndex("actual"));
                String tovertime = curTimes.getString(curTimes.getColumnIndex("overtime"));
                String tbillable = curTimes.getString(curTimes.getColumnIndex("billable"));
                String trate = curTimes.getString(curTimes.getColumnIndex("rate"));
                String tcur = curTimes.getString(curTimes.getColumnIndex("curr"));
                String tvalue = curTimes.getString(curTimes.getColumnIndex("value"));
                String tnarration = curTimes.getString(curTimes.getColumnIndex("narration"));
                String tc1 = curTimes.getString(curTimes.getColumnIndex("c1"));
                String tc2 = curTimes.getString(curTimes.getColumnIndex("c2"));
                String tc3 = curTimes.getString(curTimes.getColumnIndex("c3"));
                String tc4 = curTimes.getString(curTimes.getColumnIndex("c4"));
                String tc5 = curTimes.getString(curTimes.getColumnIndex("c5"));

                // Descriptive fields that are NULL in the table become empty strings so the map
                // and its groupId hold no nulls for them; id, resid, the dates and times, duration
                // and duramin are stored exactly as read and may be null.
                if (ttask == null) {
                    ttask = "";
                }
                if (tproject == null) {
                    tproject = "";
                }
                if (tjob == null) {
                    tjob = "";
                }
                if (tcostcenter == null) {
                    tcostcenter = "";
                }
                if (tpartner == null) {
                    tpartner = "";
                }
                if (tcustomer == null) {
                    tcustomer = "";
                }
                if (tactual == null) {
                    tactual = "";
                }
                if (tovertime == null) {
                    tovertime = "";
                }
                if (tbillable == null) {
                    tbillable = "";
                }
                if (trate == null) {
                    trate = "";
                }
                if (tcur == null) {
                    tcur = "";
                }
                if (tvalue == null) {
                    tvalue = "";
                }
                if (tnarration == null) {
                    tnarration = "";
                }
                if (tc1 == null) {
                    tc1 = "";
                }
                if (tc2 == null) {
                    tc2 = "";
                }
                if (tc3 == null) {
                    tc3 = "";
                }
                if (tc4 == null) {
                    tc4 = "";
                }
                if (tc5 == null) {
                    tc5 = "";
                }

                //get grouping value
                String gval;
                // Picks the same column as the sort order above, so an entry's groupId equals the
                // first value its row was sorted on; for example, groupBy "Job" gives each entry
                // its job name.
                if (groupBy.equals("Task")) {
                    gval = ttask;
                } else if (groupBy.equals("Project")) {
                    gval = tproject;
                } else if (groupBy.equals("Job")) {
                    gval = tjob;
                } else if (groupBy.equals("Costcenter")) {
                    gval = tcostcenter;
                } else if (groupBy.equals("Partner")) {
                    gval = tpartner;
                } else if (groupBy.equals("Customer")) {
                    gval = tcustomer;
                } else if (groupBy.equals("Billability")) {
                    gval = tbillable;
                } else if (groupBy.equals("Overtime")) {
                    gval = tovertime;
                } else if (groupBy.equals("Actual")) {
                    gval = tactual;
                } else {
                    //group value will be fdate
                    gval = tfdate;
                }


                // adding time-entry details info to the list
                // creating new HashMap
                map = new HashMap<String, String>();
                // A new map is built for every row because the list keeps a reference to each map,
                // so reusing one would make every list element show the last row; keys follow the
                // column names, plus checkBox preset to OFF and groupId, a key the group maps
                // below also carry.
                map.put("id", tid);
                map.put("resid", tresid);
                map.put("fdate", tfdate);
                map.put("ftime", tftime);
                map.put("tdate", ttdate);
                map.put("ttime", tttime);
                map.put("duration", tduration);
                map.put("duramin", tduramin);
                map.put("task", ttask);
                map.put("project", tproject);
                map.put("job", tjob);
                map.put("costcenter", tcostcenter);
                map.put("partner", tpartner);
                map.put("customer", tcustomer);
                map.put("actual", tactual);
                map.put("overtime", tovertime);
                map.put("billable", tbillable);
                map.put("rate", trate);
                map.put("curr", tcur);
                map.put("value", tvalue);
                map.put("narration", tnarration);
                map.put("c1", tc1);
                map.put("c2", tc2);
                map.put("c3", tc3);
                map.put("c4", tc4);
                map.put("c5", tc5);
                map.put("checkBox", "OFF");
                map.put("groupId", gval);
                // adding HashMap to ArrayList
                Main.expTimeList.add(map);
            }
            curTimes.close();
        }

        //set groupby
        String groupByQry;
        // Must map each groupBy value to the same column as the two chains above, so that the
        // group rows line up with the entries' groupId values.
        if (groupBy.equals("Task")) {
            groupByQry = "task";
        } else if (groupBy.equals("Project")) {
            groupByQry = "project";
        } else if (groupBy.equals("Job")) {
            groupByQry = "job";
        } else if (groupBy.equals("Costcenter")) {
            groupByQry = "costcenter";
        } else if (groupBy.equals("Partner")) {
            groupByQry = "partner";
        } else if (groupBy.equals("Customer")) {
            groupByQry = "customer";
        } else if (groupBy.equals("Billability")) {
            groupByQry = "billable";
        } else if (groupBy.equals("Overtime")) {
            groupByQry = "overtime";
        } else if (groupBy.equals("Actual")) {
            groupByQry = "actual";
        } else {
            //group by will be fdate by default
            groupByQry = "fdate";
        }

        //get records and calculate group totals
        Cursor curGroupTotal = myDatabase.rawQuery("SELECT " + groupByQry + ", total(duramin), count(" + groupByQry + ") FROM times WHERE CAST(fdate AS INTEGER) >= '" + dateBegin + "' AND CAST(tdate AS INTEGER) <= '" + dateEnd + "' GROUP BY " + groupByQry, null);
        // Each result row holds the group value, total(duramin) for that group and count() of the
        // group column; total() gives 0.0 instead of NULL when no duramin value is present.
        if (curGroupTotal!=null){
            while (curGroupTotal.moveToNext()) {
                // The group value is read as stored, so a NULL group column gives a null groupId
                // here.
                String tGroupId = curGroupTotal.getString(0);
                // total() always answers a decimal such as 135.0: kept as whole minutes, as every reader parses it
                String tGroupTotal = Integer.toString(curGroupTotal.getInt(1));
                // count() always answers a whole number, so this text parses cleanly with
                // Integer.parseInt below.
                String tGroupCount = curGroupTotal.getString(2);

                // adding group details info to the list
                // creating new HashMap
                map = new HashMap<String, String>();
                map.put("groupId", tGroupId );
                map.put("groupDuration", tGroupTotal);
                map.put("groupCount", tGroupCount );
                // adding HashMap to ArrayList
                Main.expTimeGroup.add(map);

                // Running totals across all groups: groups of 3 entries/135 minutes and 2
                // entries/60 minutes add 5 to totalCount and 195 to totalDuration.
                Main.totalCount = Main.totalCount + Integer.parseInt(tGroupCount);
                Main.totalDuration = Main.totalDuration + Integer.parseInt(tGroupTotal);

            }
            curGroupTotal.close();
        }

        //close db
        myDatabase.close();
    }

    /**
     * Returns true if any time entry other than excldId overlaps the range from
     * dateBegin+timeBegin to dateEnd+timeEnd; passing the id of the entry being edited keeps it
     * from clashing with itself.
     */
    public boolean checkTimeClash (String dateBegin, String timeBegin, String dateEnd, String timeEnd, String excldId) {
        boolean clshResult = false;

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        // A clash is any other record that:
        // - lies inside the new time range,
        // - encloses the new time range,
        // - starts earlier but ends after the new begin time,
        // - starts after the new begin time but before the new end time.
        // Each date and its time are compared together as one yyyyMMddHHmm number.
        String begin = dateBegin + timeBegin;
        // The ten placeholders take begin and end in the order the four conditions use them,
        // followed by excldId; for example, with an existing entry from 0900 to 1000 and a new
        // range from 0930 to 1030 on the same date, the third condition holds (starts at or before
        // 0930, ends at or before 1030 and after 0930), so it clashes, while an entry ending
        // exactly at 0930 matches none of the four.
        String end = dateEnd + timeEnd;
        Cursor cur = myDatabase.rawQuery("SELECT * FROM times WHERE ((" +
                " CAST(fdate || ftime AS INTEGER) >= ? AND CAST(tdate || ttime AS INTEGER) <= ? )" +
                " OR (" +
                " CAST(fdate || ftime AS INTEGER) <= ? AND CAST(tdate || ttime AS INTEGER) >= ? )" +
                " OR (" +
                " CAST(fdate || ftime AS INTEGER) <= ? AND CAST(tdate || ttime AS INTEGER) <= ? AND CAST(tdate || ttime AS INTEGER) > ? )" +
                " OR (" +
                " CAST(fdate || ftime AS INTEGER) >= ? AND CAST(fdate || ftime AS INTEGER) < ? AND CAST(tdate || ttime AS INTEGER) >= ? )" +
                " ) AND id <> ?", new String[]{begin, end, begin, end, begin, end, begin, begin, end, end, excldId});
        if (cur != null){
            // One matching row is enough to report a clash, so only the first row is checked.
            if (cur.moveToFirst()) {
                clshResult = true;
            }
            cur.close();
        }

        //close db
        myDatabase.close();

        return clshResult;

    }

    /**
     * Inserts one time entry built from the map's 26 keys; VALUES without a column list fills
     * columns in the table's declared order, so the order here must match the times table's
     * definition.
     */
    public void addRecord (HashMap<String, String> timeRec) {

        //get values from hashmap
        String iid = timeRec.get("id");
        String ires = timeRec.get("resid");
        String ifdt = timeRec.get("fdate");
        String iftm = timeRec.get("ftime");
        String itdt = timeRec.get("tdate");
        String ittm = timeRec.get("ttime");
        String idur = timeRec.get("duration");
        String idurmin = timeRec.get("duramin");
        String itsk = timeRec.get("task");
        String ipro = timeRec.get("project");
        String ijob = timeRec.get("job");
        String icos = timeRec.get("costcenter");
        String iven = timeRec.get("partner");
        String icus = timeRec.get("customer");
        String iact = timeRec.get("actual");
        String iotm = timeRec.get("overtime");
        String ibil = timeRec.get("billable");
        String irat = timeRec.get("rate");
        String icur = timeRec.get("curr");
        String ival = timeRec.get("value");
        String inar = timeRec.get("narration");
        String ic1 = timeRec.get("c1");
        String ic2 = timeRec.get("c2");
        String ic3 = timeRec.get("c3");
        String ic4 = timeRec.get("c4");
        String ic5 = timeRec.get("c5");

        //escape single quotes in the strings
        itsk = itsk.replace("'", "''");
        // Single quotes are doubled so the text stays inside its quoted literal, e.g. O'Brien is
        // written as 'O''Brien'; these keys must be present, since replace on a missing (null)
        // value throws NullPointerException, while the other fields are inserted unescaped as
        // given.
        ipro = ipro.replace("'", "''");
        ijob = ijob.replace("'", "''");
        icos = icos.replace("'", "''");
        iven = iven.replace("'", "''");
        icus = icus.replace("'", "''");
        inar = inar.replace("'", "''");
        ic1 = ic1.replace("'", "''");
        ic2 = ic2.replace("'", "''");
        ic3 = ic3.replace("'", "''");
        ic4 = ic4.replace("'", "''");
        ic5 = ic5.replace("'", "''");


        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //insert record
        myDatabase.execSQL("INSERT INTO times VALUES ('" + iid + "','" + ires + "','" + ifdt + "','" + iftm + "','" + itdt + "','" + ittm + "','" + idur + "','" + idurmin + "','" + itsk + "','" + ipro + "','" + ijob + "','" + icos + "','" + iven + "','" + icus + "','" + iact + "','" + iotm + "','" + ibil + "','" + irat + "','" + icur + "','" + ival + "','" + inar + "','" + ic1 + "','" + ic2 + "','" + ic3 + "','" + ic4 + "','" + ic5 + "')");

        //close db
        myDatabase.close();

    }

    /**
     * Replaces an entry by deleting the old id and then inserting the whole new map, so the new
     * map must carry every field, and its id may differ from the old one.
     */
    public void editRecord (HashMap<String, String> oldTimeRec, HashMap<String, String> newTimeRec) {

        //delete old record
        ArrayList<String> olist = new ArrayList<String>();
        olist.add(oldTimeRec.get("id"));
        // Reuses deleteRecords with a one-element list; each of the two calls opens and closes its
        // own connection.
        deleteRecords(olist);

        //insert new record
        addRecord(newTimeRec);

    }

    /**
     * Runs one DELETE per id on a single connection; an empty list only opens and closes the
     * database, and an id matching no row deletes nothing.
     */
    public void deleteRecords (ArrayList<String> id) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //delete records
        int count = id.size();
        for (int i = 0; i < count; i++) {
            myDatabase.execSQL("DELETE FROM times WHERE id = '" + id.get(i) + "'");
        }

        //close db
        myDatabase.close();

    }

    /**
     * Removes every entry whose start date, compared as a number, is on or before dt, so entries
     * starting on dt itself are deleted too.
     */
    public void deleteOldRecords (String dt) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //delete records
        myDatabase.execSQL("DELETE FROM times WHERE CAST(fdate AS INTEGER) <= '" + dt + "'");

        //close db
        myDatabase.close();

    }


    /**
     * Appends the first column of every tasks row, sorted with SQLite's default binary collation
     * (uppercase before lowercase), to the given list and returns that same list, so items already
     * in it are kept ahead of the new ones.
     */
    public ArrayList<String> fetchTasks (ArrayList<String> taskRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curTasks = myDatabase.rawQuery("SELECT * FROM tasks ORDER BY task", null);
        if (curTasks!=null){
            while (curTasks.moveToNext()) {
                taskRecList.add(curTasks.getString(0));
            }
            curTasks.close();
        }

        //close db
        myDatabase.close();

        return taskRecList;

    }

    /**
     * Same pattern as fetchTasks for the projects table: rows are appended to the passed list,
     * which is returned.
     */
    public ArrayList<String> fetchProjects (ArrayList<String> projRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curProject = myDatabase.rawQuery("SELECT * FROM projects ORDER BY project", null);
        if (curProject!=null){
            while (curProject.moveToNext()) {
                projRecList.add(curProject.getString(0));
            }
            curProject.close();
        }

        //close db
        myDatabase.close();

        return projRecList;

    }

    /**
     * Same pattern as fetchTasks for the jobs table.
     */
    public ArrayList<String> fetchJobs (ArrayList<String> jobRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curJob = myDatabase.rawQuery("SELECT * FROM jobs ORDER BY job", null);
        if (curJob!=null){
            while (curJob.moveToNext()) {
                jobRecList.add(curJob.getString(0));
            }
            curJob.close();
        }

        //close db
        myDatabase.close();

        return jobRecList;

    }

    /**
     * Same pattern as fetchTasks for the costcenters table.
     */
    public ArrayList<String> fetchCostcenters (ArrayList<String> costRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curCostcenter = myDatabase.rawQuery("SELECT * FROM costcenters ORDER BY costcenter", null);
        if (curCostcenter!=null){
            while (curCostcenter.moveToNext()) {
                costRecList.add(curCostcenter.getString(0));
            }
            curCostcenter.close();
        }

        //close db
        myDatabase.close();

        return costRecList;

    }

    /**
     * Same pattern as fetchTasks for the partners table.
     */
    public ArrayList<String> fetchPartners (ArrayList<String> venRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curPartner = myDatabase.rawQuery("SELECT * FROM partners ORDER BY partner", null);
        if (curPartner!=null){
            while (curPartner.moveToNext()) {
                venRecList.add(curPartner.getString(0));
            }
            curPartner.close();
        }

        //close db
        myDatabase.close();

        return venRecList;

    }

    /**
     * Same pattern as fetchTasks for the customers table.
     */
    public ArrayList<String> fetchCustomers (ArrayList<String> cusRecList) {

        //open db
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

        //query records
        Cursor curCustomer = myDatabase.rawQuery("SELECT * FROM customers ORDER BY customer", null);
        if (curCustomer!=null){
            while (curCustomer.moveToNext()) {
                cusRecList.add(curCustomer.getString(0));
            }
            curCustomer.close();
        }

        //close db
        myDatabase.close();

        return cusRecList;

    }

    /**
     * Adds a task name after doubling its single quotes; the INSERT supplies one value with no
     * column list, which SQLite accepts only when the tasks table has exactly one column.
     */
    public void addTask (String nt) {

        //escape quotes
        String itsk = nt;
        itsk = itsk.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO tasks VALUES ('" + itsk  + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }

    /**
     * Same as addTask for the projects table, with the same one-column requirement.
     */
    public void addProject (String np) {

        //escape quotes
        String ipro = np;
        ipro = ipro.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO projects VALUES ('" + ipro + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }

    /**
     * Same as addTask for the jobs table.
     */
    public void addJob (String nj) {

        //escape quotes
        String ijob = nj;
        ijob = ijob.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO jobs VALUES ('" + ijob + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }

    /**
     * Same as addTask for the costcenters table.
     */
    public void addCostcenter (String nc) {

        //escape quotes
        String icos = nc;
        icos = icos.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO costcenters VALUES ('" + icos + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }

    /**
     * Same as addTask for the partners table.
     */
    public void addPartner (String nv) {

        //escape quotes
        String iven = nv;
        iven = iven.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO partners VALUES ('" + iven + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }

    /**
     * Same as addTask for the customers table.
     */
    public void addCustomer (String nc) {

        //escape quotes
        String icus = nc;
        icus = icus.replace("'", "''");

        //insert into db
        String insertSQL = "INSERT INTO customers VALUES ('" + icus + "')";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(insertSQL);
        myDatabase.close();

    }


    /**
     * Renames the resource row whose resid equals ai; if no row has that resid the update changes
     * nothing.
     */
    public void editResource (String ai, String an) {

        //escape quotes
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE resources SET resource = '" + iam + "' WHERE resid = '" + ai + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Renames every tasks row equal to the old name ai, escaping both names; time entries that
     * store the old task name are not changed by this update.
     */
    public void editTask (String ai, String an) {

        //escape quotes
        String iat = ai;
        iat = iat.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE tasks SET task = '" + iam + "' WHERE task = '" + iat + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Same as editTask for the projects table; time entries keep the old project name.
     */
    public void editProject (String ai, String an) {

        //escape quotes
        String iap = ai;
        iap = iap.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE projects SET project = '" + iam + "' WHERE project = '" + iap + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Same as editTask for the jobs table.
     */
    public void editJob (String ai, String an) {

        //escape quotes
        String iaj = ai;
        iaj = iaj.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE jobs SET job = '" + iam + "' WHERE job = '" + iaj + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Same as editTask for the costcenters table.
     */
    public void editCostcenter (String ai, String an) {

        //escape quotes
        String iac = ai;
        iac = iac.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE costcenters SET costcenter = '" + iam + "' WHERE costcenter = '" + iac + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Same as editTask for the partners table.
     */
    public void editPartner(String ai, String an) {

        //escape quotes
        String iav = ai;
        iav = iav.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE partners SET partner = '" + iam + "' WHERE partner = '" + iav + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }

    /**
     * Same as editTask for the customers table.
     */
    public void editCustomer (String ai, String an) {

        //escape quotes
        String iac = ai;
        iac = iac.replace("'", "''");
        String iam = an;
        iam = iam.replace("'", "''");

        //update in db
        String updateSQL = "UPDATE customers SET customer = '" + iam + "' WHERE customer = '" + iac + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(updateSQL);
        myDatabase.close();

    }


    /**
     * Deletes every tasks row equal to the escaped name; time entries that use that task keep
     * their stored value.
     */
    public void deleteTask (String at) {

        //escape quotes
        String iat = at;
        iat = iat.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM tasks WHERE task = '" + iat + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }

    /**
     * Same as deleteTask for the projects table.
     */
    public void deleteProject (String ap) {

        //escape quotes
        String iap = ap;
        iap = iap.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM projects WHERE project = '" + iap + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }

    /**
     * Same as deleteTask for the jobs table.
     */
    public void deleteJob (String aj) {

        //escape quotes
        String iaj = aj;
        iaj = iaj.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM jobs WHERE job = '" + iaj + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }

    /**
     * Same as deleteTask for the costcenters table.
     */
    public void deleteCostcenter (String ac) {

        //escape quotes
        String iac = ac;
        iac = iac.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM costcenters WHERE costcenter = '" + iac + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }

    /**
     * Same as deleteTask for the partners table.
     */
    public void deletePartner (String av) {

        //escape quotes
        String iav = av;
        iav = iav.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM partners WHERE partner = '" + iav + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }

    /**
     * Same as deleteTask for the customers table.
     */
    public void deleteCustomer (String ac) {

        //escape quotes
        String iac = ac;
        iac = iac.replace("'", "''");

        //delete from db
        String deleteSQL = "DELETE FROM customers WHERE customer = '" + iac + "'";
        myDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        myDatabase.execSQL(deleteSQL);
        myDatabase.close();

    }




}
