package hk.org.ha.telerehab;

/**
 * Mutable record for one rehab plan reminder; its defaults mark a new plan with id -999, status
 * Active, expiry "not start" and every weekday set to repeat.
 */
public class Reminder {
	int reminderID = -999;
	String rehabplan = "";
	String startdate = "";
	String enddate = "";
	String freq = "";
	String remark = "";
	String status = "Active";
	String expiry = "not start";
	Boolean isRepeatMon=true, isRepeatTue=true, isRepeatWed=true, isRepeatThu=true, isRepeatFri=true, isRepeatSat=true, isRepeatSun=true;

	public void setFreq(String freq) {
		this.freq = freq;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getFreq() {
		return freq;
	}
	public String getRemark() {
		// Null is replaced in the field itself, so later reads also see an empty string.
		if (remark==null) remark = "";
		return remark;
	}
}
