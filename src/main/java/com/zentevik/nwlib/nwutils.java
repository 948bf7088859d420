/*
 * Writes a debug log line under Cons.TAG, only while Cons.ENABLE_DEBUG is set.
 */
package com.zentevik.nwlib;

import android.util.Log;

import com.zentevik.nwlib.rpc.Cons;

public class nwutils {
    public static void log(String msg) {
        if (Cons.ENABLE_DEBUG) {
            Log.d(Cons.TAG, msg);
        }
    }
}
