/*
 * Logs the given value at info level and returns it unchanged.
 */
package com.norrotra.plugins.ticketmaster.presence;

import android.util.Log;

public class HTTMPresence {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
