package com.ellavio.nemt_transport.WebserviceManger;

/**
 * The app's response handler: the served android-async-http handler under the app's own name.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
