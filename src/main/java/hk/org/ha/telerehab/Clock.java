/*
 * Activity subclass with no members, so it keeps all of Activity's default behaviour.
 */
package hk.org.ha.telerehab;

import android.app.Activity;

public class Clock extends Activity {
}
