package com.ellavio.nemt_transport.WebserviceManger;

/**
 * The app's request parameters: the served android-async-http parameters under the app's own name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
