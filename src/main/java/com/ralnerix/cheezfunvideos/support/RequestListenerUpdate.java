package com.ralnerix.cheezfunvideos.support;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the body of a RequestHandlerUpdate request as a JSON object.
 */
public interface RequestListenerUpdate {
    void onSuccess(int statusCode, Header[] headers, JSONObject response);
}
