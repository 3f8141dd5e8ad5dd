package com.ralnerix.cheezfunvideos.support;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the body of a RequestHandlerUpdate4 request as text.
 */
public interface RequestListener4 {
    void onSuccess(int statusCode, Header[] headers, String response);
}
