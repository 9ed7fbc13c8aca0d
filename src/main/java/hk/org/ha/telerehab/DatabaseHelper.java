/*
 * Keeps one shared SQLite database for reminders, their alarms, daily training records and a
 * single password row. On first construction it copies a packaged database from the assets over
 * the helper's file. It copies again when DATABASE_VERSION is above the version stamped on disk.
 * init must run once to create the single instance; getDatabase then opens one writable connection
 * lazily and returns that same handle to the static methods until deactivate closes it and clears
 * both static fields. Reminders are soft-deleted through a status column, and every reminder read
 * keeps only rows whose status is 'Active'. Dates are stored as yyyy-MM-dd text in the Hongkong
 * zone, so range checks compare them as strings.
 */
package hk.org.ha.telerehab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Relies on SQLiteOpenHelper for the file and its version stamp only; the tables come from the
 * copied asset rather than from onCreate.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context myContext;

    static final String DATABASE_NAME = "rehab";
    static final int DATABASE_VERSION = 1;
    /**
     * Holds the version read from disk by onConfigure; createDataBase compares it with
     * DATABASE_VERSION to decide whether to copy the asset again.
     */
    int oldDatabaseVersion = 1;
    /**
     * Singleton set by init and cleared by deactivate; the static methods reach the database
     * through it.
     */
    static DatabaseHelper instance;
    /**
     * One connection, opened lazily by getDatabase and reused by every query until deactivate.
     */
    static SQLiteDatabase database;

    public static final String ALARM_TABLE = "REHABAlarm";
    public static final String DMVALUE = "dmvalue";
    public static final String HASIMAGE = "hasimage";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String INPUTDATE = "inputdate";
    public static final String MEASURETIME = "measuretime";
    public static final String REMARK = "remark";
    public static final String TABLE_NAME_MYRECORD = "myrecord";
    public static final String TABLE_NAME_REHABPLAN = "REHABPlan";
    public static final String UPD = "upd";

    public static final String STATUS = "status";

    public static final String SORTBY = "sortby";

    /**
     * Two placeholders, bound in order: the sortby value, then the inputdate.
     */
    private static final String WHERECLAUSE = STATUS + "='Active' and " + SORTBY + "=? and " + INPUTDATE + "=? ";


    /**
     * Must run before getInstance or getDatabase; later calls keep the first instance, whatever
     * context they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Needs init to have run, because with no cached handle it opens through instance; after
     * deactivate the next call opens a fresh connection.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            Log.d("DB", " getDatabase, db is null");
            database = instance.getWritableDatabase();
        }

        return database;
    }

    DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Assigned before createDataBase because checking, copying and the toasts all use the
        // context.
        this.myContext = context;
        try
        {
            // Copy failures are handled inside createDataBase, so anything reaching this catch is
            // only logged and construction still completes.
            createDataBase();
        }
        catch (IOException ioe)
        {
            Log.d("rehabLog", "create database error");
        }
    }

    public void createDataBase() throws IOException
    {
        Log.d("DB", "called createDataBase");
        // This only tells whether the file can be opened; the version comparison happens in the
        // else branch.
        boolean dbExist = checkDataBase();
        if (dbExist == false)
        {
                //By calling this method and empty database will be created into the default system path of my application so we can overwrite that database with our database.
                SQLiteDatabase db = this.getReadableDatabase();
                Log.d("DB", "finished getReadableDatabase");
                try
                {
                    Log.d("DB", "call copyDatabase in createDataBase");
                    // Overwrites the empty file just created with the packaged copy, then restamps
                    // the version so the next launch takes the up-to-date branch.
                    copyDataBase();
                    db.setVersion(DATABASE_VERSION);
                }
                catch (IOException e)
                {
                    // The helper has already stamped the empty file with DATABASE_VERSION, so it
                    // is deleted for the next launch to copy the packaged database again.
                    myContext.deleteDatabase(DATABASE_NAME);
                    Toast.makeText(myContext, "error", Toast.LENGTH_SHORT).show();
                }
        }
        else { // database exists
            // Opening the helper here runs onConfigure before the check below, so
            // oldDatabaseVersion already holds the on-disk version when it is compared with
            // DATABASE_VERSION.
            SQLiteDatabase db = this.getReadableDatabase();
            Log.d("DB", "finished getReadableDatabase");
            try {
                // Example: with DATABASE_VERSION 1 and a stored version of 1 nothing is copied;
                // raising DATABASE_VERSION to 2 makes an existing version 1 file be replaced by
                // the asset, so rows written on the device are replaced by the asset's contents.
                if (DATABASE_VERSION > oldDatabaseVersion) {
                    Log.d(MainActivity.TAG, "DB exist and upgrade now, old version:"+oldDatabaseVersion);

                    copyDataBase();
                    db.setVersion(DATABASE_VERSION);
                } else {
                    Log.d(MainActivity.TAG, "DB exist and is up to date, old version:"+oldDatabaseVersion);
                }

            } catch (IOException e) {
                // The version stamp stays at the old value here, so the next construction tries
                // the copy again.
                Toast.makeText(myContext, "error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only when the file opens; a missing file makes openDatabase throw
     * SQLiteException, which leaves checkDB null.
     */
    private boolean checkDataBase()
    {
        Log.d("DB", "called checkDataBase");
        SQLiteDatabase checkDB = null;
        String myPath = "";
        try {
            myPath = myContext.getDatabasePath(DATABASE_NAME).getPath();
            // With neither OPEN_READONLY nor CREATE_IF_NECESSARY set, the probe opens read-write
            // and never creates the file.
            int flags = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, flags);
        } catch (SQLiteException e) {
            Log.d(MainActivity.TAG, e.toString());
            Log.d(MainActivity.TAG,"no existing DB");
        }

        if(checkDB != null) {
            // The probe handle is closed at once so it does not hold the file while the helper
            // opens its own connection.
            checkDB.close();
            Log.d(MainActivity.TAG,"checkDB exist");
        } else{
            Log.d(MainActivity.TAG,"checkDB NOT exist");
        }
        return checkDB != null ? true : false;
    }

    /**
     * Streams the asset into the helper's database path, replacing whatever bytes were there.
     */
    private void copyDataBase() throws IOException
    {
        Log.d("DB", "called copyDataBase");
        InputStream myInput = myContext.getAssets().open("database/rehab.sqlite");
        OutputStream myOutput = null;
        try {
            String myDBPath = myContext.getDatabasePath(DATABASE_NAME).getPath();
            myOutput = new FileOutputStream(myDBPath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk holds at most 1024
            // bytes and only length bytes of it are written.
            while ( (length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            if (myOutput != null) {
                myOutput.close();
            }
            myInput.close();
        }
    }

    public static void deleteAlarmInDB(int reminderID) {

    }

    /**
     * Closes the shared connection and clears both statics, so init must run again before the next
     * database call.
     */
    public static void deactivate() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        instance = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }
    @Override
    public void onCreate(SQLiteDatabase arg0) {
        Log.d("DB", "called onCreate, db.isOpen = "+arg0.isOpen());


    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Runs before the helper checks or sets the version, so this captures the on-disk version
        // that createDataBase compares.
        this.oldDatabaseVersion = db.getVersion();
        Log.d(MainActivity.TAG,"called onConfigure");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // From API 26 the connection uses a rollback journal instead of write-ahead logging, so
        // committed changes go into the main file rather than a separate -wal file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Returns false only when row '1' of survey1 exists and its survey value is not "Y"; an absent
     * row counts as true.
     */
    public boolean checkSurvey() {
        SQLiteDatabase db = this.getDatabase();
        String finalQ = "Select id, survey " +
                " from survey1 where id='1'";
        Cursor c1 = db.rawQuery(finalQ,null);
        if (c1.getCount() > 0) {
            if (c1.moveToFirst()) {
                String survey = c1.getString(1);
                c1.close();
                if (survey.equals("Y")) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            c1.close();
            return true;
        }
        // Reached when getCount is positive but moveToFirst fails, which is treated like an absent
        // row.
        c1.close();
        return true;
    }

    /**
     * Returns the rehabplan of the active reminder with the highest id, or an empty string when
     * none is active.
     */
    public static String checkMaxPlanInDB() {
        String rehabplan = "";
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String finalQ = "SELECT rehabplan "+
                "FROM REHABReminder where REHABReminder.status='Active' "+
                "and REHABReminder.id=(SELECT max(id) FROM REHABReminder where REHABReminder.status='Active')";

        Cursor c1 = db.rawQuery(finalQ,null);

            if (c1.getCount() > 0) {
                if (c1.moveToFirst()) {

                     rehabplan = c1.getString(0);


                }
            }

            c1.close();

        return rehabplan;
    }

    /**
     * Stores a new reminder stamped with the current Hongkong time, in the form yyyy-MM-dd HH:mm
     * plus the numeric zone offset. Its id comes from reading MAX(id) right after the insert,
     * which matches the new row as long as ids grow with each insert.
     */
    public static int addReminder(Reminder newReminder) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("rehabplan", newReminder.rehabplan);
        values.put("startdate", newReminder.startdate);
        values.put("enddate", newReminder.enddate);
        values.put("freq", newReminder.freq);
        values.put("remark", newReminder.remark);
        values.put("status", newReminder.status);
        values.put("isRepeatMon", newReminder.isRepeatMon);
        values.put("isRepeatTue", newReminder.isRepeatTue);
        values.put("isRepeatWed", newReminder.isRepeatWed);
        values.put("isRepeatThu", newReminder.isRepeatThu);
        values.put("isRepeatFri", newReminder.isRepeatFri);
        values.put("isRepeatSat", newReminder.isRepeatSat);
        values.put("isRepeatSun", newReminder.isRepeatSun);
        values.put("lastUpdate", currentDate);

        db.insert("REHABReminder", null, values);
        String selectQuery = "SELECT MAX(id) FROM REHABReminder";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int idx = 0;
        cursor.moveToFirst();
        idx = cursor.getInt(0);
        cursor.close();

        return idx; // return reminder id
    }

    /**
     * Reads the active row whose rowid matches; rowid is unique, so the loop runs at most once.
     * With no match the Reminder comes back with its defaults and reminderID left unset.
     */
    public static Reminder loadReminder(int reminderID) {

        Reminder reminder = new Reminder();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final String TABLE_NAME = "REHABReminder";
        // Get reminder based on id

        String[] columns = new String[]{"rehabplan", "startdate", "enddate",
                "freq","remark", "status", "isRepeatMon","isRepeatTue",
                "isRepeatWed","isRepeatThu", "isRepeatFri","isRepeatSat", "isRepeatSun"};

        String selection = "status = 'Active' and rowid = ?";
        String[] selectionArgs = new String[] {Integer.toString(reminderID)};
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            do {
                reminder.reminderID = reminderID;
                reminder.rehabplan = c.getString(0);
                reminder.startdate = c.getString(1);
                reminder.enddate = c.getString(2);
                reminder.freq = c.getString(3);
                reminder.remark = c.getString(4);
                if (reminder.remark != null) {
                    // Apostrophes are stripped from the remark on read, so a remark saved with
                    // them comes back without them.
                    reminder.remark = reminder.remark.replaceAll("'", "");
                }
                reminder.status = c.getString(5);
                // Flags are stored as integers; any value above zero counts as set.
                reminder.isRepeatMon = c.getInt(6) > 0;
                reminder.isRepeatTue = c.getInt(7) > 0;
                reminder.isRepeatWed = c.getInt(8) > 0;
                reminder.isRepeatThu = c.getInt(9) > 0;
                reminder.isRepeatFri = c.getInt(10) > 0;
                reminder.isRepeatSat = c.getInt(11) > 0;
                reminder.isRepeatSun = c.getInt(12) > 0;

            } while (c.moveToNext());
        }
        c.close();
        return reminder;
    }

    /**
     * Returns pass from row id 1, or an empty string when that row is missing; the hospital column
     * is read only for the log.
     */
    public static String loadPassInDB() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String pass = "";

        final String TABLE_NAME = "Pass";
        final String id="1";

        String selectQuery = "select pass, hospital from "+ TABLE_NAME + " where id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id)});

        if (cursor.moveToFirst()) {
            do {
                String hospital = cursor.getString(1);
                Log.d("RehabLog", "hospital:"+hospital);
                pass = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pass;
    }

    /**
     * Updates row id 1 only; when that row is absent nothing is written and no row is created.
     */
    public static void editPassInDB(String hospital, String pass) {

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final String TABLE_NAME = "Pass";
        final String id="1";

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("hospital", hospital);
        values.put("pass", pass);
        values.put("udt", currentDate);

        db.update(TABLE_NAME, values, "id = ?",new String[] { String.valueOf(id) });
    }

    /**
     * Overwrites every editable column of the row whose rowid equals reminderID and forces status
     * back to Active. It returns the count of changed rows, which is 0 when the id is unknown.
     */
    public static long updateReminder(Reminder reminder) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("rehabplan", reminder.rehabplan);
        values.put("startdate", reminder.startdate);
        values.put("enddate", reminder.enddate);
        values.put("freq", reminder.freq);
        values.put("remark", reminder.remark);
        values.put("status", "Active");
        values.put("isRepeatMon", reminder.isRepeatMon);
        values.put("isRepeatTue", reminder.isRepeatTue);
        values.put("isRepeatWed", reminder.isRepeatWed);
        values.put("isRepeatThu", reminder.isRepeatThu);
        values.put("isRepeatFri", reminder.isRepeatFri);
        values.put("isRepeatSat", reminder.isRepeatSat);
        values.put("isRepeatSun", reminder.isRepeatSun);
        values.put("lastUpdate", currentDate);

        return db.update("REHABReminder", values, "rowid = ?",new String[] { Integer.toString(reminder.reminderID) });

    }

    /**
     * Soft delete: the row stays with status Inactive, so every reminder read that filters on
     * Active skips it; its alarms are not touched here.
     */
    public static long deleteReminder(Reminder reminder) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("status", "Inactive");
        values.put("lastUpdate", currentDate);

        return DatabaseHelper.getInstance().getDatabase().update("REHABReminder", values, "rowid = ?",new String[] { Integer.toString(reminder.reminderID) });
    }

    /**
     * Returns active reminders with the latest end date first, each with expiry filled in by
     * checkReminderExpiry.
     */
    public static ArrayList<Reminder> loadReminders() {
        final String TABLE_NAME = "REHABReminder";
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();

        //Load and create reminders from db
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // Get list of reminders
        String[] colsGetReminders = new String[]{"rowid", "rehabplan", "startdate", "enddate",
                "freq","remark", "status", "isRepeatMon","isRepeatTue",
                "isRepeatWed","isRepeatThu", "isRepeatFri","isRepeatSat", "isRepeatSun"};

        String selection = "status = ?";
        String[] selectionArgs = new String[] {"Active"};
        // enddate is yyyy-MM-dd text, so sorting it as a string sorts by date.
        Cursor c = db.query(TABLE_NAME, colsGetReminders, selection, selectionArgs, null, null, "enddate desc");
        if (c.moveToFirst()) {
            do {
                Reminder reminder = new Reminder();

                reminder.reminderID = c.getInt(0);
                reminder.rehabplan = c.getString(1);
                reminder.startdate = c.getString(2);
                reminder.enddate = c.getString(3);
                reminder.freq = c.getString(4);
                reminder.remark = c.getString(5);
                if (reminder.remark != null) {
                    reminder.remark = reminder.remark.replaceAll("'", "");
                }
                reminder.status = c.getString(6);
                reminder.isRepeatMon = c.getInt(7) > 0;
                reminder.isRepeatTue = c.getInt(8) > 0;
                reminder.isRepeatWed = c.getInt(9) > 0;
                reminder.isRepeatThu = c.getInt(10) > 0;
                reminder.isRepeatFri = c.getInt(11) > 0;
                reminder.isRepeatSat = c.getInt(12) > 0;
                reminder.isRepeatSun = c.getInt(13) > 0;

                reminders.add(reminder);
            } while (c.moveToNext());
        }
        c.close();
        checkReminderExpiry(reminders);
        return reminders;
    }

    /**
     * Sets expiry on each reminder by comparing midnight today with the start and end dates, both
     * inclusive. A reminder whose dates fail to parse keeps its previous expiry, and the remaining
     * reminders are still processed.
     */
    public static void checkReminderExpiry(ArrayList<Reminder> reminders) {
        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);
            Date startdate, enddate;
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            format1.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            try {
                startdate = format1.parse(reminder.startdate);
                Calendar c1 = Calendar.getInstance();
                c1.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                c1.setTime(startdate);

                enddate = format1.parse(reminder.enddate);
                Calendar c2 = Calendar.getInstance();
                c2.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                c2.setTime(enddate);

                // get local date
                Calendar c = new GregorianCalendar();
                // Zeroing the time fields makes today comparable with the parsed dates, which
                // carry midnight. Example: on the end date itself c equals c2, so the reminder is
                // still ongoing; on the next day it is expired.
                c.set(Calendar.HOUR_OF_DAY, 0); //hh
                c.set(Calendar.MINUTE, 0); //min
                c.set(Calendar.SECOND, 0); //sec
                c.set(Calendar.MILLISECOND, 0);

                Log.d("expiry", "today is "+format1.format(c.getTime()));
                if (c.compareTo(c1) < 0) {
                    reminder.expiry = "not start";
                    Log.d("expiry", "reminderID:"+reminder.reminderID+" "+reminder.startdate+ " "+reminder.enddate+" is not start");
                }
                else if (c.compareTo(c1) >= 0 && c.compareTo(c2) <= 0) {
                    reminder.expiry = "ongoing";
                    Log.d("expiry", "reminderID:"+reminder.reminderID+" "+reminder.startdate+ " "+reminder.enddate+" is ongoing");
                }
                else if (c.compareTo(c2) > 0) {
                    reminder.expiry = "expired";
                    Log.d("expiry", "reminderID:"+reminder.reminderID+" "+reminder.startdate+ " "+reminder.enddate+" is expired");
                }
            } catch (ParseException pe) {
                Log.d("rehabLog","check reminder expiry error");
            }
        }
    }

    /**
     * Returns every alarm of the reminder, active or not, in table order.
     */
    public static ArrayList<Alarm> loadAlarms(int reminderID) {
        ArrayList<Alarm> alarms = new ArrayList<Alarm>();

        final String TABLE_NAME = "REHABAlarm";

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        // Get alarms for reminderId

        String[] columns = new String[] {"alarmID", "time", "isActive", "rehabreminderid"};

        String selection = "rehabreminderid = ?";
        // A decimal integer holds no characters these escapes change, so the bound value is just
        // the number.
        String[] selectionArgs = new String[] {Html.escapeHtml(TextUtils.htmlEncode(Integer.toString(reminderID)))};

        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                alarm.setId(c.getInt(0));
                alarm.setAlarmDate(c.getString(1));
                // addAlarm and activateAlarm store isActive as 1 or 0; any positive value reads as
                // active.
                alarm.setAlarmActive(c.getInt(2) > 0);
                alarm.reminderID = c.getInt(3);
                alarms.add(alarm);
            } while (c.moveToNext());
        }
        c.close();
        return alarms;
    }

    /**
     * Sets isActive and the stamp on one alarm and returns the number of rows changed; writing
     * alarmID back leaves it as it was, since the where clause matches the same value.
     */
    public long activateAlarm(Boolean isActive, int alarmID) {
        final String TABLE_NAME = "REHABAlarm";
        SQLiteDatabase db = getDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("isActive", isActive);
        values.put("lastUpdate", currentDate);
        values.put("alarmID", alarmID);

        return db.update(TABLE_NAME, values, "alarmID = ?",new String[] { Integer.toString(alarmID) });
    }

    // Add alarms to db
    public static void addAlarms(List<Alarm> alarms,Reminder reminder) {
        // Each alarm goes in through its own addAlarm insert, with no shared transaction around
        // the loop.
        int size = alarms.size();
        Alarm alarm;
        //add each alarm to the db
        for (int i = 0; i < size; i++) {
            alarm = alarms.get(i);
            DatabaseHelper.addAlarm(alarm,reminder);
        }
        return;
    }

    public static void addAlarm(Alarm alarm, Reminder reminder) {
        // open DB connection
        SQLiteDatabase db = getDatabase();

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm Z",Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String currentDate = sdf.format(c.getTime());

        ContentValues values = new ContentValues();
        values.put("time", alarm.getAlarmDateString());
        // ContentValues stores the Boolean, which SQLite keeps as 1 or 0 and loadAlarms reads back
        // with > 0.
        values.put("isActive", (alarm.isActive) ? true : false);
        values.put("lastUpdate", currentDate);
        // Links the alarm to the reminder by reminderID, so the reminder must already have its id,
        // such as the one addReminder returns.
        values.put("rehabreminderid", reminder.reminderID);

        // insert to table
        db.insert("REHABAlarm", null, values);
    }

    /**
     * Removes every alarm row of the reminder, whatever its isActive value.
     */
    public static void deleteAllAlarms(int reminderID) {
        SQLiteDatabase db = getDatabase();
        //delete all
        db.execSQL("DELETE FROM REHABAlarm Where rehabreminderid = "+reminderID);
    }

    /**
     * Returns only the ids of records entered on inputDate whose reminder is active; inputDate
     * must use the yyyy-MM-dd form that addTrainingRecordinDB writes.
     */
    public static ArrayList<RehabValue> loadRehabValues(String inputDate) {
        ArrayList<RehabValue> rehabValues = new ArrayList<RehabValue>();
        String query = "SELECT REHABValue.id FROM REHABReminder " +
                    "inner join REHABValue on REHABReminder.id = REHABValue.rehabreminderid " +
                    "where REHABReminder.status = 'Active' " +
                    "and REHABValue.inputdate = ?";

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor c = db.rawQuery(query, new String[] { inputDate });
        if (c.moveToFirst()) {
            do {
                RehabValue rehabValue = new RehabValue();

                rehabValue.id = c.getInt(0);

                rehabValues.add(rehabValue);
            } while (c.moveToNext());
        }
        c.close();
        return rehabValues;
    }

    // Returns the first active reminder whose period includes today, or null
    public static Reminder getOnGoingReminder() {
        // loadReminders sorts by enddate descending, so when several reminders are ongoing the one
        // ending latest is returned.
        ArrayList<Reminder> reminders = loadReminders();
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            Reminder reminder = reminders.get(i);
            if (reminder.expiry.equals("ongoing")) {
                return reminder;
            }
        }
        return null;
    }

    /**
     * Decides whether another training record may be entered today for the reminders whose
     * rehabplan equals the given number. The result is allow while today's active records are
     * fewer than the daily requirement and complete when they are equal. It is notallow otherwise,
     * including when no active reminder covers today.
     */
    public static String checkRecordExists(int selectedreminderid) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
        format1.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String date = format1.format(c.getTime());
        String result;
        int freqReq = 0;
        Date selectedDate = new Date();
        try {
            // Formatting today, parsing it and formatting again gives back the same yyyy-MM-dd
            // string; on a parse error the current instant is formatted instead, which is still
            // today.
            selectedDate = format1.parse(date);

        } catch (ParseException pe) {
            Log.d("rehabLog","check record error");
        }
        date = format1.format(selectedDate);
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] colsGetReminders = new String[]{"freq", "REHABReminder.id"};

        String currentDate = date;
        String activeStatus = "Active";
        String escapeApostrophe = "'";
        String noApostrophe = "";
        try {
            // Each string passes through URI normalisation and, below, HTML escaping; a yyyy-MM-dd
            // date and a decimal id contain no characters either step changes, so the bound values
            // are the plain strings.
            escapeApostrophe = new URI("'").normalize().getPath();
            noApostrophe = new URI("").normalize().getPath();

            activeStatus = new URI("Active").normalize().getPath();
            currentDate = new URI(date).normalize().getPath();

        } catch (URISyntaxException e) {
            Log.d("rehabLog","check record error");
        }
        String id = Html.escapeHtml(TextUtils.htmlEncode(Integer.toString(selectedreminderid)));
        String status = Html.escapeHtml(TextUtils.htmlEncode(activeStatus));
        String dt = Html.escapeHtml(TextUtils.htmlEncode(currentDate)).replace(escapeApostrophe, noApostrophe);

        // The status bound to the query is the literal Active.
        activeStatus = "Active";

        String[] selArgs = new String[]{ activeStatus, id, dt, dt};
        // Dates are compared as yyyy-MM-dd strings and both ends are inclusive, so a reminder
        // starting or ending today still matches.
        String selection = "REHABReminder.status=?" + " and " + "rehabplan = ? and  REHABReminder.startdate <= ? and REHABReminder.enddate >= ?";
        Cursor cursor1 = db.query("REHABReminder", colsGetReminders, selection, selArgs, null, null, null, null);

        boolean validReminder = false;
        if (cursor1.moveToFirst()) {
            validReminder = true;

            do {
                // the last matching reminder's frequency decides the daily requirement
                String freq1 = cursor1.getString(0);
                if (freq1.equals("once a day")) {
                    freqReq = 1;
                } else if (freq1.equals("twice a day")) {
                    freqReq = 2;
                } else {
                    freqReq = 0;
                }
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        int freqDo = 0;
        // Counts all of today's active records, not only those linked to this reminder.
        String selectDo = "SELECT count(REHABvalue.id) FROM REHABvalue where REHABvalue.status='Active'and inputdate= ?";
        Cursor c1 = db.rawQuery(selectDo, new String[]{dt});
        if (c1.moveToFirst()) {
            do {
                freqDo = c1.getInt(0);
            } while (c1.moveToNext());
        }

        c1.close();

        // Example: twice a day gives freqReq 2. With one record today the result is allow, with
        // two it is complete, and with three it is notallow. A frequency other than the two known
        // texts gives freqReq 0, so zero records already count as complete.
        if (validReminder == true && freqDo < freqReq) {
            result = "allow";
        }
        else if (validReminder == true && freqDo == freqReq) {
            result = "complete";
        }
        else {
            result = "notallow";
        }

        return result;
    }

    /**
     * Returns last week's compliance as a whole percentage, or -1 when nothing is required. It
     * divides the records entered from Sunday to Saturday of the week containing the day seven
     * days ago by the sessions the active reminders call for in that week.
     */
    public static int checkComplianceRate() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
        format1.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String date1 = format1.format(c.getTime());
        c.add(Calendar.DATE, -7);
        String date2 = format1.format(c.getTime());
        Date selectedDate1 = new Date();
        Date selectedDate2 = new Date();
        try {
            selectedDate1 = format1.parse(date1);
            selectedDate2 = format1.parse(date2);

        } catch (ParseException pe) {
            Log.d("rehabLog","check day error");
        }
        date1 = format1.format(selectedDate1);
        date2 = format1.format(selectedDate2);

        c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        c.setTime(selectedDate2);

        // go back to the Sunday starting last week
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            c.add(Calendar.DATE, -1);

        }
        String firstDate = format1.format(c.getTime());

        Calendar c2 = (Calendar) c.clone();
        c2.add(Calendar.DATE, 6);
        String lastDate = format1.format(c2.getTime());

        int result = -1;

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        String finalQ = "SELECT freq, isrepeatmon, isrepeattue, isrepeatwed, isrepeatthu, isrepeatfri, isrepeatsat, isrepeatsun "+
                "FROM REHABReminder where REHABReminder.status='Active' "+
                " and  REHABReminder.startdate <= ? and REHABReminder.enddate >= ?";

        // Only reminders running through the whole week count: started on or before its Sunday and
        // ending on or after its Saturday.
        Cursor cursor1 = db.rawQuery(finalQ,new String[]{firstDate,lastDate});

        int freqReq = 0;
        if (cursor1.moveToFirst()) {

            do {
                String freq1 = cursor1.getString(0);
                int freqValue = 0;
                if (freq1.equals("once a day")) {
                    freqValue = 1;

                } else if (freq1.equals("twice a day")) {
                    freqValue = 2;
                }

                // Each set weekday flag adds one day's sessions. Example: twice a day on Monday,
                // Wednesday and Friday adds 6.
                if (cursor1.getInt(1) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(2) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(3) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(4) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(5) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(6) > 0) {
                    freqReq = freqReq + freqValue;
                }
                if (cursor1.getInt(7) > 0) {
                    freqReq = freqReq + freqValue;
                }

            } while (cursor1.moveToNext());
        }
        cursor1.close();




        int freqDo = 0;
        // Counts every active record in the week, whichever reminder it belongs to.
        String selectDo = "SELECT count(REHABvalue.id) FROM REHABvalue where REHABvalue.status='Active' and REHABvalue.inputdate >= ? and REHABvalue.inputdate <=?";
        Cursor c1 = db.rawQuery(selectDo, new String[] {firstDate,
                lastDate});

        if (c1.moveToFirst()) {
            do {


                freqDo = c1.getInt(0);


            } while (c1.moveToNext());
        }

        c1.close();



        // Example: 9 records against 14 required gives 0.642..., so 64 because the cast truncates;
        // more records than required give a value above 100.
        if (freqReq > 0) {
            double rate=  (double) freqDo/  (double) freqReq;
            result = (int) (rate*100);
        }
        return result;
    }

    /**
     * Adds one active training record dated now in Hongkong time and linked to the ongoing
     * reminder. An ongoing reminder must exist, because the result of getOnGoingReminder is
     * dereferenced directly.
     */
    public static void addTrainingRecordinDB(String rehabplan) {

        Date currDate;
        Date currTime;
        Calendar c = Calendar.getInstance();
        currDate = new Date();
        currTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // inputdate uses the yyyy-MM-dd form that checkRecordExists, checkComplianceRate and
        // loadRehabValues compare against.
        String crtDate = sdf.format(currDate);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.TRADITIONAL_CHINESE);
        sdf2.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String crtTime = sdf2.format(currTime);
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE);
        sdf3.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // The upd stamp carries no zone offset, unlike the lastUpdate stamps written elsewhere.
        String crtUpd = sdf3.format(c.getTime());

        String reminderID = String.valueOf(getOnGoingReminder().reminderID);


        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.INPUTDATE, crtDate);
        values.put("inputtime", crtTime);
        values.put("rehabreminderid", reminderID);
        values.put(DatabaseHelper.STATUS, "Active");
        values.put(DatabaseHelper.UPD, crtUpd);

        db.insert("REHABvalue", null, values);

    }

    /**
     * Runs a fixed query whose cursor is closed unread, and always returns null.
     */
    public static String dumpcheckRecordExists(String date) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] colsGetReminders = new String[]{"freq", "REHABReminder.id"};

        String currentDate = date;
        String escapeApostrophe = "'";
        String noApostrophe = "";
        try {
            escapeApostrophe = new URI("'").normalize().getPath();
            noApostrophe = new URI("").normalize().getPath();

            currentDate = TextUtils.htmlEncode(currentDate);
            currentDate = Html.escapeHtml(currentDate);
            currentDate = TextUtils.htmlEncode(currentDate).replace(escapeApostrophe, noApostrophe);

        } catch (URISyntaxException e) {
            Log.d("rehabLog", "check record error");
        }

        String query = "SELECT freq, REHABReminder.id " +
                " FROM REHABReminder where REHABReminder.status='Active' and rehabplan = "+3+" and  REHABReminder.startdate <= '2018-09-04' and REHABReminder.enddate >= '2018-09-04'";
        db.rawQuery(query,null).close();
        return null;
    }

}
