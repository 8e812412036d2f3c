package stats;

import android.util.Log;

/**
 * Stand-in for the analytics service: logs each event with its pairs instead of sending it.
 */
public class StatLogger {
	
	public static void logEvent(String event, String[] keys, String[] values) {
		StringBuilder text = new StringBuilder(event);
		for ( int i = 0; i < keys.length; i++ ) {
			text.append(' ').append(keys[i]).append('=').append(values[i]);
		}
		Log.d( "StatLogger", text.toString() );
	}
}
