/*
 * Builds a JSON-RPC 2.0 request from fields set beforehand, posts it to baseUrl and hands back the
 * reply's result array. Callers set the URL, method, func and parameters first, then call connect.
 * Parameters accumulate across calls because the map is only ever added to.
 */
package com.zentevik.nwlib.rpc;

import com.zentevik.nwlib.nwutils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Sends one JSON-RPC 2.0 request a call, named "method.func", and returns the reply's result.
 */
public class JSONRPCClient {
    private String baseUrl;
    private String method;
    private String func;
    /**
     * All values are strings, and a repeated name overwrites its earlier value.
     */
    private final Map<String, String> params = new HashMap<>();

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Throws on a network failure, a non-200 answer or a reply that carries an error.
     */
    public JSONArray connect() throws Exception {
        JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        // For example, method "master" with func "checkNotificationsMobile" gives
        // "master.checkNotificationsMobile".
        request.put("method", method + "." + func);
        request.put("params", new JSONObject(params));
        // The id is fixed at 1; each connection carries one request, so replies need no matching.
        request.put("id", 1);
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
        try {
            conn.setConnectTimeout(Cons.HTTP_CONNECTION_TIMEOUT);
            conn.setReadTimeout(Cons.HTTP_SOCKET_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            nwutils.log("reply " + body);
            JSONObject reply = new JSONObject(body);
            // isNull is true both for a missing key and for a JSON null, so only a real error
            // value throws.
            if (!reply.isNull("error")) {
                throw new IOException("JSON-RPC error " + reply.get("error"));
            }
            // Throws JSONException when result is absent or is not an array.
            return reply.getJSONArray("result");
        } finally {
            // Runs on success and after every throw, releasing the connection either way.
            conn.disconnect();
        }
    }
}
