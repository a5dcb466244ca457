package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form posts to the backend. Every request carries the session token as the form field
 * "authToken" (AppUtils.authToken). Callbacks run on the main thread.
 */
public class HttpUtil {

    public interface HttpCallback {
        void onSuccess(String result);

        void onError();
    }

    private static OkHttpClient syncClient;

    /**
     * Posts params (may be null) as application/x-www-form-urlencoded. onSuccess gets the raw
     * body of any HTTP answer, onError a transport failure. When context is an Activity that is
     * finishing or gone by the time the answer arrives, the callback is dropped.
     */
    public static void enqueueRequest(OkHttpClient client, String url, Map<String, ?> params, final Context context, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        form.add("authToken", AppUtils.authToken == null ? "" : AppUtils.authToken);
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deliver(context, callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    deliver(context, callback, null);
                    return;
                } finally {
                    response.close();
                }
                deliver(context, callback, body);
            }
        });
    }

    public static void sendRequest(OkHttpClient client, String url, Map<String, ?> params, Context context, HttpCallback callback) {
        enqueueRequest(client, url, params, context, callback);
    }

    /**
     * Synchronous POST of a ready urlencoded body ("k=v&k2=v2") plus authToken. Call it off the
     * main thread. Returns the body, or "" on any failure.
     */
    public static String sendRequest(String url, String method, String body) {
        try {
            String token = "authToken=" + URLEncoder.encode(AppUtils.authToken == null ? "" : AppUtils.authToken, "UTF-8");
            String content = (body == null || body.isEmpty()) ? token : body + "&" + token;
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
            Request request = new Request.Builder().url(url).method(method, requestBody).build();
            Response response = getSyncClient().newCall(request).execute();
            try {
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * When the system property server.url is set (e.g. http://127.0.0.1:8080), every request goes
     * to that scheme, host and port with its own path and query. Unset, requests are unchanged.
     */
    public static Interceptor serverInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build());
            }
        };
    }

    /**
     * The same redirection for code that opens a URL itself (HttpURLConnection): the URL with the
     * scheme, host and port of server.url when that is set, else unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        HttpUrl target = (server == null || server.isEmpty()) ? null : HttpUrl.parse(server);
        HttpUrl source = HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private static synchronized OkHttpClient getSyncClient() {
        if (syncClient == null) {
            syncClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(serverInterceptor())
                    .build();
        }
        return syncClient;
    }

    private static void deliver(final Context context, final HttpCallback callback, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity
                        && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }
                if (body == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(body);
                }
            }
        });
    }
}
