// Stand-in for the okhttputils library (com.zhy): base of the request callbacks.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Turns a successful response into the result; runs off the main thread.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Runs on the main thread. */
    public abstract void onError(Call call, Exception e);

    /** Runs on the main thread. */
    public abstract void onResponse(T response);
}
