package com.ralnerix.cheezfunvideos.support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * GETs a URL and hands the body, as a JSON object, to the listener on the calling (main) thread.
 * A failed request or a body that is no JSON object is only logged, by loopj's handler.
 */
public class RequestHandlerUpdate {
    private static RequestHandlerUpdate instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static RequestHandlerUpdate getInstance() {
        if (instance == null) {
            instance = new RequestHandlerUpdate();
        }
        return instance;
    }

    public void makeRequest(String url, final RequestListenerUpdate listener) {
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }
        });
    }
}
