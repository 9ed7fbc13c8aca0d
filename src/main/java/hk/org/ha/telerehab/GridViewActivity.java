/*
 * Shows a month calendar grid with month navigation and, for the current month only, a message
 * about last week's completion rate. selectedDate is the shared state. The next and previous
 * buttons shift it by one month and call updateCalendar. That rebuilds the header, the list of
 * cell dates and a new ImageAdapter, then reads the rate again from DatabaseHelper.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GridViewActivity extends Activity{
	GridView gridView;
	Calendar selectedDate;
	Button btnNextMonth, btnPrevMonth;
	TextView txtCalendarMonth;
	TextView txtCompleteness;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		gridView = (GridView) findViewById(R.id.gridView1);
		btnNextMonth = (Button) findViewById(R.id.btnnextmonth);
		btnPrevMonth = (Button) findViewById(R.id.btnprevmonth);
		txtCalendarMonth = (TextView) findViewById(R.id.txtcalendarmonth);
		txtCompleteness = (TextView) findViewById(R.id.txt_completeness);
		
		selectedDate=Calendar.getInstance();
		// The date work here uses the "Hongkong" zone, the same zone ImageAdapter uses for its
		// cell and today comparisons.
		selectedDate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		assignClickHandlers();
		// Handlers are set up first, but only this call fills the grid, so the month appears at
		// once without a click.
		updateCalendar();
	}
	
	private void assignClickHandlers()
	{
		btnNextMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// add carries over into the year, so December plus one month becomes January of
				// the next year.
				selectedDate.add(Calendar.MONTH, 1);
				updateCalendar();
			}
		});
	
		btnPrevMonth.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				selectedDate.add(Calendar.MONTH, -1);
				updateCalendar();
			}
		});
	}
	
	void updateCalendar()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		txtCalendarMonth.setText(sdf.format(selectedDate.getTime()));
		ArrayList<Date> cells = new ArrayList<Date>();
		// Works on a clone, so moving back to the grid's start date leaves selectedDate unchanged.
		Calendar calendar = (Calendar) selectedDate.clone();
		
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the first 7 cells hold the week day titles
		int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) + 6 ;			
		calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

		// Kept as a float so the division below is not truncated. For that Wednesday start and a
		// 31-day month, (10 + 31) / 7 = 5.86, rounded up to 6 rows, which gives 42 cells.
		float number_of_day = (float)(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		double cells_row = Math.ceil((monthBeginningCell+number_of_day)/7);
		int number_of_cell = (int) cells_row * 7;
		//date with real value
		Calendar dummyCal = (Calendar) calendar.clone();

		while (cells.size() < number_of_cell)
		{
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, so each stored date
			// is midnight in Hong Kong and lines up with today's date in the adapter. On a parse
			// failure the cell keeps its time of day.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TRADITIONAL_CHINESE);

			df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			Date tmp = dummyCal.getTime();
			String todate = df.format(tmp);
			try {
				dummyCal.setTime(df.parse(todate));
			} catch (ParseException e) {
				Log.d("rehabLog", "update calender error");
			}

			cells.add(dummyCal.getTime());
			dummyCal.add(Calendar.DATE, 1);
		}
		// The adapter gets this same selectedDate object and reads its month to decide which cells
		// belong to the shown month.
		gridView.setAdapter(new ImageAdapter(this, cells, selectedDate));
		
		int completeness = DatabaseHelper.checkComplianceRate();
		
		// A negative rate, or any month other than the current one, clears the message. Otherwise
		// the bands are 0-29, 30-49, 50-69, 70-99 and 100 or more; for example, 65 picks the third
		// message.
		if(completeness>=0 && isSelectedCurrentMonth())
		{
			if(completeness>=0 && completeness<30)
			{
				txtCompleteness.setText("你上週能完成 " + completeness + "% ，為著健康，加油吧!");
			}
			else if (completeness>=30 && completeness<50)
			{
				txtCompleteness.setText("你上週已經能達成 " + completeness + "% 完成度，加油! 好好休息後再努力吧。");
			}
			else if (completeness>=50 && completeness<70)
			{
				txtCompleteness.setText("你上週已經超越一半，達至 " + completeness + "% 完成率。本星期可以再進一步，讓身體康復得更好!");
			}
			else if (completeness>=70 && completeness<100)
			{
				txtCompleteness.setText("你上週已經達成 " + completeness + "% 進度，能做到這樣已十分厲害了。下星期繼續努力完成所有訓練吧。");
			}
			else if (completeness>=100)
			{
				txtCompleteness.setText("真厲害，你上週取得 100% 完成度。 繼續持之以恆，身體一定很快康復啊!");
			}
		}
		else
		{
			txtCompleteness.setText("");
		}
		
	}
	
	// to indicate if the displaying month is current month.
	private Boolean isSelectedCurrentMonth()
	{
		// Matches only when both the year and the month equal today's in Hong Kong, so the same
		// month in another year returns false.
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		
		if(now.get(Calendar.YEAR)==selectedDate.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH)==selectedDate.get(Calendar.MONTH) )
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
}
