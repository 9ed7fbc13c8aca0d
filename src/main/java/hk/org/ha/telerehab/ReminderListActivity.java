/*
 * Hosts the reminder list: onCreate binds a ReminderListAdapter to the ListView, and onResume asks
 * it to reload so that plans added or edited on another screen show on return.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class ReminderListActivity extends Activity {

	ListView reminderList;
	ReminderListAdapter reminderListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list);
		reminderList = (ListView) findViewById(R.id.reminder_list);
		reminderListAdapter = new ReminderListAdapter(this);
		reminderList.setAdapter(reminderListAdapter);
	}

	/**
	 * Same refresh as onResume, for callers that change data while this screen stays in front.
	 */
	public void redrawDayValueList() {
		reminderListAdapter.notifyDataSetChanged();
		reminderList.invalidateViews();
	}

	@Override
	protected void onResume() {
		reminderListAdapter.notifyDataSetChanged();
		reminderList.invalidateViews();
		super.onResume();
	}
}
