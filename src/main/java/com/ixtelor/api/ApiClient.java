/*
 * Runs JSON HTTP calls off the main thread and reports the results back on it. post and get hand
 * their work to a shared cached thread pool and run the request synchronously through one shared
 * OkHttpClient. They parse the reply body into a JSONObject and post either onSuccess or onError
 * to a Handler on the main looper. downloadFile instead blocks the calling thread and returns raw
 * bytes, throwing on any non-2xx status, so it is meant for worker threads such as SyncManager's
 * executor.
 */
package com.ixtelor.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Callbacks given to post and get always run on the main thread, because every result goes
     * through MAIN.
     */
    public interface Callback {
        void onSuccess(JSONObject response);
        void onError(String message);
    }

    /**
     * One client serves every request, so its connection pool is shared. A connect that takes over
     * 15 s, or a read that stalls for over 30 s, ends in an exception, which post and get report
     * through onError.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Sends body as a JSON POST without an Authorization header. A 404 whose body is {"error":"bad
     * code"} calls onError("bad code"). A 500 with an HTML page becomes {} and calls onError("HTTP
     * 500"). A 2xx body that is not JSON makes the JSONObject constructor throw, so it also ends
     * in onError with the parse message.
     */
    public static void post(String url, JSONObject body, Callback cb) {
        EXECUTOR.execute(() -> {
            try {
                RequestBody req = RequestBody.create(body.toString(), JSON_TYPE);
                Request request = new Request.Builder().url(url).post(req).build();
                // try-with-resources closes the response, which releases its connection back to
                // the client's pool.
                try (Response response = CLIENT.newCall(request).execute()) {
                    String bodyStr = response.body() != null ? response.body().string() : "{}";
                    // An empty body, or an error page that isn't JSON, reads as an empty object.
                    if (bodyStr.trim().isEmpty() || !response.isSuccessful() && !bodyStr.trim().startsWith("{"))
                        bodyStr = "{}";
                    JSONObject json = new JSONObject(bodyStr);
                    if (response.isSuccessful()) MAIN.post(() -> cb.onSuccess(json));
                    else MAIN.post(() -> cb.onError(json.optString("error", "HTTP " + response.code())));
                }
            } catch (Exception e) { MAIN.post(() -> cb.onError(e.getMessage())); }
        });
    }

    /**
     * Handles the reply exactly as post does, but sends a GET that carries the token as a bearer
     * header.
     */
    public static void get(String url, String token, Callback cb) {
        EXECUTOR.execute(() -> {
            try {
                Request request = new Request.Builder()
                    .url(url).header("Authorization", "Bearer " + token).get().build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    String bodyStr = response.body() != null ? response.body().string() : "{}";
                    // An empty body, or an error page that isn't JSON, reads as an empty object.
                    if (bodyStr.trim().isEmpty() || !response.isSuccessful() && !bodyStr.trim().startsWith("{"))
                        bodyStr = "{}";
                    JSONObject json = new JSONObject(bodyStr);
                    if (response.isSuccessful()) MAIN.post(() -> cb.onSuccess(json));
                    else MAIN.post(() -> cb.onError(json.optString("error", "HTTP " + response.code())));
                }
            } catch (Exception e) { MAIN.post(() -> cb.onError(e.getMessage())); }
        });
    }

    /**
     * Synchronous: the caller's thread waits while the whole body is read into memory.
     */
    public static byte[] downloadFile(String url, String token) throws IOException {
        Request request = new Request.Builder()
            .url(url).header("Authorization", "Bearer " + token).get().build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null)
                throw new IOException("Download failed: " + response.code());
            return response.body().bytes();
        }
    }
}
