/*
 * Holds shared constants for the JSON-RPC client: a log tag, a default API URL, a debug switch,
 * and HTTP connection and socket timeouts.
 */
package com.zentevik.nwlib.rpc;

public class Cons {
    public static final String TAG = "MYAPP";
    public static final String API_URL = "http://myjsonrpc.apiserver.com";
    public static final boolean ENABLE_DEBUG = true;
    public static final int HTTP_CONNECTION_TIMEOUT = 100000;
    public static final int HTTP_SOCKET_TIMEOUT = 100000;
}
