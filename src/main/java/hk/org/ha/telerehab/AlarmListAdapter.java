package hk.org.ha.telerehab;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * the AlarmListAdapter which builds the view of each alarm item in the list of the ReminderActivity
 */
public class AlarmListAdapter extends BaseAdapter {

    private List<Alarm> alarms = new ArrayList<Alarm>();
    private Activity reminderActivity;
    Alarm alarm1 = new Alarm();
    private boolean isEnable, isClickedEditAlarm;

    /**
     * initialize the adapter in the ReminderActivity, with isClickedEditAlarm as false, isEnable as True
     * @param re the parent reminderactivity
     */
    public AlarmListAdapter(ReminderActivity re) {
        reminderActivity = re;
        alarms = DatabaseHelper.loadAlarms(re.reminderID);
        isClickedEditAlarm = false;
        isEnable = true;
    }

    /**
     * reload the list content from DatabaseHelper
     * @param init unused
     */
    public void reloadFromDB(Boolean init) {
        alarms = DatabaseHelper.loadAlarms(((ReminderActivity)reminderActivity).reminderID);
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int i) {
        return alarms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when an alarm is deleted.
        return i;
    }

    @Override
    public View getView(final int pos, final View recycled, ViewGroup p) {

        final View itemView = LayoutInflater.from(reminderActivity).inflate(R.layout.alarm_list_item, null);
        Alarm alarm = (Alarm) getItem(pos);

        Button tomBtn = (Button) itemView.findViewById(R.id.AlarmTimeBtn);
        Button onBtn = (Button) itemView.findViewById(R.id.onBtn);
        Button offBtn = (Button) itemView.findViewById(R.id.offBtn);
        Button deleteAlarmBtn = (Button) itemView.findViewById(R.id.deleteAlarmBtn);

        // Unset alarms still hold the default date, so a prompt is shown instead of that time.
        if (alarm.isNewlyCreated()) tomBtn.setText("請選擇時間");
        else {
            // 12-hour time with a Chinese am/pm marker, e.g. 17:30 shows as 下午 05:30.
            SimpleDateFormat df = new SimpleDateFormat("a hh:mm", Locale.TRADITIONAL_CHINESE);
            df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            tomBtn.setText(df.format(alarm.alarmDate.getTime()));
        }

        // set the 2 buttons as pure color with border
        float density = itemView.getResources().getDisplayMetrics().density;
        // This is 5dp in pixels, e.g. 10px at density 2.0. It is also the thick border width that
        // marks the selected state, against 1dp for the other button.
        float radius = 5 * density;
        GradientDrawable onBg = new GradientDrawable();
        onBg.setColor(Color.WHITE);
        GradientDrawable offBg = new GradientDrawable();
        offBg.setColor(Color.WHITE);
        onBg.setCornerRadius(radius);
        offBg.setCornerRadius(radius);
        if (alarm.isActive()) {
            onBg.setStroke((int) radius, Color.BLUE);
            offBg.setStroke((int) (1 * density), Color.GRAY);
        } else {
            onBg.setStroke((int) (1 * density), Color.GRAY);
            offBg.setStroke((int) radius, Color.RED);
        }

        onBtn.setBackground(onBg);
        offBtn.setBackground(offBg);
        onBtn.setText("啟用");
        offBtn.setText("停用");
        // set the tag of the 4 buttons to reflect their alarm's position in this list
        tomBtn.setTag(pos);
        onBtn.setTag(pos);
        offBtn.setTag(pos);
        deleteAlarmBtn.setTag(pos);

        // decide the visibility with editing state
        if (isClickedEditAlarm) {
            // INVISIBLE keeps the buttons' space, so the row layout does not move when edit mode
            // toggles.
            onBtn.setVisibility(View.INVISIBLE);
            offBtn.setVisibility(View.INVISIBLE);
            deleteAlarmBtn.setVisibility(View.VISIBLE);
        } else {
            onBtn.setVisibility(View.VISIBLE);
            offBtn.setVisibility(View.VISIBLE);
            deleteAlarmBtn.setVisibility(View.INVISIBLE);
        }

        // The delete button is left out, so it stays usable while the list is locked.
        tomBtn.setEnabled(isEnable);
        onBtn.setEnabled(isEnable);
        offBtn.setEnabled(isEnable);

        // dim the buttons while the list is disabled
        if (isEnable) {
            tomBtn.setAlpha(1.0f);
            onBtn.setAlpha(1.0f);
            offBtn.setAlpha(1.0f);
        } else {
            tomBtn.setAlpha(0.65f);
            onBtn.setAlpha(0.65f);
            offBtn.setAlpha(0.65f);
        }

        // The constructor only accepts a ReminderActivity, so this check always passes here.
        if ( reminderActivity instanceof ReminderActivity) {
            tomBtn.setOnClickListener (( ReminderActivity ) reminderActivity );
            onBtn.setOnClickListener (( ReminderActivity ) reminderActivity );
            offBtn.setOnClickListener (( ReminderActivity ) reminderActivity );
            deleteAlarmBtn.setOnClickListener (( ReminderActivity ) reminderActivity );
        }
        return itemView;
    }

    /**
     * load blank alarm for the parent activity(when the activity is initialized) according to n
     * @param n total blank alarms to new create
     */
    public void loadBlankAlarms(int n){
        // This drops any alarms loaded from the database in the constructor.
        alarms.clear();
        for (int i = 0; i < n; i++) {
            Alarm a = new Alarm();
            alarms.add(a);
        }
        notifyDataSetChanged();
    }

    /**
     * add a blank alarm to current adapter
     */
    public void addBlankAlarm() {
        Alarm a = new Alarm();
        alarms.add(a);
        notifyDataSetChanged();
    }

    /**
     * getter method to get the alarm
     * @return the list of current Alarm object
     */
    public List<Alarm> getAlarms() {
        // This is the live list; outside changes are not shown until notifyDataSetChanged is
        // called.
        return alarms;
    }

    /**
     * method to delete an alarm
     * @param pos the position of that target alarm
     */
    public void deleteAlarm(int pos) {
        // An out-of-range pos throws IndexOutOfBoundsException. Later alarms move up one position.
        alarms.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * toggle the editing state after the edit alarm button is clicked
     * @return the new editing state, so the parent activity can enable or disable itself
     */
    public boolean onClickedEditBtn() {
        isClickedEditAlarm = !isClickedEditAlarm;
        notifyDataSetChanged();
        return isClickedEditAlarm;
    }

    /**
     * the getter method of isClickedEditAlarm
     * @return isClickedEditAlarm
     */
    public boolean isClickedEditBtn() {
        return isClickedEditAlarm;
    }

    /**
     * the setter method of isClickedEditAlarm
     * @param o the isClickedEditAlarm
     */
    public void setClickedEditBtn(boolean o) {
        // The rows are not refreshed here, unlike onClickedEditBtn.
        isClickedEditAlarm = o;
    }

    /**
     * lock(false) or unlock(true) the interaction with the list
     * @param o true: unlock the buttons and the list on the adapter
     */
    public void setEnable(boolean o) {
        isEnable = o;
        notifyDataSetChanged();
    }
}
