package hk.org.ha.telerehab;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * the Alarm class, which has unique ID, set activeness of alarm, the alarm date, and reminder ID of its parent reminder
 * it implements the setting and the date state of a alarm. e.g. newly created, active, deactive
 */
public class Alarm {

    int alarmID;
    Calendar alarmDate;
    boolean isActive;
    int reminderID;

    /**
     * initialize a Alarm Object with the string default to "1512-03-04 05:06"
     */
    public Alarm() {

        // -999 stays until setId and setReminderID are called, so it marks an alarm not yet linked
        // to stored data.
        alarmID = -999;
        isActive = true;

        alarmDate = Calendar.getInstance();
        // The zone only changes how fields are read; the stored instant comes from the parse
        // below.
        alarmDate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        reminderID = -999;


        try {
            // The same literal is parsed again in isNewlyCreated(); both must stay identical, or
            // fresh alarms stop being recognised as new.
            alarmDate.setTime(df.parse ("1512-03-04 05:06 (+0700)"));
        }
        catch ( java.text.ParseException e ) {
            Log.d("rehabLog", "set alarm error");
        }
        // 'isNewlyCreated()' will check this date is default string
    }

    /**
     * setter method, pass the target time as an Calendar Object
     * @param tom Calendar object which stores the target date
     */
    public void setAlarmDate(Calendar tom) {
        // The caller's Calendar is changed and kept by reference, so a later setAlarmDate(String)
        // also changes the caller's object.
        tom.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        alarmDate = tom;
    }

    /**
     * return the target date as an Calendar object
     * @return Calendar object which stored the target date
     */
    public Calendar getAlarmDate(){
        return alarmDate;
    }

    /**
     * get the target time as a string
     * @return the stringfied target date
     */
    public String getAlarmDateString() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        return df.format(alarmDate.getTime());
    }

    /**
     * check if this alarm is active
     * @return True if the alarm enabled
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * setter method to set the id of the alarm
     * @param id the new id of this alarm
     */
    public void setId(int id) {
        alarmID = id;
    }

    /**
     * setter method to enable the alarm
     * @param a True to enable alarm, False to disable it
     */
    public void setAlarmActive(boolean a) {
        isActive = a;
    }

    /**
     * setter method, pass the target time as an string
     * @param tom the stringfied target time
     */
    public void setAlarmDate(String tom) {
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        dateformat.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        try {
            // On a bad string the previous date is kept and the error is only logged.
            alarmDate.setTime(dateformat.parse(tom));
        }
        catch ( java.text.ParseException e ) {
            Log.d("rehabLog", "set alarm error");
        }
    }

    /**
     * setter method to link this alarm with a reminder
     * @param rid the ID of the parent reminder
     */
    public void setReminderID(int rid) {
        reminderID = rid;
    }

    /**
     * if the target time of this alarm is not modified from default( which is 1512-03-04 05:06 (+0700) )
     * @return True if this is a new alarm
     */
    public boolean isNewlyCreated() {

        Calendar tomComparison = Calendar.getInstance();
        tomComparison.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        try {
            // If this parse fails, the comparison uses the current time instead.
            tomComparison.setTime(df.parse ("1512-03-04 05:06 (+0700)"));
        }
        catch ( java.text.ParseException e ) {
            Log.d("rehabLog", "set alarm error");
        }

        // Compares exact instants in milliseconds. The parsed default has zero seconds, so an
        // alarm set to that same minute also counts as new.
        return (alarmDate.compareTo(tomComparison) == 0);

    }
}
