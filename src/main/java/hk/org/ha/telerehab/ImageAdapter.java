/*
 * Supplies the calendar grid's views from a list of cell dates. Positions 0 to 6 become weekday
 * titles, Sunday to Saturday. Every later position becomes a date cell that is hidden outside the
 * selected month and highlighted when it is today. A cell covered by a reminder can also carry up
 * to two icons: crosses for sessions scheduled on past days and ticks for rehab values saved up to
 * today. Ticks are drawn over the crosses. Each cell reads reminders and rehab values from
 * DatabaseHelper as it is built.
 */
package hk.org.ha.telerehab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ImageAdapter extends BaseAdapter
{
    private Context context;
    ArrayList<Date> cells;
    Calendar selectedDate;
    /**
     * Keeps the caller's list and Calendar; getView reads cells by position and compares each
     * date's month with selectedDate.
     */
    public ImageAdapter(Context c, ArrayList<Date> cells, Calendar selectedDate)
    {
        this.context = c;
        this.cells = cells;
        this.selectedDate =selectedDate;
    }

    public int getCount()
    {
         return cells.size();
    }

    /**
     * Returns no item, and getItemId returns 0 for every position; getView builds each view
     * straight from cells instead.
     */
    public Object getItem(int position)
    {
         return null;
    }

    public long getItemId(int position)
    {
         return 0;
    }

    @SuppressLint("InflateParams")
	
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A new view is inflated for every position and convertView is not reused, so each call
    	// builds the cell and queries the database afresh.
    	LayoutInflater l = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	View dateLayout = l.inflate(R.layout.calendar_date,null);
        //static set gridview top header
        
        View gridCellView = new View(context);
        
        //0-6: week day titles
        if(position<7){
        	// Positions below 7 form the title row; the dates held in cells for these positions
        	// are never shown.
        	gridCellView = l.inflate(R.layout.calendar_week_title, null);
        	
        	TextView txtDate = (TextView) gridCellView
                    .findViewById(R.id.txt_week_day_title);

        	// The position equals Calendar.DAY_OF_WEEK minus one, so the titles follow the same
        	// column order that GridViewActivity uses to place dates.
        	if(position == 0)
        	{
        		txtDate.setText("日");
        	}
        	else if (position == 1)
        	{
        		txtDate.setText("一");
        	}
        	else if (position == 2)
        	{
        		txtDate.setText("二");
        	}
        	else if (position == 3)
        	{
        		txtDate.setText("三");
        	}
        	else if (position == 4)
        	{
        		txtDate.setText("四");
        	}
        	else if (position == 5)
        	{
        		txtDate.setText("五");
        	}
        	else if (position ==6)
        	{
        		txtDate.setText("六");
        	} 	
        	
        }
        else
        {
			gridCellView =l.inflate(R.layout.calendar_date,null);
		    TextView txtDate = (TextView) gridCellView
		            .findViewById(R.id.txt_cell_date);

		    LinearLayout img_layoutholder = (LinearLayout) gridCellView
		            .findViewById(R.id.ll_date_image);

            Calendar cal = Calendar.getInstance();
		    cal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		    // The activity has already set cells to midnight in Hong Kong, so the comparisons with
		    // today below work on whole days.
		    cal.setTime(cells.get(position));

		    LinearLayout cell_layout = (LinearLayout) gridCellView
		            .findViewById(R.id.cell_layout);
		    ImageView img_cross1 = (ImageView) gridCellView
                   .findViewById(R.id.img_cross1);
		    ImageView img_cross2 = (ImageView) gridCellView
                   .findViewById(R.id.img_cross2);

		    //get the day of the month
	        int day = cal.get( Calendar.DAY_OF_MONTH );

	        Log.d("RehabLog", "day:"+day);

	        // Only MONTH is compared; cells from the neighbouring months keep their space but are
	        // made invisible.
	        if(selectedDate.get( Calendar.MONTH )==cal.get( Calendar.MONTH ))
	        {
	        	cell_layout.setVisibility(View.VISIBLE);
	        	txtDate.setText(String.valueOf(day));
	        }
	        else
	        {
	        	cell_layout.setVisibility(View.INVISIBLE);
	        }
	        
        
            //highlight today
            // Parse today to yyyy-MM-dd
            Date date = new Date();

            // Today is cut to midnight the same way as the cell dates, so todaycal equals cal
            // exactly on today's cell.
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TRADITIONAL_CHINESE);
            df2.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            String todate =df2.format(date);
            try {
                date = df2.parse(todate);

                Log.d("RehabLog", "parse today todate:"+todate+" day:"+day);
            } catch (ParseException e) {
                Log.d("rehabLog", "set date error");
            }
            Calendar todaycal = Calendar.getInstance();

            todaycal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            todaycal.setTime(date);

            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TRADITIONAL_CHINESE);
            df1.setTimeZone(TimeZone.getTimeZone("Hongkong"));
            String cal_todate = df1.format(cal.getTime());

            // Comparing the two yyyy-MM-dd strings marks today whatever the time of day.
            if(cal_todate.equals(todate))
            {
                // Set calendar bg color.

                txtDate.setBackgroundResource(R.color.colorMeasureTitle);

                img_layoutholder.setBackgroundResource(R.color.colorMeasureTitle);
            }
        
	        //get the reminder covering the given date
	        //dayOfWeek is 1(Sunday)..7
            Reminder remind = getReminderByDate(cells.get(position));
			// A cell with no reminder covering its date gets no icons.
			if (remind!=null)
			{
				Log.d("RehabLog", "reminder is null in day:"+day);
				String tick_des = "";
				String cross_des = "";
				int img_cross = R.drawable.cross_begin;
				int img_tick = R.drawable.tick_begin;
				// rehabplan "1" to "4" picks the icon set and the content descriptions; any other
				// value keeps the begin icons with empty descriptions.
				if(remind.rehabplan.equals("1"))
				{
					cross_des = "未完成初階";
					tick_des = "完成初階";
				}
				else if(remind.rehabplan.equals("2"))
				{
					img_cross = R.drawable.cross_inter;
					img_tick = R.drawable.tick_inter;
					cross_des = "未完成中階";
					tick_des = "完成中階";
				} 
				else if(remind.rehabplan.equals("3"))
				{
					img_cross = R.drawable.cross_high;
					img_tick = R.drawable.tick_high;
					cross_des = "未完成高階";
					tick_des = "完成高階";
				} 
				else if(remind.rehabplan.equals("4"))
				{
					img_cross = R.drawable.cross_adv;
					img_tick = R.drawable.tick_adv;
					cross_des = "未完成進階";
					tick_des = "完成進階";
				} 
				
				// The number of sessions scheduled on this weekday: 0, 1 or 2.
				int cross_count = assignCross(cal, remind);
				
				//if cal.date<today, present cross
				Log.d("RehabLog", "todayCal:"+todate);
				Log.d("RehabLog", "cal:"+cal_todate);
				// Crosses go only on days strictly before today, so today and future days never
				// show missed sessions.
				if(cal.compareTo(todaycal)<0)
				{
					
					Log.d("RehabLog", "assin cross todate:"+todate+" day:"+day);
						if(cross_count==2)
						{
							img_cross1.setImageResource(img_cross);
							img_cross2.setImageResource(img_cross);
							img_cross1.setVisibility(View.VISIBLE);
							img_cross2.setVisibility(View.VISIBLE);
							
							img_cross1.setContentDescription(cross_des);
							img_cross2.setContentDescription(cross_des);
						}
						else if(cross_count==1)
						{
							img_cross1.setImageResource(img_cross);
							img_cross1.setVisibility(View.VISIBLE);
							
							img_cross1.setContentDescription(cross_des);
						}
					
				}
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TRADITIONAL_CHINESE);
	            df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
				String date_str = df.format(cal.getTime());
				// Each saved rehab value for the date counts as one completed session.
				ArrayList<RehabValue> results = DatabaseHelper.loadRehabValues(date_str);
				
				//if cal.date<=today, present tick
				if(cal.compareTo(todaycal)<=0)
				{
					//has values, ticks replace the crosses
					if(results.size()==2)
					{
						// Ticks overwrite the same two image slots. A day scheduled twice with one
						// saved value shows a tick in the first slot and a cross in the second. A
						// count other than 1 or 2 leaves the slots as set above.
						img_cross1.setImageResource(img_tick);
						img_cross2.setImageResource(img_tick);
						
						img_cross1.setVisibility(View.VISIBLE);
						img_cross2.setVisibility(View.VISIBLE);
						
						img_cross1.setContentDescription(tick_des);
						img_cross2.setContentDescription(tick_des);
					}
					else if(results.size()==1)
					{
						img_cross1.setImageResource(img_tick);
						img_cross1.setVisibility(View.VISIBLE);
						
						img_cross1.setContentDescription(tick_des);
					}
				}
				
				Log.d("Calendar",date_str+" cross:"+cross_count+" tick:"+results.size());
			}
	        
        }
        return gridCellView;
    }

    @SuppressLint("SimpleDateFormat")
    private Reminder getReminderByDate(Date date)
	{
		// Loads every reminder on each call, and getView makes this call once per date cell.
		ArrayList<Reminder> reminders = DatabaseHelper.loadReminders();
		int item_len = reminders.size();
		Reminder result = null;
		
		Date date_tmp =date;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TRADITIONAL_CHINESE);
		df.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		// Formatting and parsing back cuts the date to midnight, so it compares evenly with the
		// parsed start and end dates.
		String parse_date = df.format(date_tmp);

		try {
			date_tmp = df.parse(parse_date);
		} catch (ParseException e) {

			Log.d("rehabLog", "get reminder error");
		}

		// The loop never breaks, so when ranges overlap the last matching reminder in the list
		// wins; if none covers the date, null is returned.
		for(int i=0;i<item_len;i++)
		{ 
			Reminder remind = reminders.get(i);
			Date startdate = new Date();
			Date enddate = new Date();
			try {
				// On a parse failure the bound stays at the moment its Date was created.
				startdate = df.parse(remind.startdate);
				enddate = df.parse(remind.enddate);
			} catch (ParseException e) {
				Log.d("rehabLog", "get reminder error");
			}

			Calendar cstartdate = Calendar.getInstance();
			cstartdate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			Calendar cenddate = Calendar.getInstance();
			cenddate.setTimeZone(TimeZone.getTimeZone("Hongkong"));
			Calendar cdate = Calendar.getInstance();
			cdate.setTimeZone(TimeZone.getTimeZone("Hongkong"));

			cstartdate.setTime(startdate);
			cenddate.setTime(enddate);
			cdate.setTime(date_tmp);

			// Both the start date and the end date count as covered.
			if(cdate.compareTo(cstartdate)>=0 && cdate.compareTo(cenddate)<=0)
			{
				result = remind;
			}
			
		}
		return result;
	}
    /**
     * Returns the number of sessions the reminder schedules on cal's weekday. It returns 0 when
     * the reminder is null, when that day is not scheduled, or when freq is neither "once a day"
     * nor "twice a day".
     */
    private int assignCross(final Calendar cal, Reminder remind)
    {
    	if(remind==null)
    	{
    		return 0;
    	}
    	// Sets the zone on the caller's Calendar itself, not on a copy; getView already uses this
    	// zone, so the weekday it sees stays the same.
    	cal.setTimeZone(TimeZone.getTimeZone("Hongkong"));
    	int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
    	int result = 0;
    	boolean isSet = false;
    	
    	// Only the flag for cal's own weekday can set isSet. For example, isRepeatMon on a Monday
    	// with freq "twice a day" returns 2.
    	if(remind.isRepeatSun)
    	{
    		if(dayofweek==Calendar.SUNDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatMon)
    	{
    		if(dayofweek==Calendar.MONDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatTue)
    	{
    		if(dayofweek==Calendar.TUESDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatWed)
    	{
    		if(dayofweek==Calendar.WEDNESDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatThu)
    	{
    		if(dayofweek==Calendar.THURSDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatFri)
    	{
    		if(dayofweek==Calendar.FRIDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(remind.isRepeatSat)
    	{
    		if(dayofweek==Calendar.SATURDAY)
    		{
    			isSet = true;
    		}
    	}
    	if(isSet)
    	{
    		if(remind.freq.equals("once a day"))
    		{
    			 return 1;
    		}
    		else if(remind.freq.equals("twice a day"))
    		{
    			return 2;
    		}
    	}
    	
    	return result;
    	
    }

}
