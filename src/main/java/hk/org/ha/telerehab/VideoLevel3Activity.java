/*
 * Plays one training video chosen by the "key" extra. When the ongoing reminder's plan matches
 * that key, it asks once whether to save a training record before the screen closes. That
 * save-or-cancel dialog is reached from playback completion or from the back key. Both paths set
 * isAnsweredAddRecord, call checkLastAlarm and re-enter onBackPressed, which reads three flags to
 * keep the activity open until each dialog has been answered.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoLevel3Activity extends Activity {
	/**
	 * Key received from the caller; compared with the ongoing reminder's rehabplan to decide
	 * whether the record dialog applies.
	 */
	String flagVideo = "";
	/**
	 * Set once the record dialog is answered or found not to apply; onBackPressed finishes the
	 * activity only after this is true.
	 */
	boolean isAnsweredAddRecord = false;
	boolean isAnswerLastAlarm = false;
	/**
	 * Result of the last checkLastAlarm run: true when no ongoing reminder has an alarm still
	 * ahead of now.
	 */
	boolean noMoreNotiForOngoingReminder = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		
		Bundle extras = getIntent().getExtras();
		
		// VideoLevel2Activity sends only "1" to "4"; the other keys matched below come from
		// elsewhere.
		flagVideo = extras.getString("key");

		//We need to change the Orientation
		this.setRequestedOrientation(
		ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		
		//Display the Controller
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		
		//Specify the Resource 
		if(flagVideo.equals("1"))
		{	
			videoView.setVideoURI(Uri.parse("https://videos.example/film/phase_1.mp4"));
		}else if(flagVideo.equals("2"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/phase_2.mp4"));
		}else if(flagVideo.equals("3"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/phase_3.mp4"));
		}else if(flagVideo.equals("4"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/phase_4.mp4"));
		}else if(flagVideo.equals("novoFlexpen"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/Scene11a_1c.mp4"));
		}else if(flagVideo.equals("novoFlexpen2"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/Scene11a_2c.mp4"));
		}else if(flagVideo.equals("sanofi"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/Scene12a.mp4"));
		}else if(flagVideo.equals("guide"))
		{
			videoView.setVideoURI(Uri.parse("https://videos.example/film/DMCareUserGuide.mp4"));
		}
		

		
		videoView.start();
		videoView.setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				

				Reminder ongoingReminder = DatabaseHelper.getOnGoingReminder();
				if(ongoingReminder == null)
					return;
				// Matching is by exact string: a reminder whose rehabplan is "2" triggers the
				// dialog only after the video was opened with key "2".
				if(ongoingReminder.rehabplan.equals(flagVideo))
				{
					AlertDialog.Builder builder;  
					// The Material alert theme exists only from API 21, so older devices fall back
					// to the default dialog theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  
					{  
						builder = new AlertDialog.Builder(VideoLevel3Activity.this, android.R.style.Theme_Material_Dialog_Alert);  
					}  
					else   
					{  
						builder = new AlertDialog.Builder(VideoLevel3Activity.this);  
					}  
					
					builder.setTitle("復康訓練紀錄").setMessage("你是否已經跟隨影片內的指示完成訓練，如「是」，可按「儲存訓練紀錄」以新增紀錄於活動日誌內。")
					.setPositiveButton("儲存訓練紀錄", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DatabaseHelper.addTrainingRecordinDB(flagVideo);
							isAnsweredAddRecord=true;
							// As on the back-key path, this runs checkLastAlarm first, so the
							// closing congratulation is answered before the activity leaves.
							checkLastAlarm();
							onBackPressed();
						}     
					}) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling records nothing but still counts as an answer, so the
							// back press that follows can finish.
							isAnsweredAddRecord=true;
							checkLastAlarm();
							onBackPressed();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();  
					
					
				}
			}
		});

	}
	
	/**
	 * Entered from the back key and re-entered from the dialog handlers. The first pass
	 * (isAnsweredAddRecord false) either shows the record dialog, or marks it answered and
	 * recurses. The second pass finishes unless a closing dialog from checkLastAlarm is still
	 * waiting.
	 */
	@Override
	public void onBackPressed() {
		if(isAnsweredAddRecord == false)
		{
			Reminder ongoingReminder = DatabaseHelper.getOnGoingReminder();
			if(ongoingReminder == null)
			{
				// With no ongoing reminder there is nothing to record, so the flag is set and the
				// recursive call reaches the finishing branch.
				isAnsweredAddRecord=true;
				onBackPressed();
				return;
			}
			if(ongoingReminder.rehabplan.equals(flagVideo))
			{
				AlertDialog.Builder builder;  
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  
				{  
					builder = new AlertDialog.Builder(VideoLevel3Activity.this, android.R.style.Theme_Material_Dialog_Alert);  
				}  
				else   
				{  
					builder = new AlertDialog.Builder(VideoLevel3Activity.this);  
				}  
				
				builder.setTitle("復康訓練紀錄").setMessage("你是否已經跟隨影片內的指示完成訓練，如「是」，可按「儲存訓練紀錄」以新增紀錄於活動日誌內。")
				.setPositiveButton("儲存訓練紀錄", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DatabaseHelper.addTrainingRecordinDB(flagVideo);
						isAnsweredAddRecord=true;
						checkLastAlarm();
						onBackPressed();
					}     
				}) .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isAnsweredAddRecord=true;
						checkLastAlarm();
						onBackPressed();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();  
				
			}else{
				// When the plan differs no dialog is shown, and the recursive call finishes the
				// activity.
				isAnsweredAddRecord=true;
				onBackPressed();
			}
		}else
		{
			// Wait for the last-alarm dialog to be answered before leaving
			if(!(noMoreNotiForOngoingReminder && !isAnswerLastAlarm))
			{
				// Blocked only when checkLastAlarm found no alarm ahead (and so showed its dialog)
				// and that dialog is still unanswered; the dialog's button sets isAnswerLastAlarm
				// and calls back here.
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Sets noMoreNotiForOngoingReminder to true, then clears it if any alarm of an ongoing
	 * reminder, placed on that reminder's last repeat day, is still later than now. If the flag
	 * stays true, a closing dialog is shown and the back key is held until it is answered. Returns
	 * the flag.
	 */
	private boolean checkLastAlarm()
	{
		noMoreNotiForOngoingReminder = true;
		ArrayList<Reminder> rList = DatabaseHelper.loadReminders();
		Calendar now = Calendar.getInstance();
		for (int rCount = 0; rCount < rList.size(); rCount++){
			Reminder reminder = rList.get(rCount);
			if(reminder.expiry.equals("ongoing"))
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
				Calendar endDateCal = Calendar.getInstance();
				Date d = null;
				try{
					d = df.parse(reminder.enddate);
				}catch(ParseException e)
				{
					Log.d("rehabLog","parse date error");
				}
				endDateCal.setTime(d);
				
				// Each checked weekday maps to the latest day on or before the end date that falls
				// on it, (end weekday - that weekday + 7) % 7 days before the end date. For example,
				// with a Saturday end date and Mon and Wed checked the candidates are end-5 and end-3.
				int endDay = endDateCal.get(Calendar.DAY_OF_WEEK);
				// Another case: an end date on a Wednesday (4) with Friday (6) ticked gives (4 - 6
				// + 7) % 7 = 5, the Friday five days before. A ticked weekday equal to the end
				// weekday gives 0, which is the end date itself.
				ArrayList<Calendar> candidates = new ArrayList<Calendar>();
				if(reminder.isRepeatSun)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.SUNDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatMon)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.MONDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatTue)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.TUESDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatWed)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.WEDNESDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatThu)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.THURSDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatFri)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.FRIDAY + 7) % 7));
					candidates.add(calTmp);
				}
				if(reminder.isRepeatSat)
				{
					Calendar calTmp = Calendar.getInstance();
					calTmp.setTime(endDateCal.getTime());
					calTmp.add(Calendar.DAY_OF_MONTH, -((endDay - Calendar.SATURDAY + 7) % 7));
					candidates.add(calTmp);
				}
				
				// With no weekday ticked the plan sets no alarm, so none of it is still due.
				if (candidates.isEmpty()) continue;
				// Picks the latest candidate by copying each later time into the first entry, so
				// the first Calendar in the list ends up holding the maximum.
				Calendar lastReminderDay = candidates.get(0);
				for(Calendar candidate : candidates)
				{
					if(lastReminderDay.compareTo(candidate)<0)
						lastReminderDay.setTime(candidate.getTime());
				}
			
				String lastReminderDate = df.format(lastReminderDay.getTime());

			
				// Every alarm of the reminder is tested; one alarm still ahead is enough to clear
				// the flag.
				ArrayList<Alarm> aList = DatabaseHelper.loadAlarms(reminder.reminderID);

				for(int j=0;j<aList.size();j++){
					Alarm alarm = aList.get(j);

				
					SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TRADITIONAL_CHINESE);
					df2.setTimeZone(TimeZone.getTimeZone("Hongkong"));
					Calendar lastAlarmFullDate = Calendar.getInstance();
					lastAlarmFullDate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
					Date dd = null;
					try{
						SimpleDateFormat df3 = new SimpleDateFormat("HH:mm", Locale.TRADITIONAL_CHINESE);
						df3.setTimeZone(TimeZone.getTimeZone("Hongkong"));
						// Only the HH:mm of alarmDate is kept and joined to the last reminder
						// date; for example, an alarm at 09:30 becomes that date at 09:30 Hong
						// Kong time.
						dd = df2.parse(lastReminderDate+" "+df3.format(alarm.alarmDate.getTime()));
						lastAlarmFullDate.setTime(dd);
					}catch(ParseException e)
					{
						Log.d("rehabLog","parse date error");
					}
					SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE);
					Log.d("rehabLog","now:"+dft.format(now.getTime())+" last alarm:"+df2.format(lastAlarmFullDate.getTime()));
					if(now.compareTo(lastAlarmFullDate)<0)
					{
						Log.d("rehabLog","not last alarm, now is earlier than end date");
						noMoreNotiForOngoingReminder = false;
					}

				}
			}
		}
		
		
		// The flag is also still true when no reminder has expiry "ongoing", or when those that do
		// have no alarms, since nothing then clears it.
		if(noMoreNotiForOngoingReminder)
		{
			AlertDialog.Builder builder;  
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  
			{  
				builder = new AlertDialog.Builder(VideoLevel3Activity.this, android.R.style.Theme_Material_Dialog_Alert);  
			}  
			else   
			{  
				builder = new AlertDialog.Builder(VideoLevel3Activity.this);  
			}  
			
			builder.setTitle("復康訓練紀錄").setMessage("恭喜你，你已經完成本康復計劃所有已設定的訓練提示!")
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Marks the closing dialog as answered so the re-entered onBackPressed can
					// call the superclass.
					isAnswerLastAlarm =true;
					onBackPressed();
				}     
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		return noMoreNotiForOngoingReminder;
	}

}
