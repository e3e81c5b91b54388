package com.ellavio.nemt_transport.WebserviceManger;

/**
 * The app's HTTP client: the served android-async-http client under the app's own name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
