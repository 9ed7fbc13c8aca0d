/*
 * Plain field holder for one rehab value entry; it has no methods.
 */
package hk.org.ha.telerehab;

public class RehabValue {
	int id;
	String inputdate;
	String inputtime;
	String remark;
	String status;
	String upd;
	int reminderID;
}
