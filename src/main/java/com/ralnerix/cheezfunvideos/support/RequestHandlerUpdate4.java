/*
 * Wraps one shared loopj AsyncHttpClient: makeRequest starts a GET and returns at once, and the
 * handler later passes the text body to the listener. A failure only reaches the log through
 * Helper, so the listener is never called and the caller simply sees no answer.
 */
package com.ralnerix.cheezfunvideos.support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * GETs a URL and hands the body, as text, to the listener on the calling (main) thread. A failed
 * request is only logged.
 */
public class RequestHandlerUpdate4 {
    private static RequestHandlerUpdate4 instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Created on the first call and returned on every later one, so all requests share one client.
     */
    public static RequestHandlerUpdate4 getInstance() {
        if (instance == null) {
            instance = new RequestHandlerUpdate4();
        }
        return instance;
    }

    public void makeRequest(final String url, final RequestListener4 listener) {
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // url is final so this callback can still name it in the log message.
                Helper.getInstance().customeLog("RequestHandlerUpdate4", url + " failed: " + throwable);
            }
        });
    }
}
