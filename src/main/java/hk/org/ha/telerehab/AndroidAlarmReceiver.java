/*
 * Schedules, fires and cancels weekly rehab reminder alarms through AlarmManager, and posts a
 * notification when each one fires. addAllAndroidAlarms and cancelAllAndroidAlarms walk every
 * reminder and its active alarms from DatabaseHelper. For each, they build a base time from the
 * reminder's start date plus the alarm's hour and minute, then call addAndroidAlarm or cancelAlarm
 * once per repeat weekday. Both of those derive the same numeric ID from the weekday and base time
 * and use it as the PendingIntent request code, so a cancel matches an earlier add. When an alarm
 * fires, onReceive checks the reminder's end date, posts the notification and, unless the ID marks
 * a snooze, calls addAndroidAlarm again to chain the next week's ring.
 */
package hk.org.ha.telerehab;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every alarm set by addAndroidAlarm names this class explicitly, so the receiver gets the
 * five-string extras list that method builds.
 */
public class AndroidAlarmReceiver extends BroadcastReceiver {
    /**
     * Set as the action on each scheduled intent and checked first in onReceive; a broadcast with
     * any other action is ignored, so both sides must keep this exact value.
     */
    public static final String ACTION_RECEIVE_ALARM = "ha.org.hk.telerehab.RECEIVE_ALARM";
    private PendingIntent androidAlarmIntent;
    private AlarmManager androidAlarmMgr;

