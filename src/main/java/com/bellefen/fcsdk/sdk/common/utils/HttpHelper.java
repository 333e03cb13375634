/*
 * One shared OkHttp client with 15-second connect and read timeouts sends a map as a JSON POST
 * body and turns every outcome into a JsonCallBack call. Network work and body reading happen on
 * OkHttp's threads, and results are handed to the main looper through mainHandler. A malformed URL
 * is the exception: Request.Builder throws at once, and that failure is delivered with code -1 on
 * the caller's thread before post returns.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the servers with OkHttp; answers arrive on the main thread.
 */
public final class HttpHelper {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final HttpHelper instance = new HttpHelper();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpHelper obtain() {
        return instance;
    }

    /** Posts the params as a JSON object; the answer must be a JSON object. */
    public void post(String url, Map<String, Object> params, JsonCallBack callBack) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(new JSONObject(params).toString(), JSON)).build();
        } catch (IllegalArgumentException e) {
            callBack.onFailure(new HttpError(-1, e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(new HttpError(-1, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, because string() does blocking I/O;
                // a missing body counts as empty text.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // For a non-2xx status, the error carries the HTTP code and uses the raw body
                    // text as its message.
                    mainHandler.post(() -> callBack.onFailure(new HttpError(response.code(), body)));
                    return;
                }
                try {
                    // A successful body that is not a JSON object, such as an array or empty text,
                    // becomes a failure that carries the HTTP status code.
                    JSONObject json = new JSONObject(body);
                    mainHandler.post(() -> callBack.onSuccess(json));
                } catch (JSONException e) {
                    mainHandler.post(() -> callBack.onFailure(new HttpError(response.code(), e.getMessage())));
                }
            }
        });
    }
}
