/*
 * Edits or creates one rehabilitation reminder: its plan level, start and end dates, daily
 * frequency, repeat weekdays, a short remark and a list of alarm times. onCreate loads the
 * reminder named by the intent, fills the widgets, and wires spinners whose selections write plan
 * and frequency into the shared reminder object and show or hide the rest of the form through
 * showUI. Alarm-row buttons and the confirm button share onClick; time edits pass through a picker
 * guarded by two flags and a duplicate-time check. Confirm validates, checks for overlap with
 * other non-expired reminders (possibly shortening an ongoing one and retrying), then cancels all
 * Android alarms, rewrites the reminder and its alarms in the database, re-registers alarms and
 * closes. Dates are stored as yyyy-MM-dd and shown as yyyy年MM月dd日, both in the "Hongkong" zone.
 */
package hk.org.ha.telerehab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is itself the click listener passed to the confirm button; onClick also handles
 * alarm-row time and on/off buttons by id, reading each row's index from the view tag.
 */
public class ReminderActivity extends FragmentActivity implements View.OnClickListener{

    ListView alarmListView;
    AlarmListAdapter alarmListAdapter;
    /**
     * Set by clickedTimeBtn and read later inside its time-set listener, so these two fields carry
     * the row being edited while the picker is open; clickedOnOffBtn also overwrites tempAlarm.
     */
    Alarm tempAlarm;
    Integer tempAlarmIndex;
    TextView remarkTextView;
    CheckBox isRepeatMonCB, isRepeatTueCB, isRepeatWedCB, isRepeatThuCB, isRepeatFriCB, isRepeatSatCB,isRepeatSunCB;
    /**
     * isCalledOnTimeSetAlready starts true and isConfirmTimePicker false, so onTimeSet ignores
     * every delivery until the picker's positive button arms both flags.
     */
    Boolean isClean, isCalledOnTimeSetAlready =true, isConfirmTimePicker = false;
    AndroidAlarmReceiver alarmReceiver;
    /**
     * Working copy of the reminder: spinners, date pickers and confirm all write into it before it
     * is saved, and its expiry value decides which controls showUI locks.
     */
    Reminder reminder;
    /**
     * Parsed from the "remIde" extra; -999 marks a reminder not yet stored, so confirm inserts it
     * instead of updating.
     */
    public int reminderID;
    public String remIdenString;
    Button startDateBtn, endDateBtn;
    Spinner planSpinner,freqSpinner;
    /**
     * Holds the same English frequency key that the frequency spinner last wrote into the
     * reminder.
     */
    String freq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rehab_reminder);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both extras are read unconditionally: "remIde" must be a decimal integer string for
        // Integer.valueOf, and "reminderExpiry" replaces whatever expiry the loaded reminder
        // carried.
        Bundle extras=getIntent().getExtras();
        remIdenString=extras.getString("remIde");
        reminderID=Integer.valueOf(remIdenString);
        reminder= DatabaseHelper.loadReminder(reminderID);
        reminder.expiry=extras.getString("reminderExpiry");
        alarmReceiver = new AndroidAlarmReceiver();
        alarmListView = (ListView) findViewById(R.id.alarmListView);
        alarmListAdapter = new AlarmListAdapter(this);
        alarmListView.setAdapter(alarmListAdapter);

        final TextView freqTV = (TextView)findViewById(R.id.freqTextView);

        planSpinner = (Spinner) findViewById(R.id.spinnerPlan);
        startDateBtn= (Button) findViewById(R.id.startDateBtn);
        endDateBtn= (Button) findViewById(R.id.endDateBtn);
        freqSpinner = (Spinner) findViewById(R.id.spinnerFreq);
        remarkTextView = (TextView) findViewById(R.id.remarkTextView);
        final EditText remarkEdit = (EditText) findViewById(R.id.remarkEditText);
        // The Done action hides the keyboard and returns true to consume the event; any other
        // action returns false so default handling proceeds.
        remarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i== EditorInfo.IME_ACTION_DONE){
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        isRepeatMonCB = (CheckBox) findViewById(R.id.monCheckBox);
        isRepeatTueCB = (CheckBox) findViewById(R.id.tueCheckBox);
        isRepeatWedCB = (CheckBox) findViewById(R.id.wedCheckBox);
        isRepeatThuCB = (CheckBox) findViewById(R.id.thuCheckBox);
        isRepeatFriCB = (CheckBox) findViewById(R.id.friCheckBox);
        isRepeatSatCB = (CheckBox) findViewById(R.id.satCheckBox);
        isRepeatSunCB = (CheckBox) findViewById(R.id.sunCheckBox);

        // For a stored reminder the yyyy-MM-dd strings are converted to the display pattern,
        // because confirm and setBtnDate later parse the button text back with that pattern.
        if(reminderID!=-999){
            SimpleDateFormat sdFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            sdFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            Date startDate=new Date(),endDate=new Date();
            // If a parse fails, the date not yet parsed keeps the current instant, so its button
            // shows today.
            try {
                startDate=sdFormat.parse(reminder.startdate);
                endDate=sdFormat.parse(reminder.enddate);
            } catch (ParseException e) {
                Log.d("rehabLog","on create error");
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TRADITIONAL_CHINESE);
            sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            startDateBtn.setText(sdf.format(startDate));
            endDateBtn.setText(sdf.format(endDate));
            isRepeatMonCB.setChecked(reminder.isRepeatMon);
            isRepeatTueCB.setChecked(reminder.isRepeatTue);
            isRepeatWedCB.setChecked(reminder.isRepeatWed);
            isRepeatThuCB.setChecked(reminder.isRepeatThu);
            isRepeatFriCB.setChecked(reminder.isRepeatFri);
            isRepeatSatCB.setChecked(reminder.isRepeatSat);
            isRepeatSunCB.setChecked(reminder.isRepeatSun);
            remarkEdit.setText(reminder.getRemark());
        }else{
            // A new reminder defaults to start today and end tomorrow, and the form stays hidden
            // until a plan is picked.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TRADITIONAL_CHINESE);
            sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            Calendar calTomorrow=Calendar.getInstance();
            calTomorrow.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            // Adding one DATE rolls over month and year, so the last day of a month gives the
            // first of the next.
            calTomorrow.add(Calendar.DATE,1);
            String sdfTodayString,sdfTomorrowString;

            sdfTodayString=sdf.format(cal.getTime());
            sdfTomorrowString=sdf.format(calTomorrow.getTime());
            startDateBtn.setText(sdfTodayString);
            endDateBtn.setText(sdfTomorrowString);
            isRepeatMonCB.setChecked(reminder.isRepeatMon);
            isRepeatTueCB.setChecked(reminder.isRepeatTue);
            isRepeatWedCB.setChecked(reminder.isRepeatWed);
            isRepeatThuCB.setChecked(reminder.isRepeatThu);
            isRepeatFriCB.setChecked(reminder.isRepeatFri);
            isRepeatSatCB.setChecked(reminder.isRepeatSat);
            isRepeatSunCB.setChecked(reminder.isRepeatSun);
            showUI(false);

        }

        // Both date buttons share setBtnDate; the string chooses which button text to read and
        // which reminder field to write.
        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnDate("startDateBtn");
            }
        });
        endDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnDate("endDateBtn");
            }
        });

        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this);

        if(planSpinner!=null){
            // The selected label is matched as text to plan codes "1" to "4"; the placeholder
            // hides the form. These case labels must equal the adapter's planSpinnerValues
            // exactly, or a selection changes nothing.
            planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    boolean isShowUI=true;
                    if(alarmListAdapter.isClickedEditBtn()){
                        alarmListAdapter.setClickedEditBtn(false);
                    }
                    switch (parent.getSelectedItem().toString()){
                        case "初階":
                            reminder.rehabplan="1";
                            isShowUI=true;
                            break;
                        case "中階":
                            reminder.rehabplan="2";
                            isShowUI=true;
                            break;
                        case "高階":
                            reminder.rehabplan="3";
                            isShowUI=true;
                            break;
                        case "進階":
                            reminder.rehabplan="4";
                            isShowUI=true;
                            break;

                        case "請選擇":
                            isShowUI=false;
                            break;

                    }

                    // Selections made in onCreate come before any touch, so the loaded remark
                    // survives; once the user has touched the screen, every plan change clears the
                    // remark.
                    if(userIsInteracting){
                        remarkEdit.setText("");
                    }


                    showUI(isShowUI);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // This array only gives ArrayAdapter its item count; getView and getDropDownView read the
        // inner planSpinnerValues by position, so both arrays must list the same labels in the
        // same order.
        final String[] planSpinnerItem = {"請選擇","初階", "中階", "高階", "進階"};
        ArrayAdapter<String> kindAdapter = new ArrayAdapter<String>(ReminderActivity.this
                , android.R.layout.simple_spinner_item, planSpinnerItem){
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // A fresh TextView is inflated on each call and convertView is ignored; text is
                // centred, sized from textsize_content and drawn blue.
                TextView tv = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.support_simple_spinner_dropdown_item, null);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_content));
                tv.setTextColor(Color.parseColor("#0206ff"));
                tv.setText(planSpinnerValues[position]);

                return tv;
            }

            @Override
            public View getView(int pos,View view,ViewGroup parent){

                TextView tv = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.support_simple_spinner_dropdown_item, null);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_content));
                tv.setText(planSpinnerValues[pos]);
                tv.setTextColor(Color.parseColor("#0206ff"));

                return tv;
            }

            private String[] planSpinnerValues = {"請選擇","初階", "中階", "高階", "進階"};

            @Override
            public boolean isEnabled(int position){
                if(position == 0){
                    return false;
                }
                else{
                    return true;
                }
            }
        };

        // 設置下拉清單的風格
        if(planSpinner!=null){
            planSpinner.setAdapter(kindAdapter);
        }
        // Restores the stored plan: codes "1" to "4" select positions 1 to 4 and show the form;
        // any other value, including a new reminder's, selects the placeholder and hides it.
        switch (reminder.rehabplan){
            case "1":
                planSpinner.setSelection(1);
                showUI(true);
                break;
            case "2":
                planSpinner.setSelection(2);
                showUI(true);
                break;
            case "3":
                planSpinner.setSelection(3);
                showUI(true);
                break;
            case "4":
                planSpinner.setSelection(4);
                showUI(true);
                break;



            default:
                planSpinner.setSelection(0);
                showUI(false);
                break;
        }


        if(freqSpinner!=null){
            freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int alarmCount=0;
                    boolean isShowUI=true;
                    if(alarmListAdapter.isClickedEditBtn()){
                        alarmListAdapter.setClickedEditBtn(false);
                    }
                    switch (parent.getSelectedItem().toString()){
                        case "每日一次":
                            reminder.setFreq("once a day");
                            freq="once a day";
                            alarmCount=1;
                            break;
                        case "每日兩次":
                            reminder.setFreq("twice a day");
                            freq="twice a day";
                            alarmCount=2;
                            break;
                        case "請選擇":
                            isShowUI=false;
                            alarmCount=-999;
                            break;
                    }

                    // Only a change made after the user has touched the screen replaces the list
                    // with blank rows, so alarms loaded for an existing reminder survive the
                    // initial selection.
                    if(userIsInteracting){
                        alarmListAdapter.loadBlankAlarms(alarmCount);

                    }
                    showUI(isShowUI);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Built like the plan adapter: this array sets the count, freqSpinnerValues supplies the
        // text, and the placeholder at position 0 is disabled.
        final String[] freqSpinnerItem = {"請選擇","每日一次", "每日兩次"};
        ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(ReminderActivity.this
                , android.R.layout.simple_spinner_item, freqSpinnerItem){
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                TextView tv = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.support_simple_spinner_dropdown_item, null);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_content));
                tv.setTextColor(Color.parseColor("#0206ff"));
                tv.setText(freqSpinnerValues[position]);

                return tv;
            }

            @Override
            public View getView(int pos,View view,ViewGroup parent){

                TextView tv = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.support_simple_spinner_dropdown_item, null);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.textsize_content));
                tv.setText(freqSpinnerValues[pos]);
                tv.setTextColor(Color.parseColor("#0206ff"));

                return tv;
            }

            private String[] freqSpinnerValues = {"請選擇","每日一次", "每日兩次"};

            @Override
            public boolean isEnabled(int position){
                if(position == 0){
                    return false;
                }
                else{
                    return true;
                }
            }
        };

        // 設置下拉清單的風格
        if(freqSpinner!=null){
            freqSpinner.setAdapter(freqAdapter);
        }
        // Restores the stored frequency key; an unknown key selects the placeholder. Unlike the
        // plan switch, this one leaves showUI to the selection listener.
        switch(reminder.getFreq()){

            case "once a day":
                freqSpinner.setSelection(1);
                break;
            case "twice a day":
                freqSpinner.setSelection(2);
                break;
            default:
                freqSpinner.setSelection(0);
                break;
        }

        // Fills the alarm list through the adapter after both spinners and their adapters are set
        // up.
        alarmListAdapter.reloadFromDB(isClean);
    }

    /**
     * Switches every form control except the plan spinner between VISIBLE and INVISIBLE; INVISIBLE
     * keeps their layout space so the plan spinner does not move. The locking by expiry below runs
     * whatever isVisible is.
     */
    public void showUI(boolean isVisible){
        TextView remarkTV = (TextView)findViewById(R.id.remarkTextView);
        EditText remarkET = (EditText)findViewById(R.id.remarkEditText);
        ListView alarmLV = (ListView) findViewById(R.id.alarmListView);
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        TextView startDateTV = (TextView) findViewById(R.id.startDateTextView);
        TextView endDateTV = (TextView) findViewById(R.id.endDateTextView);
        TextView freqTV = (TextView) findViewById(R.id.freqTextView);
        TextView weekdayTV = (TextView) findViewById(R.id.weekdayTextView);
        if(isVisible){

            startDateTV.setVisibility(View.VISIBLE);
            endDateTV.setVisibility(View.VISIBLE);
            freqTV.setVisibility(View.VISIBLE);
            weekdayTV.setVisibility(View.VISIBLE);
            startDateBtn.setVisibility(View.VISIBLE);
            endDateBtn.setVisibility(View.VISIBLE);
            freqSpinner.setVisibility(View.VISIBLE);
            isRepeatSunCB.setVisibility(View.VISIBLE);
            isRepeatMonCB.setVisibility(View.VISIBLE);
            isRepeatTueCB.setVisibility(View.VISIBLE);
            isRepeatWedCB.setVisibility(View.VISIBLE);
            isRepeatThuCB.setVisibility(View.VISIBLE);
            isRepeatFriCB.setVisibility(View.VISIBLE);
            isRepeatSatCB.setVisibility(View.VISIBLE);
            remarkTV.setVisibility(View.VISIBLE);
            remarkET.setVisibility(View.VISIBLE);
            alarmLV.setVisibility(View.VISIBLE);
            confirmBtn.setVisibility(View.VISIBLE);

        }else{

            startDateTV.setVisibility(View.INVISIBLE);
            endDateTV.setVisibility(View.INVISIBLE);
            freqTV.setVisibility(View.INVISIBLE);
            weekdayTV.setVisibility(View.INVISIBLE);
            startDateBtn.setVisibility(View.INVISIBLE);
            endDateBtn.setVisibility(View.INVISIBLE);
            freqSpinner.setVisibility(View.INVISIBLE);
            isRepeatSunCB.setVisibility(View.INVISIBLE);
            isRepeatMonCB.setVisibility(View.INVISIBLE);
            isRepeatTueCB.setVisibility(View.INVISIBLE);
            isRepeatWedCB.setVisibility(View.INVISIBLE);
            isRepeatThuCB.setVisibility(View.INVISIBLE);
            isRepeatFriCB.setVisibility(View.INVISIBLE);
            isRepeatSatCB.setVisibility(View.INVISIBLE);
            remarkTV.setVisibility(View.INVISIBLE);
            remarkET.setVisibility(View.INVISIBLE);
            alarmLV.setVisibility(View.INVISIBLE);
            confirmBtn.setVisibility(View.INVISIBLE);

        }

        // "expired" and "ongoing" both lock the plan, dates, frequency, weekdays and remark,
        // dimming several to 0.65 alpha; they differ only in the alarm list and confirm button.
        // Other expiry values leave enabled state as it is, since nothing here re-enables
        // controls.
        if(reminder.expiry.equals("expired")||reminder.expiry.equals("ongoing")){

            planSpinner.setEnabled(false);
            startDateBtn.setEnabled(false);
            endDateBtn.setEnabled(false);
            freqSpinner.setEnabled(false);
            remarkET.setEnabled(false);
            isRepeatSunCB.setEnabled(false);
            isRepeatMonCB.setEnabled(false);
            isRepeatTueCB.setEnabled(false);
            isRepeatWedCB.setEnabled(false);
            isRepeatThuCB.setEnabled(false);
            isRepeatFriCB.setEnabled(false);
            isRepeatSatCB.setEnabled(false);

            planSpinner.setAlpha(0.65f);
            startDateBtn.setAlpha(0.65f);
            endDateBtn.setAlpha(0.65f);
            freqSpinner.setAlpha(0.65f);
            remarkET.setAlpha(0.65f);

            // An expired reminder also disables the alarm list, its adapter and confirm, so
            // nothing can be saved; an ongoing one keeps alarm times editable and confirm active,
            // so only its alarms can change.
            if(reminder.expiry.equals("expired")){
                alarmLV.setEnabled(false);

                ((AlarmListAdapter) alarmListView.getAdapter()).setEnable(false);
                confirmBtn.setAlpha(0.65f);
                confirmBtn.setEnabled(false);
            }else if(reminder.expiry.equals("ongoing")){
                alarmLV.setEnabled(true);

                ((AlarmListAdapter) alarmListView.getAdapter()).setEnable(true);
                confirmBtn.setEnabled(true);
            }

        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        // Time and on/off buttons come from the alarm rows and their handlers read the row index
        // from the tag; confirm needs no tag.
        if(view.getId() == R.id.AlarmTimeBtn){
            clickedTimeBtn(view);
        }else if(view.getId() == R.id.onBtn || view.getId() == R.id.offBtn){
            clickedOnOffBtn(view);
        }else if(view.getId() == R.id.confirmBtn){
            clickedConfirmBtn(view);
        }
    }

    /**
     * False until the first user event; onUserInteraction runs for every key, touch or trackball
     * event sent to the activity and nothing resets the flag, so every selection change after the
     * first touch counts as a user change.
     */
    private boolean userIsInteracting;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // 如果用戶手指輕觸過螢幕，userIsInteracting的值就會變成true
        userIsInteracting = true;
    }

    private void clickedTimeBtn(View view){
        Button alarmTimeButton = (Button) view;

        // The tag is the row's position in the adapter, used both to fetch the Alarm and to skip
        // that row in the duplicate check.
        tempAlarm = (Alarm) alarmListAdapter.getItem((Integer) alarmTimeButton.getTag());
        tempAlarmIndex = (Integer) alarmTimeButton.getTag();

        //init time picker
        TimePickerDialog.OnTimeSetListener t=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker,int hours, int mins) {
                // Ignores the call unless the positive button armed the flags, then marks it
                // handled so a second delivery for the same confirmation does nothing.
                if(!isConfirmTimePicker||isCalledOnTimeSetAlready){
                    return;
                }
                isCalledOnTimeSetAlready=true;
                // Only hour and minute are compared with every other row: editing row 0 to 08:30
                // while row 1 holds 08:30 shows a notice with that time formatted as "ahh:mm"
                // (am/pm marker first) and leaves row 0 unchanged.
                for(int i=0;i<alarmListAdapter.getAlarms().size();i++){
                    if(i==tempAlarmIndex){
                        continue;
                    }
                    final Alarm everyAlarm=alarmListAdapter.getAlarms().get(i);
                    int alarmHour=everyAlarm.getAlarmDate().get(Calendar.HOUR_OF_DAY);
                    int alarmMin=everyAlarm.getAlarmDate().get(Calendar.MINUTE);
                    if(alarmHour==hours&&alarmMin==mins){
                        Log.d(MainActivity.TAG,"alarmHour: "+alarmHour+" hours: "+hours+" alarmMin: "+alarmMin+" mins: "+mins);
                        AlertDialog.Builder conflictDlg = new AlertDialog.Builder(ReminderActivity.this);
                        conflictDlg.setTitle("注意：");
                        DateFormat df = new SimpleDateFormat("ahh:mm", Locale.TRADITIONAL_CHINESE);
                        df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                        conflictDlg.setMessage("時間為"+df.format(everyAlarm.getAlarmDate().getTime())+"的提示已經存在。");
                        conflictDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        conflictDlg.show();
                        return;
                    }
                }
                // The new time sits on today's date in the Hongkong zone with only hour, minute
                // and second replaced; the list is then redrawn and the confirm flag cleared.
                Calendar selectedCal=Calendar.getInstance();
                selectedCal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                selectedCal.set(Calendar.HOUR_OF_DAY,hours);
                selectedCal.set(Calendar.MINUTE,mins);
                selectedCal.set(Calendar.SECOND,0);
                tempAlarm.setAlarmDate(selectedCal);
                alarmListAdapter.notifyDataSetChanged();
                isConfirmTimePicker=false;

            }
        };

        Calendar initialCal;

        // An alarm with no time chosen yet opens the picker at the current time; an existing one
        // opens at its stored time, read in the Hongkong zone.
        if(tempAlarm.isNewlyCreated()){
            initialCal=Calendar.getInstance();
        }else{
            initialCal=tempAlarm.getAlarmDate();
            initialCal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        }

        // The false argument selects 12-hour display. Button clicks reach the overridden onClick
        // rather than going straight to the base dialog.
        CustomTimePickerCancelDialog dialog =
                new CustomTimePickerCancelDialog(this,t, initialCal.get(Calendar.HOUR_OF_DAY),
                        initialCal.get(Calendar.MINUTE),false

                ){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1){
                            // Only the positive button arms the flags before the base class
                            // delivers onTimeSet; cancelling leaves the alarm unchanged.
                            case DialogInterface.BUTTON_POSITIVE:
                                isConfirmTimePicker=true;
                                isCalledOnTimeSetAlready=false;
                                super.onClick(arg0,arg1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                cancel();
                                break;

                        }
                    }
                };
        dialog.setTitle("");
        // Back or outside-tap dismissal never passes through the positive branch, so the flags
        // stay unarmed and the alarm is left unchanged.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void clickedOnOffBtn(View view){
        Button onOffBtn = (Button) view;
        tempAlarm = (Alarm) alarmListAdapter.getItem((Integer) onOffBtn.getTag());
        // Toggles the active flag in memory only; it reaches the database when confirm rewrites
        // every alarm.
        tempAlarm.setAlarmActive(!tempAlarm.isActive());
        alarmListAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order (every alarm has a time, remark length, date rules for plans not yet
     * started, overlap with other reminders), and each failure shows a notice and returns before
     * anything is saved. The view argument is not read, which lets changeOngoingReminderEndDate
     * pass null.
     */
    private void clickedConfirmBtn(View view){
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        // The display text is parsed back; a date that fails to parse stays at the current instant
        // before being reformatted.
        Date startdate=new Date(),endDate=new Date();
        try {
            startdate=sdf.parse(startDateBtn.getText().toString());
            endDate=sdf.parse(endDateBtn.getText().toString());
        } catch (ParseException e) {
            Log.d("rehabLog","confirm reminder error");
        }
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        String startdateStr = sdf.format(startdate);
        String enddateStr = sdf.format(endDate);

        // Dates are written into the reminder before validation so isConflictReminder and
        // changeOngoingReminderEndDate read the current button values; an early return leaves them
        // changed in memory only.
        reminder.startdate=startdateStr;
        reminder.enddate=enddateStr;

        // Any row still newly created, meaning no time was ever picked, blocks saving.
        for(Alarm alarm : alarmListAdapter.getAlarms()){
            if(alarm.isNewlyCreated()){
                AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
                notfiyDlg.setTitle("注意：");
                notfiyDlg.setMessage("請選擇時間。");
                notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                notfiyDlg.show();
                return;
            }
        }

        EditText remarkET = (EditText)findViewById(R.id.remarkEditText);
        // Length counts Java chars: 20 passes and 21 is rejected; a character outside the Basic
        // Multilingual Plane counts as two.
        int remarkLength=remarkET.getText().toString().length();
        Log.d(MainActivity.TAG,"remark string length: "+remarkLength);
        if(remarkLength>20){
            AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
            notfiyDlg.setTitle("注意：");
            notfiyDlg.setMessage("特別提示不可多於20字。");
            notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            notfiyDlg.show();
            return;
        }





        // Only a reminder that has not started gets its dates checked; an ongoing one cannot
        // change dates anyway since showUI locks them.
        if(reminder.expiry.equals("not start")){
            Date curDate= new Date();
            SimpleDateFormat curDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            curDateFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            // Formatting then parsing cuts now to midnight in the Hongkong zone, so a start date
            // equal to today compares as 0 and passes, while yesterday compares below 0 and is
            // rejected.
            String datetime = curDateFormat.format(curDate);
            try {
                curDate = curDateFormat.parse(datetime);
            } catch (ParseException e) {
                Log.d("rehabLog","set date error");
            }
            if(startdate.compareTo(curDate)<0){
                AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
                notfiyDlg.setTitle("注意：");
                notfiyDlg.setMessage("開始日期不可早於今天。");
                notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                notfiyDlg.show();
                return;
            }
            // Equal start and end dates are allowed; only an end strictly before the start is
            // rejected.
            if(startdate.compareTo(endDate)>0){
                SimpleDateFormat fmt = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);

                Log.d("rehabLog","startdate:"+fmt.format(startdate)+" endDate:"+fmt.format(endDate));


                AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
                notfiyDlg.setTitle("注意：");
                notfiyDlg.setMessage("結束日期不可早於開始日期。");
                notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                notfiyDlg.show();
                return;
            }
        }

        // A true result means a dialog is showing and the save stops here; if the user agrees to
        // shorten an ongoing plan, changeOngoingReminderEndDate calls this method again.
        if(isConflictReminder()){
            return;
        }

        // Weekday flags are copied from the checkboxes only after every check has passed.
        reminder.isRepeatSun=isRepeatSunCB.isChecked();
        reminder.isRepeatMon=isRepeatMonCB.isChecked();
        reminder.isRepeatTue=isRepeatTueCB.isChecked();
        reminder.isRepeatWed=isRepeatWedCB.isChecked();
        reminder.isRepeatThu=isRepeatThuCB.isChecked();
        reminder.isRepeatFri=isRepeatFriCB.isChecked();
        reminder.isRepeatSat=isRepeatSatCB.isChecked();
        String remarkStr = remarkET.getText().toString();
        URI uri=null;
        try {
            uri = new URI("'");
            uri.normalize().getPath();
            uri = new URI("");
            uri.normalize().getPath();
        } catch (URISyntaxException e) {
            Log.d("rehabLog","normalize error");
        }

        reminder.setRemark(remarkStr);


        // Registered Android alarms are cancelled before the database is rewritten and registered
        // again from it afterwards, so system alarms match the saved rows.
        AndroidAlarmReceiver.cancelAllAndroidAlarms(this);

        // A new reminder takes the id returned by addReminder.
        if(reminderID==-999){
            reminder.reminderID = DatabaseHelper.addReminder(reminder);
        }else{
            DatabaseHelper.updateReminder(reminder);
        }
        // Alarms are replaced as a whole: every row stored under the id is deleted, then the
        // adapter's current list is inserted for this reminder.
        DatabaseHelper.deleteAllAlarms(reminderID);
        DatabaseHelper.addAlarms(alarmListAdapter.getAlarms(), reminder);

        AndroidAlarmReceiver.addAllAndroidAlarms(this);
        finish();

    }

    /**
     * Seeds a date picker from the chosen button's current text, or today if the text is empty or
     * unparseable. The dialog gets a null listener and an overridden onClick, so only the positive
     * button writes the display text to the button and the yyyy-MM-dd string to the matching
     * reminder field.
     */
    private void setBtnDate(final String type) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        Boolean isBreak = false;
        Date dateFromDb = new Date();

        try {
            String btnDateStr="";
            if(type.equals("startDateBtn")){
                btnDateStr=startDateBtn.getText().toString();
            }else if(type.equals("endDateBtn")){
                btnDateStr=endDateBtn.getText().toString();
            }
            // Empty text or a parse failure leaves dateFromDb at the current instant.
            if(btnDateStr!=null&&!btnDateStr.isEmpty()){
                dateFromDb=sdf.parse(btnDateStr);
            }

        } catch (ParseException e) {
            Log.d("rehabLog", "parse date error");
        }

        int year, month, day;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        calendar.setTime(dateFromDb);
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so the value passes through
        // unchanged.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, year, month, day) {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DatePicker picker = getDatePicker();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));
                        // set changes only year, month and day and keeps the current time of day;
                        // both formats print only the date, e.g. picker month 0 day 5 gives "01"
                        // and "05" in each.
                        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
                        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));

                        String dateStr = sdf.format(calendar.getTime());

                        SimpleDateFormat dbFmt = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
                        dbFmt.setTimeZone(TimeZone.getTimeZone("Hongkong"));

                        String dbDateStr = dbFmt.format(calendar.getTime());

                        if(type.equals("startDateBtn")){
                            startDateBtn.setText(dateStr);
                            reminder.startdate=dbDateStr;
                        }else if(type.equals("endDateBtn")){
                            endDateBtn.setText(dateStr);
                            reminder.enddate=dbDateStr;
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        cancel();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        cancel();
                        break;
                }
            }

        };
        datePickerDialog.show();
    }

    /**
     * Walks every stored reminder except this one and expired ones, and handles only the first
     * that matches the date test below, returning true; returns false if none match.
     */
    private boolean isConflictReminder(){



        ArrayList<Reminder> reminders = DatabaseHelper.loadReminders();
        for(final Reminder ongoungReminder : reminders){
            if(ongoungReminder.reminderID==reminder.reminderID||ongoungReminder.expiry.equals("expired")){
                continue;
            }
            SimpleDateFormat sdFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            sdFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            // A failed parse leaves the affected date at the current instant.
            Date ongoingRemStartDate=new Date(),ongoingRemEndDate=new Date(),remDlgStartDate=new Date(),remDlgEndDate=new Date();
            try {
                ongoingRemStartDate=sdFormat.parse(ongoungReminder.startdate);
                ongoingRemEndDate=sdFormat.parse(ongoungReminder.enddate);

                sdFormat = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
                sdFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));

                remDlgStartDate=sdFormat.parse(reminder.startdate);
                remDlgEndDate=sdFormat.parse(reminder.enddate);

            } catch (ParseException e) {
                Log.d("rehabLog","parse date error");
            }
            // The outer test passes if either new date is on or after the other's start; the inner
            // one if either new date is on or before the other's end. With another plan on days 10
            // to 20: new 5 to 8 fails the outer test, 15 to 25 passes both, and 22 to 25 fails the
            // inner test and moves on.
            if(remDlgStartDate.compareTo(ongoingRemStartDate)>=0||remDlgEndDate.compareTo(ongoingRemStartDate)>=0){
                if(remDlgStartDate.compareTo(ongoingRemEndDate)<=0||remDlgEndDate.compareTo(ongoingRemEndDate)<=0){
                    // For an ongoing plan the user may shorten it: the positive button runs
                    // changeOngoingReminderEndDate and cancel does nothing. True is returned while
                    // the dialog is open, so the caller stops at once.
                    if(ongoungReminder.expiry.equals("ongoing")){

                        AlertDialog.Builder builder = new AlertDialog.Builder(ReminderActivity.this);
                        builder.setTitle("注意：");

                        builder.setMessage("\n\n你有一個正在進行並未完結復康計劃。如確定需要新增一個復康計劃，請按「更改完成日期」，" +
                                "本程式會自動將現正進行的復康計劃的完結日期改為今天，並將新增的復康計劃的開始日期改為明天。" +
                                "\n如不想作出更改請按「取消」。");

                        builder.setPositiveButton("更改完成日期", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                changeOngoingReminderEndDate(ongoungReminder);
                            }
                        });

                        // 按下CANCEL按鈕關閉對話窗

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                            }

                        });

                        AlertDialog dialog = builder.show();
                        return true;
                    }

                    // A matching plan that is not ongoing gets only a notice asking the user to
                    // change the dates.
                    AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
                    notfiyDlg.setTitle("注意：");
                    notfiyDlg.setMessage("此復康計劃的日期重疊了其他計劃的日期，請更改開始或完結日期。");
                    notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    notfiyDlg.show();
                    return true;
                }
            }else{
                continue;
            }
        }



        return false;
    }

    /**
     * Worked case: new start day 12 gives the ongoing plan end day 12 and moves the new plan to
     * day 13, updating both the reminder field and the start button.
     */
    private void changeOngoingReminderEndDate(Reminder ongoingReminder){
        SimpleDateFormat sdFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
        sdFormat.setTimeZone(TimeZone.getTimeZone("Hongkong"));


        Date remDlgStartDate=new Date(),ongoingRemStartDate=new Date(),ongoingRemEndDate=new Date();

        try {

            remDlgStartDate=sdFormat.parse(reminder.startdate);
            ongoingRemStartDate=sdFormat.parse(ongoingReminder.startdate);
        } catch (ParseException e) {
            Log.d("rehabLog","parse date error");
        }

        // the ongoing plan ends on the new plan's start date, the new plan moves to the next day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        calendar.setTime(remDlgStartDate);
        ongoingRemEndDate=((Calendar) calendar.clone()).getTime();
        calendar.add(Calendar.DATE,1);
        Date changedRemStartDate=calendar.getTime();
        String changedDateStr=sdFormat.format(changedRemStartDate);

        reminder.startdate=changedDateStr;

        calendar=Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Hongkong"));
        calendar.setTime(changedRemStartDate);



        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TRADITIONAL_CHINESE);
        sdf.setTimeZone(TimeZone.getTimeZone("Hongkong"));

        String dateStr = sdf.format(calendar.getTime());

        startDateBtn.setText(dateStr);
        // Runs after the new start and button have already moved; if the ongoing plan would end
        // before its own start, e.g. it starts day 15 and the new plan day 12, a notice shows and
        // the ongoing plan is not saved.
        if(ongoingRemEndDate.compareTo(ongoingRemStartDate)<0){
            AlertDialog.Builder notfiyDlg = new AlertDialog.Builder(this);
            notfiyDlg.setTitle("注意：");
            notfiyDlg.setMessage("結束日期不可早於開始日期。");
            notfiyDlg.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            notfiyDlg.show();
            return;
        }

        changedDateStr=sdFormat.format(ongoingRemEndDate);

        ongoingReminder.enddate=changedDateStr;

        // Saves the shortened ongoing plan, then reruns confirm, which repeats every check with
        // the shifted start and checks overlap again against the updated end date.
        DatabaseHelper.updateReminder(ongoingReminder);

        clickedConfirmBtn(null);
    }

}