    /**
     * Handles a fired alarm: reads the extras list, loads the reminder and, if now is before the
     * day after its end date, chains the next weekly alarm and posts a notification keyed by the
     * alarm ID. The wake lock taken at the start is released only at the end, so the device stays
     * awake while all of this runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE_ALARM.equals(intent.getAction())) {
            // acquire a wake lock
            WakeLocker.acquire(context);

            Calendar c = Calendar.getInstance();
            // Every calendar and format in this class uses the Hongkong zone, so times formatted
            // in one method parse back to the same instant in another.
            c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            String nowString;
            DateFormat nowdf = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
            nowdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            nowString = nowdf.format(c.getTime());

            ArrayList<String> bundleValue;
            String uniqueID = null;
            String alarmMsg = "";
            String alarmDate = "";
            String reminderIDstring = "";
            int dayOfWeek = 0;

            Bundle bundle = intent.getExtras();
            // The order is fixed by addAndroidAlarm: index 0 the ID, 1 the message text, 2 the
            // base date string, 3 the weekday number, 4 the reminder ID. Without the list, the
            // defaults declared above stay in place.
            bundleValue = (ArrayList<String>) bundle.getSerializable("bundleValue");
            if (bundleValue != null) {
                uniqueID = bundleValue.get(0);
                alarmMsg = bundleValue.get(1);
                alarmDate = bundleValue.get(2);
                // Weekday uses Calendar's numbering, Sunday 1 to Saturday 7, as passed to
                // addAndroidAlarm.
                dayOfWeek = Integer.valueOf( bundleValue.get(3) );
                reminderIDstring = bundleValue.get(4);
            }

            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
            df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            try {
                // Index 2 holds the base time (start date plus alarm time), not the time the alarm
                // rang, so re-chaining from cAlarm gives the same ID and request code every week.
                // The "(Z)" offset in the pattern lets this parse the string addAndroidAlarm
                // wrote. On a parse failure cAlarm keeps the current time.
                cAlarm.setTime(df.parse(alarmDate));
            }catch (ParseException ex) {
                Log.d("rehabLog", "set alarm error");
            }
            Log.d("rehabLog", "receive Alarm at date: "+nowString + " alarmDate:  uniqueID: "+uniqueID + " msg: "+alarmMsg);

            // now we need to check if we are passed end date or not.
            DatabaseHelper.init(context);
            // The reminder ID from the list decides whose end date, plan and remark are used
            // below.
            Reminder reminder = DatabaseHelper.loadReminder( Integer.valueOf(reminderIDstring) );

            Calendar today = Calendar.getInstance();
            today.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            DateFormat edf = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            edf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            Calendar endDateMinusOne = Calendar.getInstance();
            endDateMinusOne.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            try{
                endDateMinusOne.setTime(edf.parse(reminder.enddate));
                // The end date is parsed as midnight and moved one day later, so the reminder
                // still fires on its end date: a ring at 23:59 on that date is before midnight of
                // the next day and is shown.
                endDateMinusOne.add(Calendar.DATE, 1);
            }catch (ParseException ex){
                Log.d("rehabLog", "on receive error");
            }
            Log.d("rehabLog", "now:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.TRADITIONAL_CHINESE).format(today.getTime())
                    + " endDate:" + edf.format(endDateMinusOne.getTime()));
            // Past that point nothing is posted and nothing is rescheduled, so the weekly chain
            // for this weekday stops here.
            if( today.compareTo( endDateMinusOne )<0 ) {
                // Android 8 and later need a notification channel; on this path the sound is set
                // on the channel rather than on the notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    String channelId = "Telerehab_noti_channel";
                    // The user-visible name of the channel.
                    CharSequence channelName = "復康計劃提示";

                    int importance = NotificationManager.IMPORTANCE_DEFAULT;

                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // goto MainActivity
                    Intent intent2 = new Intent(context, MainActivity.class);
                    // CLEAR_TOP clears any activities above an existing MainActivity; the
                    // reminder's message, ID, plan and the full extras list travel with the
                    // intent.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("alarmMsg", alarmMsg);
                    intent2.putExtra("reminderID", reminder.reminderID);
                    intent2.putExtra("planID", reminder.rehabplan);
                    intent2.putStringArrayListExtra("bundleValue", bundleValue);
                    PendingIntent intentBack;
                    // Android 12 and later need an explicit mutability flag on each PendingIntent.
                    // The request code is the alarm ID, so each alarm keeps its own tap intent,
                    // and FLAG_UPDATE_CURRENT refreshes its extras on every firing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        intentBack = PendingIntent.getActivity(context, Integer.parseInt(uniqueID), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    else
                        intentBack = PendingIntent.getActivity(context, Integer.parseInt(uniqueID), intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    char id1stChar = uniqueID.charAt(0);
                    int idLength = uniqueID.length();
                    // A 10-character ID starting with '1' is treated as a snooze and not chained.
                    // IDs from addAndroidAlarm have 9 digits: weekday, then zero-padded month
                    // index, day, hour and minute. Monday (2), month index 2, day 15, 08:30 gives
                    // 202150830, so even Sunday IDs, which start with '1', are re-chained.
                    if (id1stChar=='1' && idLength==10) {
                        // it is a snooze alarm, no need to re-set
                        Log.d("rehabLog", "received a snooze alarm, no need to add a snooze alarm");
                    } else {
                        // re-set the alarm for next day.
                        Log.d("rehabLog", "add alarm after received alarm");
                        // received=true pushes the next ring at least one day ahead, so the ring
                        // that just fired is not set again.
                        addAndroidAlarm(context, cAlarm, dayOfWeek, reminder, true);
                    }

                    // The sound is the app's raw resource, addressed by package name and resource
                    // ID.
                    String soundName = "android.resource://"+context.getPackageName()+"/"+R.raw.reminder;
                    Uri sound = Uri.parse(soundName);
                    AudioAttributes.Builder attrs = new AudioAttributes.Builder();
                    attrs.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                    attrs.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                    mChannel.setSound(sound,attrs.build());

                    // Creating a channel whose ID already exists does not change its sound, so a
                    // different sound here only takes effect for a newly created channel.
                    notificationManager.createNotificationChannel(mChannel);

                    // Build the notification
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
                    // AutoCancel clears the notification when tapped. It is posted with the alarm
                    // ID as its notification ID, so a later firing of the same alarm replaces one
                    // still showing.
                    Notification.Builder builder = new Notification.Builder(context, channelId)
                            .setCategory("msg")
                            .setSmallIcon(R.drawable.small_icon)
                            .setLargeIcon(icon)
                            .setContentTitle("髖健通")
                            .setContentText(alarmMsg)
                            .setContentIntent(intentBack)
                            .setAutoCancel(true);

                    // Notify
                    notificationManager.notify(Integer.parseInt(uniqueID), builder.build());
                } else {
                    // Pre-Android 8 path: the same tap intent, snooze rule and re-chaining as
                    // above, but the sound and a big-text style are set on the notification
                    // itself.
                    Log.d("rehabLog", "now is earlier than end date");

                    // push notification, ringtone: R.raw.reminder
                    NotificationManager mNotifyManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("alarmMsg", alarmMsg);
                    intent2.putExtra("reminderID", reminder.reminderID);
                    intent2.putExtra("planID", reminder.rehabplan);
                    intent2.putStringArrayListExtra("bundleValue", bundleValue);
                    PendingIntent intentBack;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        intentBack = PendingIntent.getActivity(context, Integer.parseInt(uniqueID), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    else
                        intentBack = PendingIntent.getActivity(context, Integer.parseInt(uniqueID), intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    char id1stChar = uniqueID.charAt(0);
                    int idLength = uniqueID.length();
                    if (id1stChar=='1' && idLength==10) {
                        // it is a snooze alarm, no need to re-set
                        Log.d("rehabLog", "received a snooze alarm, no need to add a snooze alarm");
                    } else {
                        // re-set the alarm for next day.
                        Log.d("rehabLog", "add alarm after received alarm");
                        addAndroidAlarm(context, cAlarm, dayOfWeek, reminder, true);
                    }

                    String soundName = "android.resource://"+context.getPackageName()+"/"+R.raw.reminder;
                    Uri sound = Uri.parse(soundName);

                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);

                    // From Lollipop the status bar draws small icons as silhouettes, so a separate
                    // small icon is used there; older versions reuse the app icon.
                    int status_id = R.mipmap.icon;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Use the small icon for Android Lollipop or greater versions
                        status_id = R.drawable.small_icon;
                    }
                    // BigTextStyle lets the long message expand in full, while setContentText
                    // gives the collapsed one-line form.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(status_id)
                                    .setLargeIcon(icon)
                                    .setContentTitle("髖健通")
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(alarmMsg))
                                    .setContentText(alarmMsg)
                                    .setSound(sound)
                                    .setAutoCancel(true);
                    mBuilder.setContentIntent(intentBack);

                    // Sets an ID for the notification
                    int mNotifyID = Integer.parseInt(uniqueID);
                    Log.d("rehabLog", "notification date: " + nowString + " uniqueID: "+uniqueID);
                    // The notification ID is the same alarm ID used as the tap intent's request
                    // code.
                    mNotifyManager.notify(mNotifyID, mBuilder.build());
                }
            }else {
                Log.d("rehabLog", "now is later than end date");
            }
            // release the wake lock
            WakeLocker.release();
        }
    }

    //*****************
// cancel all alarms
//*****************
    public static void cancelAllAndroidAlarms(Context context) {
        // Cancels every weekday alarm of every stored reminder, expired or not, by rebuilding the
        // same base time and ID that addAllAndroidAlarms used. With no reminders the loop does
        // nothing and the BootReceiver setting is left as it was.
        ArrayList<Reminder> dbReminders = DatabaseHelper.loadReminders();

        int i, noOfReminders = dbReminders.size();

        for (i=0 ; i<noOfReminders ; i++) {
            Reminder reminder = dbReminders.get(i);

            ArrayList<Alarm> dbAlarms = DatabaseHelper.loadAlarms(reminder.reminderID);
            for (Alarm alarm : dbAlarms) {
                if (alarm.isActive) {

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
                    df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                    SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.TRADITIONAL_CHINESE);
                    // Only the hour and minute of the stored alarm are kept; the date comes from
                    // the reminder's start date, matching the base time built when adding.
                    String atime = tf.format(alarm.alarmDate.getTime());

                    DateFormat adf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE);
                    String thatDateString = reminder.startdate + " " + atime;
                    Date thatDate = new Date();
                    try{
                        // On a parse failure thatDate keeps the current time as its base.
                        thatDate = adf.parse(thatDateString);
                    }catch (ParseException e) {
                        Log.d("rehabLog", "cancel alarm error");
                    }

                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                    c.setTime(thatDate);

                    // One cancel per enabled weekday, mirroring the adds in addAllAndroidAlarms;
                    // each weekday has its own ID because the weekday is its first digit.
                    if (reminder.isRepeatSun) {
                        cancelAlarm(context, c, Calendar.SUNDAY, reminder);
                    }
                    if (reminder.isRepeatMon) {
                        cancelAlarm(context, c, Calendar.MONDAY, reminder);
                    }
                    if (reminder.isRepeatTue) {
                        cancelAlarm(context, c, Calendar.TUESDAY, reminder);
                    }
                    if (reminder.isRepeatWed) {
                        cancelAlarm(context, c, Calendar.WEDNESDAY, reminder);
                    }
                    if (reminder.isRepeatThu)
                        cancelAlarm(context, c, Calendar.THURSDAY, reminder);
                    if (reminder.isRepeatFri)
                        cancelAlarm(context, c, Calendar.FRIDAY, reminder);
                    if (reminder.isRepeatSat)
                        cancelAlarm(context, c, Calendar.SATURDAY, reminder);
                }
            }

            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            // This runs after the cancels for each reminder because cancelAlarm itself enables
            // BootReceiver; ending with DISABLED leaves the boot receiver off once the alarms are
            // cancelled. DONT_KILL_APP keeps the running process alive while the component state
            // changes.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }


    //*****************
// add all alarms
//*****************
    /**
     * Add all reminders to Android's AlarmManager
     */
    public static void addAllAndroidAlarms(Context context) {
        ArrayList<Reminder> dbReminders = DatabaseHelper.loadReminders();

        int i, noOfReminders = dbReminders.size();

        for (i=0 ; i<noOfReminders ; i++) {
            Reminder reminder = dbReminders.get(i);

            // Reminders marked "expired" get no alarms; any other value is scheduled.
            if (!reminder.expiry.equals( "expired" )){
                ArrayList<Alarm> dbAlarms = DatabaseHelper.loadAlarms(reminder.reminderID);
                for (Alarm alarm : dbAlarms) {
                    if (alarm.isActive) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
                        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                        SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.TRADITIONAL_CHINESE);
                        String atime = tf.format(alarm.alarmDate.getTime());

                        DateFormat adf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE);
                        // Base time is the start date plus the alarm's HH:mm, built the same way
                        // as in cancelAllAndroidAlarms so both produce equal IDs.
                        String thatDateString = reminder.startdate + " " + atime;
                        Date thatDate = new Date();
                        try{
                            thatDate = adf.parse(thatDateString);
                        }catch (ParseException ex) {
                            Log.d("rehabLog", "add alarm error");
                        }

                        Calendar today = Calendar.getInstance();
                        today.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                        today.setTime(thatDate);

                        // With received=false, the first ring may fall later today if today is the
                        // weekday and the time has not yet passed.
                        if (reminder.isRepeatSun)
                            addAndroidAlarm(context, today, Calendar.SUNDAY, reminder, false);
                        if (reminder.isRepeatMon)
                            addAndroidAlarm(context, today, Calendar.MONDAY, reminder, false);
                        if (reminder.isRepeatTue)
                            addAndroidAlarm(context, today, Calendar.TUESDAY, reminder, false);
                        if (reminder.isRepeatWed)
                            addAndroidAlarm(context, today, Calendar.WEDNESDAY, reminder, false);
                        if (reminder.isRepeatThu)
                            addAndroidAlarm(context, today, Calendar.THURSDAY, reminder, false);
                        if (reminder.isRepeatFri)
                            addAndroidAlarm(context, today, Calendar.FRIDAY, reminder, false);
                        if (reminder.isRepeatSat)
                            addAndroidAlarm(context, today, Calendar.SATURDAY, reminder, false);
                    }
                }
            }
        }
    }

    //*****************
