/*
 * Wraps JSONRPCClient. The constructor fixes the base URL and method. exec sets the function, adds
 * non-empty data as an "id" parameter, and returns the JSONArray from connect.
 */
package com.zentevik.nwlib;

import android.util.Log;

import com.zentevik.nwlib.rpc.JSONRPCClient;

import org.json.JSONArray;

public class nwrpc {
    private JSONRPCClient jsonRpc = new JSONRPCClient();
    private String method;
    private String rpcUrl;
    public nwrpc(String url,String method){
        jsonRpc.setBaseUrl(url);
        this.method = method;
        jsonRpc.setMethod(this.method);
    }

    public JSONArray exec(String func,String data){
        JSONArray jsonObj = null;
        jsonRpc.setFunc(func);
        if(!"".equals(data)){
            jsonRpc.addParam("id", data);
        }
        try {
            jsonObj = jsonRpc.connect();
        }catch (Exception e){
            Log.d("QXNW ERROR",e.toString());
        }
        return jsonObj;
    }
}
