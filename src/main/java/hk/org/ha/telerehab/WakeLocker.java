/*
 * Keeps at most one static wake lock, which turns the screen on and holds it until release.
 */
package hk.org.ha.telerehab;

import android.content.Context;
import android.os.PowerManager;

/**
 * This class takes the Wake Lock and releases it.
 *
 */
public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;
 
    /**
     * Acquiring the WakeLock
     *
     */
    public static void acquire(Context context) {
        // A lock left from an earlier acquire is released first, so locks do not pile up.
        if (wakeLock != null) wakeLock.release();
 
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "dm");
        wakeLock.acquire();
    }
 
    /**
     * Releasing WakeLock
     *
     */
    public static void release() {
        // The null assignment runs even when no lock was held, so a later acquire always starts
        // fresh.
        if (wakeLock != null) wakeLock.release(); wakeLock = null;
    }
}