// add alarms
//*****************
    public static void addAndroidAlarm(Context context, Calendar today, int dayOfWeek, Reminder reminder, boolean received) {
        // check received's time with today's time.
        Calendar calendar = Calendar.getInstance();
        // Computes the next ring for one weekday from the base time today, builds the extras list
        // and ID, sets an exact wake-up alarm and enables BootReceiver. calendar starts from now
        // with the base's hour, minute and second, keeping now's date and milliseconds.
        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        calendar.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY) );
        calendar.set(Calendar.MINUTE, today.get(Calendar.MINUTE) );
        calendar.set(Calendar.SECOND, today.get(Calendar.SECOND) );

        // If the base lies after that, for example a start date still in the future, the search
        // starts from the base so no ring comes before the start date.
        if (calendar.compareTo(today) < 0)
            calendar.setTime(today.getTime());

        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // When re-chaining from onReceive, skip at least one day so the ring that just fired is
        // not set again.
        if (received)
            calendar.add(Calendar.DATE, 1);
        // Step one day at a time until both the weekday matches and the time is not in the past.
        // Example: now Wednesday 10:00, base time 08:30, MONDAY, received false: the search starts
        // at Wednesday 08:30 and steps through Thursday to Monday, stopping at Monday 08:30.
        while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek || calendar.compareTo(now)<0)
            calendar.add(Calendar.DATE, 1);

        // The ID is built from the base, not from the ring time: the weekday digit plus
        // zero-padded zero-based month, day, hour and minute. That gives 9 digits whose largest
        // value, 711312359, fits in an int. Because it ignores the ring date, every weekly
        // re-chain reuses the same request code and FLAG_UPDATE_CURRENT replaces the earlier
        // PendingIntent. It carries no year or reminder ID, so reminders sharing weekday, start
        // month, day and time share one request code.
        String sAlarmCountString = String.valueOf(dayOfWeek)
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.MONTH)) // month + 1 is not needed
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.DAY_OF_MONTH))
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.HOUR_OF_DAY))
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.MINUTE));

        // The 'a' field puts the locale's AM/PM marker before the 12-hour time shown in the
        // message.
        DateFormat df = new SimpleDateFormat("ahh:mm", Locale.TRADITIONAL_CHINESE);
        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String alarmTime = df.format(calendar.getTime());
        String alarmMsg;
        String remark = reminder.remark;
        if (remark == null)
            remark = "";
        // A null or empty remark gives the message without a bracketed remark; otherwise the
        // remark is inserted in brackets after the plan label from getPlanString.
        if ( remark.equals("") || remark.isEmpty() || TextUtils.isEmpty(remark) )
            alarmMsg = "現在時間為"+alarmTime+", 你是否已經準備好所需器材進行"+getPlanString(reminder.rehabplan)+"復康訓練，如「是」，可按「開始訓練」播放復康影片。";
        else
            alarmMsg = "現在時間為"+alarmTime+", 你是否已經準備好所需器材進行"+getPlanString(reminder.rehabplan)+"復康訓練("+remark+")，如「是」，可按「開始訓練」播放復康影片。";
        DateFormat ydf = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        ydf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // Index 2 of the list gets the base time, not alarmDate; onReceive parses it back to
        // re-chain from the same base. alarmDate only goes to the log.
        String todayString = ydf.format(today.getTime());
        String alarmDate = ydf.format(calendar.getTime());
        String[] ss = {sAlarmCountString, alarmMsg, todayString, Integer.toString(dayOfWeek), Integer.toString(reminder.reminderID)};
        ArrayList<String> bundleValue = new ArrayList<String>(Arrays.asList(ss));

        AlarmManager androidAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent names this receiver and the action that onReceive checks.
        Intent i = new Intent(context, AndroidAlarmReceiver.class);
        i.setAction(ACTION_RECEIVE_ALARM);

        i.putStringArrayListExtra("bundleValue", bundleValue);

        PendingIntent androidAlarmIntent;
        // The request code is the ID, so each weekday and base time keeps a distinct
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            androidAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sAlarmCountString), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            androidAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sAlarmCountString), i, PendingIntent.FLAG_UPDATE_CURRENT);

        DateFormat nowdf = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        nowdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        Calendar nowc = Calendar.getInstance();
        nowc.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        Log.d("rehabLog", "setalarm Nowdate: " + nowdf.format(nowc.getTime()) + " alarmDate: "+ alarmDate + " uniqueID: "+sAlarmCountString + " msg: "+alarmMsg);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; setExact asks for the ring at
        // that exact time rather than within a window.
        androidAlarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), androidAlarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver is enabled on every add; cancelAllAndroidAlarms turns it back off after
        // cancelling.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    //*****************
