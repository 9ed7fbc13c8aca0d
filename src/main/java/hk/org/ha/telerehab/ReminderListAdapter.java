/*
 * Feeds the reminder list with one leading row for adding a plan, followed by every plan loaded
 * from DatabaseHelper. Tapping the add row or a plan's delete button first asks for a code that
 * must match the one stored in the database, while tapping a plan row opens ReminderActivity for
 * that plan directly. Deletion needs a second confirmation, cancels and re-adds all alarms around
 * the database delete, and then reloads the list. The list is replaced from the database on each
 * notifyDataSetChanged call and is never edited in memory.
 */
package hk.org.ha.telerehab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("ClassHasNoToStringMethod")
public class ReminderListAdapter extends BaseAdapter {

	private List<Reminder> reminderList = new ArrayList<>();
	private ReminderListActivity activity;
	boolean isCodeCorrect = false;

	public ReminderListAdapter(ReminderListActivity activity) {
		super();
		this.activity = activity;
		this.reminderList = DatabaseHelper.loadReminders();
	}

	/**
	 * One more than the plan count, to make room for the add row; with no plans the count is 1 and
	 * only that row shows.
	 */
	public int getCount() {
		return reminderList.size() + 1;
	}

	/**
	 * Takes an index into the plan list, not an adapter position; getView passes position - 1.
	 */
	public Object getItem(int position)	{
		return reminderList.get(position);
	}

	public long getItemId(int position)	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call rather than reusing convertView, so the tags and
		// listeners set below always belong to this position.
		View rowView = LayoutInflater.from(activity).inflate(R.layout.cell_reminder, null);

		TextView cellReminder = (TextView) rowView.findViewById(R.id.cell_plan);
		Button delBtn = (Button) rowView.findViewById(R.id.del_reminder_btn);

		// row 0 is the "add plan" entry, so list indices are shifted by one
		rowView.setTag(position);
		delBtn.setTag(position-1);

		final Reminder tempReminder;

		if(position == 0) {
			tempReminder = new Reminder();
			tempReminder.reminderID = -999;
			cellReminder.setText("新增計劃");
			cellReminder.setTextColor(Color.rgb(0, 0, 205));
			delBtn.setVisibility(View.INVISIBLE);
		}else {
			tempReminder = (Reminder) getItem(position - 1);
			cellReminder.setTextColor(Color.rgb(0, 0, 0));
			String rehabNameInCh = "";
			// Plan codes "1" to "4" map to four level names; any other code leaves the name empty.
			switch (tempReminder.rehabplan){
				case "1":rehabNameInCh = "初階";break;
				case "2":rehabNameInCh = "中階";break;
				case "3":rehabNameInCh = "高階";break;
				case "4":rehabNameInCh = "進階";break;
			}
			SimpleDateFormat input_format = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
			input_format.setTimeZone(TimeZone.getTimeZone("Hongkong"));

			// Both dates default to now, so a parse failure leaves the current date in place of
			// any date not parsed yet.
			Date newStartDate = new Date();
			Date newEndDate = new Date();
			try {
				newStartDate = input_format.parse(tempReminder.startdate);
				newEndDate = input_format.parse(tempReminder.enddate);
			} catch (ParseException e) {
				Log.d("rehabLog", "parse date error");
			}

			// The start date keeps its year while the end date shows month and day only; both use
			// the same Hong Kong time zone as the parsing.
			SimpleDateFormat day_format = new SimpleDateFormat("yyyy年MM月dd", Locale.TRADITIONAL_CHINESE);
			day_format.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			String dayformat = day_format.format(newStartDate);

			SimpleDateFormat day_format2 = new SimpleDateFormat("MM月dd日", Locale.TRADITIONAL_CHINESE);
			day_format2.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			String dayformat2 = day_format2.format(newEndDate);

			cellReminder.setText(rehabNameInCh + "( " + dayformat +" 至 "+ dayformat2 +")");

			// Only plans whose expiry is still "not start" can be deleted; any other expiry hides
			// the button.
			if(tempReminder.expiry.equals("not start")){
				delBtn.setVisibility(View.VISIBLE);
				delBtn.setOnClickListener(new View.OnClickListener() {
					Reminder rm = reminderList.get((Integer) delBtn.getTag());
					public void onClick(View v1) {
						// The index comes from the button's tag, set to position - 1, so it points
						// at this row's plan in the current list.
						Reminder reminder = reminderList.get((Integer) delBtn.getTag());
						showInputCodeDialog(false, reminder);
					}
				});
			}else {
				delBtn.setVisibility(View.INVISIBLE);
			}

		}
		rowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The row tag holds the adapter position: 0 is the add row, which needs the code
				// first, while other rows open the editor directly.
				int rowPosition = (Integer)v.getTag();
				if (rowPosition == 0) {
					showInputCodeDialog(true, tempReminder);
				} else {
					Intent reminderEdit = new Intent(activity, ReminderActivity.class);
					// The id goes as a string extra under "remIde"; the add path sends -999 under
					// the same name.
					reminderEdit.putExtra("remIde", Integer.toString(tempReminder.reminderID).replace("'", ""));
					reminderEdit.putExtra("reminderExpiry", tempReminder.expiry);
					activity.startActivity(reminderEdit);
				}
			}
		});

		return rowView;
	}

	/**
	 * Reloads from the database before the base call, so the views that call redraws read fresh
	 * plans.
	 */
	public void notifyDataSetChanged() {
		this.reminderList = DatabaseHelper.loadReminders();
		super.notifyDataSetChanged();
	}
	/**
	 * After a matching code, isAdd picks the path: true starts ReminderActivity with id -999 and
	 * expiry "not start", and false opens the delete confirmation for reminder. A wrong code shows
	 * an error dialog and nothing else happens.
	 */
	private void showInputCodeDialog(final boolean isAdd, final Reminder reminder){
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.alert_code, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextCode);

		// Not cancelable, so the dialog closes only through its two buttons.
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(userInput.getText().toString().equals(DatabaseHelper.loadPassInDB())){

									if(isAdd) {
										Reminder tempReminder = new Reminder();
										tempReminder.expiry = "not start";
										Intent reminderEdit = new Intent(activity, ReminderActivity.class);
										reminderEdit.putExtra("remIde", Integer.toString(-999).replace("'", ""));
										reminderEdit.putExtra("reminderExpiry", tempReminder.expiry);
										activity.startActivity(reminderEdit);
									}else {
										AlertDialog.Builder delReminderAlert = new AlertDialog.Builder(activity);
										delReminderAlert.setTitle("注意");
										delReminderAlert.setMessage("此復康計劃的所有運動紀錄將會被刪除！\n" +"請按「確定」刪除此復康計劃紀錄。\n");
										delReminderAlert.setNegativeButton("取消", null);
										delReminderAlert.setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {

												// Deletion happens only after this second
												// confirmation; the reload that follows drops the
												// row. As in the editor's save, the scheduled alarms
												// are cancelled while the plan is still active and
												// the remaining plans' alarms set again after.
												AndroidAlarmReceiver.cancelAllAndroidAlarms(activity);
												DatabaseHelper.deleteReminder(reminder);
												AndroidAlarmReceiver.addAllAndroidAlarms(activity);
												notifyDataSetChanged();
											}

										});
										delReminderAlert.create().show();
										notifyDataSetChanged();
									}
								}else{
									AlertDialog.Builder setPassFail = new AlertDialog.Builder(activity);
									setPassFail.setTitle("注意");
									setPassFail.setMessage("設定編號錯誤，請重新輸入。");
									setPassFail.setNegativeButton("確定",null);
									setPassFail.create().show();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
}
