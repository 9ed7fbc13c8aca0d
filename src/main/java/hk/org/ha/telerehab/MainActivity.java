/*
 * Runs the app's home screen. onCreate updates the security provider and sets up the
 * DatabaseHelper singleton, calling init before getInstance. It then starts a background fetch
 * that reads pass and hospital values from a portal XML reply into the database, wires the menu
 * buttons to their screens, and on API 33 and up may request the notification permission. When the
 * activity is opened from an alarm notification, a dialog offers to start training, to snooze for
 * 30 minutes or to cancel. The snooze choice rebuilds the alarm broadcast from the list carried in
 * the launch intent and reschedules it with AlarmManager.
 */
package hk.org.ha.telerehab;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends Activity {

	/**
	 * Used only to log the two-digit day of the month in Hong Kong time during onCreate.
	 */
	private SimpleDateFormat dateFormatter;
	public static float fontScale;
	public static String TAG = "DPCLog";
	/**
	 * Request code for the POST_NOTIFICATIONS request; onRequestPermissionsResult matches the
	 * result against it.
	 */
	final int PERMISSION_REQUEST_CODE = 112;
	DatabaseHelper myrecord_db;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			// Updates the security provider through Google Play Services if needed, so later HTTPS
			// connections such as the portal fetch use a current provider; both failures are only
			// logged and startup goes on.
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			Log.d("rehabLog", "Google Play Services error");
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.d("rehabLog", "Google Play Services bit available error");
		}
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		/*** SQLITE dbReminder Object ***/
		DatabaseHelper.init(this);
		myrecord_db = DatabaseHelper.getInstance();

		// Starts the portal fetch only when Connectivity reports a connection; the separate
		// isNetworkConnected check below only shows a toast.
		checkInternetConnection();
		
		if(isNetworkConnected() == false){
			Toast.makeText(getApplicationContext(), R.string.network_error_message_chi,
					Toast.LENGTH_LONG).show();
			Log.d("","No network ");
		}
		Log.d(TAG, "onCreate");

		//config [提出意見]按鍵
		configureButtonSurvey();
		//config [使用指南]按鍵
		configureButtonGuide();		
		//config main screen buttons
		configureButton();

		//log the current day of month in Hong Kong time
		Calendar mcurrentDate = Calendar.getInstance(); 
		mcurrentDate.setTimeZone(TimeZone.getTimeZone("Hongkong")); 
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		// Characters 8 and 9 of the yyyy-MM-dd text are the two-digit day.
		Log.d("TAG2:", dateFormatter.format(mcurrentDate.getTime()).substring(8,10));
		// S_V2 is API 32, so this runs on API 33 and up, where POST_NOTIFICATIONS is a runtime
		// permission.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
			if (shouldShowRequestPermissionRationale("112") == false){
				getNotificationPermission();
			}
		}
		// Any exception in the notification handling, for example from missing extras, is caught
		// and logged, so onCreate still completes.
		try {
			if (getCallingActivity() != null) {
				String packageName = getCallingActivity().getPackageName();
				Log.d("onCreate", "packageName:" + packageName);
			}else{
				Log.d("onCreate", "packageName is null");
			}
			// The alarm dialog is shown only when there is no calling activity or the caller is in
			// this app's own package.
			if (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getPackageName().equals("hk.org.ha.telerehab"))){  //not login screen or from the package is equal to own package
				//monitor the notification msg
				final Intent notificationIntent = getIntent();
				
				if ((notificationIntent != null) && (notificationIntent.getExtras() != null)) {
					int flags = notificationIntent.getFlags();
					// Skips the dialog when the activity is reopened from recent apps, since the
					// old alarm extras would still be on the intent.
					if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
						if (notificationIntent.getExtras().containsKey("alarmMsg")) {
							String msg1 = getIntent().getExtras().getString("alarmMsg");

							// planID must be decimal text, because the start button converts it
							// with Integer.valueOf into the RehabPlan extra for Video.
							final String planID = getIntent().getExtras().getString("planID");
							AlertDialog.Builder builder = new AlertDialog.Builder(this);//button[1,2,3]
							builder.setTitle("");
							builder.setMessage(msg1);

							builder.setPositiveButton("開始訓練", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Video receives the StartFromNotification marker together
									// with the plan number from the notification.
									Intent intent = new Intent(MainActivity.this, Video.class);
									Bundle b = new Bundle();
									b.putString("StartFromNotification", "StartFromNotification");
									intent.putExtras(b);
									intent.putExtra("RehabPlan", Integer.valueOf(planID));
									startActivity(intent);
								}
							});

							builder.setNeutralButton("30分鐘後再提", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// The list holds, in order, the alarm id, the message, the
									// calling time, the rehab plan number and the plan id; entries
									// 1 to 4 are read only for the log and are not changed.
									ArrayList<String> bundleValue = (ArrayList<String>) notificationIntent.getExtras().getSerializable("bundleValue");
									String uniqueID = null;
									int rehabPlan = 0;

									String planID = null;
									String msg = "";
									String callingTime = "";

									if (bundleValue != null) {
										//prefix "1" to derive the snoozed alarm id from a plan alarm's 9-digit id;
										//a snooze id (10 digits starting with "1") is kept as it is
										uniqueID = bundleValue.get(0);
										// For example, the plan alarm id 123456789 becomes
										// 1123456789, and 1123456789 stays as it is; both fit in
										// an int, whose maximum is 2147483647.
										if (uniqueID.length() != 10 || uniqueID.charAt(0) != '1')
											uniqueID = "1" + uniqueID;

										msg = bundleValue.get(1);
										callingTime = bundleValue.get(2);
										rehabPlan = Integer.valueOf(bundleValue.get(3)).intValue();
										planID = bundleValue.get(4);
									}



									// The snoozed id replaces entry 0 in the same list that is
									// sent to the receiver, so a further snooze keeps that id.
									bundleValue.set(0, uniqueID);
									Context ctx = getApplicationContext();
									AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
									// From here on this new intent shadows the launch intent of
									// the same name; it targets the alarm receiver and carries the
									// updated list.
									Intent notificationIntent = new Intent(ctx, AndroidAlarmReceiver.class);
									notificationIntent.setAction(AndroidAlarmReceiver.ACTION_RECEIVE_ALARM);
									notificationIntent.putStringArrayListExtra("bundleValue", bundleValue);
									PendingIntent broadcast;
									// On API 31 and up a PendingIntent must declare its
									// mutability, hence FLAG_IMMUTABLE.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
										// The id becomes the request code through parseInt, so it
										// must stay a decimal int: a 9-digit plan alarm id snoozes
										// as a 10-digit id, and snoozing that again keeps it.
										broadcast = PendingIntent.getBroadcast(ctx, Integer.parseInt(uniqueID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
									}else{
										// FLAG_UPDATE_CURRENT lets a pending broadcast with the
										// same request code keep its slot and take the new extras,
										// so snoozing the same alarm again replaces the earlier
										// snooze.
										broadcast = PendingIntent.getBroadcast(ctx, Integer.parseInt(uniqueID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									}
									// Next alarm 30 minutes
									Calendar c = Calendar.getInstance();
									c.setTimeZone(TimeZone.getTimeZone("Hongkong")); 
									// The time zone affects only the logged text; getTimeInMillis
									// is the same instant, 30 minutes from now.
									c.add(Calendar.MINUTE, 30);
									
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (Z)", Locale.TRADITIONAL_CHINESE);
									sdf.setTimeZone(TimeZone.getTimeZone("Hongkong")); 
									
									Calendar cNow = Calendar.getInstance();
									cNow.setTimeZone(TimeZone.getTimeZone("Hongkong")); 
									
									Log.d("rehabLog", "set snooze alarm Nowdate: " + sdf.format(cNow.getTime()) +" alarmDate: " + sdf.format(c.getTime()) + " uniqueID: " + uniqueID + " msg: " + msg);
									// RTC_WAKEUP wakes the device at that wall-clock time so the
									// receiver can post the reminder again.
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), broadcast);	
									
									
								}
							});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only closes the dialog and schedules nothing.
									return;
								}
							});


							AlertDialog alert = builder.show();


						} // if (notificationIntent.getExtras().containsKey("alarmMsg"))

					} // if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)

				} // if (notificationIntent != null)

			}//if (getCallingActivity() == null || (getCallingActivity() != null && getCallingActivity().getPackageName().equals("hk.org.ha.telerehab"))){  //not login screen or from the package is equal to own package		
			Log.d("onCreate", "show notification msg success");
		} catch (Exception e) {
			Log.d("onCreate", "show notification msg failed");
		}
	}
	/**
	 * Each image button starts one screen. Video is started with a dummy extra, and Care with key
	 * set to care.
	 */
	private void configureButton() {
		ImageButton imageJournalButton = (ImageButton)findViewById(R.id.imageButtonJournal);
		imageJournalButton.setContentDescription("運動日誌");
		imageJournalButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, GridViewActivity.class);
				MainActivity.this.startActivity(myIntent);
			}
		});
		ImageButton imageClockButton = (ImageButton)findViewById(R.id.imageButtonClock);
		imageClockButton.setContentDescription("提示功能");
		imageClockButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, ReminderListActivity.class);
				MainActivity.this.startActivity(myIntent);
			}
		});	
		ImageButton imageKnowButton = (ImageButton)findViewById(R.id.imageButtonKnow);
		imageKnowButton.setContentDescription("認識髖關節骨折");
		imageKnowButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, GenericLevel2Activity.class);
				MainActivity.this.startActivity(myIntent);
			}
		});			
		ImageButton imageVideoButton = (ImageButton)findViewById(R.id.imageButtonVideo);
		imageVideoButton.setContentDescription("復康運動");
		imageVideoButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, Video.class);
				Bundle b = new Bundle();
				b.putString("dummy", "dummy");
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
			}
		});
		ImageButton imageCareButton = (ImageButton)findViewById(R.id.imageButtonCare);
		imageCareButton.setContentDescription("照顧技巧");
		imageCareButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, Care.class);
				Bundle b = new Bundle();
				b.putString("key", "care");
				myIntent.putExtras(b);
				MainActivity.this.startActivity(myIntent);
			}
		});

		ImageButton imagePeopleButton = (ImageButton)findViewById(R.id.imageButtonPeople);
		imagePeopleButton.setContentDescription("同行者");
		imagePeopleButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, People.class);
				MainActivity.this.startActivity(myIntent);

			}
		});
		
		ImageButton imageInterviewButton = (ImageButton)findViewById(R.id.imageButtonInterview);
		imageInterviewButton.setContentDescription("e家見");
		imageInterviewButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, Interview.class);
				MainActivity.this.startActivity(myIntent);

			}
		});		

		Button appstatementButton = (Button)findViewById(R.id.btnstatement);
		appstatementButton.setContentDescription("本應用程式的聲明");
		appstatementButton.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, appstatement.class);
				MainActivity.this.startActivity(myIntent);

			}
		});
	}	

	/**
	 * Treats any active network as connected; a null NetworkInfo means there is no active network.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}	

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * Opens the comment web page in a browser through ACTION_VIEW.
	 */
	private void configureButtonSurvey() {
		Button survey = (Button)findViewById(R.id.btnsurvey);
		survey.setContentDescription("提出意見");
		survey.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("https://rehab-portal.example/telerehab_comment.html"));

				MainActivity.this.startActivity(myIntent);
			}
		});
	}	

	/**
	 * Opens the usage guide web page in a browser through ACTION_VIEW.
	 */
	private void configureButtonGuide() {
		Button guide = (Button)findViewById(R.id.btnguide);
		guide.setContentDescription("使用指南");
		guide.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("https://rehab-portal.example/telerehab_usage.html"));
				MainActivity.this.startActivity(myIntent);
			}
		});
	}	

	private void dialogOpinion(){
		AlertDialog.Builder builderOpinion = new AlertDialog.Builder(this);
		builderOpinion.setTitle("提出意見");
		builderOpinion.setMessage("你的意見及建議將有助「髖健通」提供更切合你需要的資訊和服務,請按'是'完成問卷調查, 謝謝。");

		// Yes opens the survey page; No and Already filled only show a toast and close the dialog.
		builderOpinion.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("https://rehab-portal.example/publicsurvey/survey.asp"));
				MainActivity.this.startActivity(myIntent);
			}
		});

		builderOpinion.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Toast.makeText(MainActivity.this, "希望閣下能完成問卷調查, 令「髖健通」能提供更切合你需要的資訊和服務.",
						Toast.LENGTH_LONG).show();
				dialog.cancel();
			}
		});

		builderOpinion.setNeutralButton("已填寫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(MainActivity.this, "謝謝你的寶貴意見!",
						Toast.LENGTH_LONG).show();
				dialog.cancel();
			}
		});		

		AlertDialog alert = builderOpinion.create();
		alert.show();          
	}	
	
	 /**
	  * Requests POST_NOTIFICATIONS only on API 33 and up, and ignores any exception thrown by the
	  * request.
	  */
	 public  void getNotificationPermission() {

	        try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
				}
			} catch (Exception exception) {
	        }

	    }
	    @Override
	    public void onRequestPermissionsResult(int requestCode,
	            String[] permissions,
	            int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        if (requestCode == PERMISSION_REQUEST_CODE) {
	            // grantResults can be empty when the request is interrupted, so the length is
	            // checked before reading the first entry.
	            if (grantResults.length >0 && grantResults[0] ==
	                    PackageManager.PERMISSION_GRANTED) {
	               
	            } else {
	                //If the user has not granted permission successfully.
	                

	            }
	        }
	    }
		/**
		 * Runs on a background thread. It opens params[0], and only on HTTP 200 parses the reply
		 * as XML and stores its hospital and pass values through DatabaseHelper.editPassInDB. It
		 * always returns null.
		 */
		private class MyAsyncTask extends AsyncTask <String, String, String> {
				@Override
				protected String doInBackground(String... params) {
					URL url;
				    HttpURLConnection urlConnection = null;
					try{
						url = new URL(params[0]); 
					    urlConnection = (HttpURLConnection) url.openConnection();
					    int responseCode = urlConnection.getResponseCode();
					    if(responseCode == HttpURLConnection.HTTP_OK){
					    	
							InputStream stream = null;
					    	try{
							    stream = urlConnection.getInputStream();
							    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							    try{
							    	// With this feature set, any document that declares a DOCTYPE
							    	// is rejected. If the parser does not support the feature, the
							    	// error is logged and parsing goes on without it.
							    	final String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
							    	dbf.setFeature(FEATURE, true);}
						    	catch (ParserConfigurationException e) {
										Log.d("rehabLog", "set dbf feature error");
									}
							    DocumentBuilder docBuilder = dbf.newDocumentBuilder();
								
							    Document doc = docBuilder.parse(stream);
							    
							    Element element = doc.getDocumentElement();
							    
							    NodeList rows = element.getElementsByTagName("row");
							    String udt = "";
							    String pass = "";
								String hospital = "";
							    // When the reply has no row elements, editPassInDB still runs,
							    // with hospital and pass as empty strings.
							    if (rows != null && rows.getLength() > 0){
							    	for (int row = 0; row < rows.getLength(); row++){
							    		// getTextValue searches the whole root element, so every
							    		// pass of the loop reads the first pass, hospital and udt
							    		// elements in the document.
							    		pass = getTextValue(element, "pass");
							    		hospital = getTextValue(element, "hospital");
							    		udt = getTextValue(element, "udt");
							    	}
							    }
								DatabaseHelper.editPassInDB(hospital, pass);
					    	}catch (MalformedURLException e){
							    Log.d("RehabLog","MalformedURLException", e);
					    	}catch (IOException e){
							    Log.d("RehabLog","IOException", e);
					    	}catch (ParserConfigurationException e){
							    Log.d("RehabLog","Parser Configuration Exception", e);
					    	}catch (SAXException e){
							    Log.d("RehabLog","SAX Exception", e);
					    	}finally{
					    		if (stream != null){
					    			
								    // An IOException from close reaches the outer catch, and the
								    // outer finally still disconnects.
								    stream.close();
					    		}
					    	}
						} 
					}catch (MalformedURLException e){
					    Log.d("RehabLog","MalformedURLException", e);
					}catch (IOException e){
					    Log.d("RehabLog","IOException", e);
					}finally{
					    if (urlConnection != null){
					        urlConnection.disconnect();
					    }
					}
					return null;
				}
				/**
				 * Returns the value of the first child node of the first element named tag, or N/A
				 * when that element has no children.
				 */
				private String getTextValue(Element element, String tag){
					
					NodeList children = element.getElementsByTagName(tag).item(0).getChildNodes();
					NodeList nl = element.getElementsByTagName(tag);
					String textVal = "N/A";
					if (children != null && children.getLength() > 0){
						Element ele = (Element) nl.item(0);
						textVal = ele.getFirstChild().getNodeValue();
					}
					return textVal;
				}	
				@Override
				protected void onPostExecute(String result) {				  
				}
			} 	

	/**
	 * execute returns at once; the fetch and the database write happen on the AsyncTask background
	 * thread.
	 */
	private void checkInternetConnection() {
		if (Connectivity.isConnected(this)) {
			Log.d("RehabLog", "connected to WIFI");
			MyAsyncTask myAsyncTask = new MyAsyncTask();
			// The portal address can be pointed elsewhere with the system property portal.url.
			myAsyncTask.execute(System.getProperty("portal.url", "https://rehab-portal.example/searchHip.asp"));
		}

	}

}