// cancel alarm
//*****************
    public static void cancelAlarm(Context context, Calendar today, int dayOfWeek, Reminder reminder) {
        // Rebuilds the same ID and intent as addAndroidAlarm for this base and weekday, then
        // cancels through AlarmManager. The match uses action, component and request code but not
        // extras, so the message and date built here only serve the log.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        calendar.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY) );
        calendar.set(Calendar.MINUTE, today.get(Calendar.MINUTE) );
        calendar.set(Calendar.SECOND, today.get(Calendar.SECOND) );
        // Unlike addAndroidAlarm, there is no check against now or received, so calendar is just
        // the next date with this weekday, used for the message and log.
        while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
            calendar.add(Calendar.DATE, 1);

        String sAlarmCountString = String.valueOf(dayOfWeek)
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.MONTH)) // + 1 is not needed
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.DAY_OF_MONTH))
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.HOUR_OF_DAY))
                + String.format(Locale.TRADITIONAL_CHINESE,"%02d",today.get(Calendar.MINUTE));

        DateFormat df = new SimpleDateFormat("ahh:mm", Locale.TRADITIONAL_CHINESE);
        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String alarmTime = df.format(calendar.getTime());
        String alarmMsg;
        String remark = reminder.remark;
        if (remark == null)
            remark = "";
        if ( remark.equals("") || remark.isEmpty() || TextUtils.isEmpty(remark) )
            alarmMsg = "現在時間為"+alarmTime+", 你是否已經準備好所需器材進行"+getPlanString(reminder.rehabplan)+"復康訓練，如「是」，可按「開始訓練」播放復康影片。";
        else
            alarmMsg = "現在時間為"+alarmTime+", 你是否已經準備好所需器材進行"+getPlanString(reminder.rehabplan)+"復康訓練("+remark+")，如「是」，可按「開始訓練」播放復康影片。";
        DateFormat ydf = new SimpleDateFormat("yyyy-MM-dd HH:mm (Z)", Locale.TRADITIONAL_CHINESE);
        ydf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String todayString = ydf.format(today.getTime());
        String cancelAlarmDate = ydf.format(calendar.getTime());
        String[] ss = {sAlarmCountString, alarmMsg, todayString, Integer.toString(dayOfWeek), Integer.toString(reminder.reminderID)};
        ArrayList<String> bundleValue = new ArrayList<String>(Arrays.asList(ss));

        AlarmManager androidAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AndroidAlarmReceiver.class);
        i.setAction(ACTION_RECEIVE_ALARM);

        i.putStringArrayListExtra("bundleValue", bundleValue);

        PendingIntent androidAlarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            androidAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sAlarmCountString), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            androidAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sAlarmCountString), i, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d("rehabLog", "cancel alarm date: " + cancelAlarmDate + " uniqueID: "+sAlarmCountString + " msg: "+alarmMsg);
        androidAlarmMgr.cancel(androidAlarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver is enabled here as well; cancelAllAndroidAlarms disables it after its loop.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Moves a clone of oldAlarmDate forward in whole steps of interval days to the first step not
     * before now, leaving the argument unchanged. Example: old 5.2 days ago, interval 2: 5.2 / 2 =
     * 2.6, ceil gives 3, so 6 days are added and the result is 0.8 days ahead.
     */
    public static Calendar getNextAlarmDate(Calendar oldAlarmDate, int interval) {
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        Calendar nextAlarmDate = (Calendar) oldAlarmDate.clone();
        nextAlarmDate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        sdf.format(today.getTime());
        sdf.format(nextAlarmDate.getTime());

        long diff = today.getTimeInMillis() - oldAlarmDate.getTimeInMillis();
        float daysFloat = diff / 1000.0f /60.0f /60.0f /24.0f;
        // A future oldAlarmDate gives a negative ratio and ceil rounds it toward zero. For
        // example, 3 days ahead with interval 2 gives -1.5, ceil gives -1, so the date moves back
        // 2 days to 1 day ahead. A whole-number ratio adds no extra step.
        float d = daysFloat / interval;
        int daysToAdd = (int) Math.ceil(d);
        System.out.println("alarm in DB days difference with now: "+daysFloat);
        nextAlarmDate.add(Calendar.DATE, daysToAdd*interval);

        sdf = new SimpleDateFormat("MM月dd日 ahh:mm", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        Log.d("rehabLog", "next alarm date: "+sdf.format(nextAlarmDate.getTime()));

        return nextAlarmDate;
    }

    /**
     * Maps the reminder's plan code "1" to "4" to its level label for the message; any other code
     * gives an empty string, so the message reads without a level.
     */
    private static String getPlanString(String plan) {
        switch (plan){
            case "1":
                return "初階";
            case "2":
                return "中階";
            case "3":
                return "高階";
            case "4":
                return "進階";
        }
        return "";
    }
}
