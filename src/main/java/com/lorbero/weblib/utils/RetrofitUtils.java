/*
 * Builds Retrofit service proxies for the app's server. Each createService call builds a fresh
 * Retrofit against either the application's current server or an explicit URL, and normalises the
 * scheme first. All of them share one lazily created OkHttpClient that keeps cookies and does not
 * follow redirects. Responses pass through DecodeConverterFactory, using a Gson whose int adapter
 * accepts decimals and empty strings, with a plain Gson converter behind it.
 */
package com.lorbero.weblib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorbero.weblib.WebLibApplication;

import com.lorbero.weblib.retrofit.converter.DecodeConverterFactory;
import com.lorbero.weblib.retrofit.cookie.MyCookieJar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static OkHttpClient okHttpClient = null;

    public static <T> T createService(Class<T> serviceClass) {
        return getRetrofit(false, WebLibApplication.getMyApplication()).create(serviceClass);
    }

    public static <T> T createService(Class<T> serviceClass, String serverURL) {
        // An empty or null URL returns null rather than a service, so callers must check the
        // result.
        if (!TextUtils.isEmpty(serverURL)) {
            boolean isHttps = serverURL.startsWith("https");
            return getRetrofit(serverURL, isHttps, WebLibApplication.getMyApplication().getApplicationContext()).create(serviceClass);
        }
        return null;
    }

    public static <T> T createService(Class<T> serviceClass, String serverURL, Context context) {
        if (!TextUtils.isEmpty(serverURL)) {
            boolean isHttps = serverURL.startsWith("https");
            return getRetrofit(serverURL, isHttps, context).create(serviceClass);
        }
        return null;
    }

    /**
     * The client is built once and cached in a static field, so the Context of the first call is
     * the one handed to the cookie jar, and every later call gets that same instance whatever it
     * passes.
     */
    public static OkHttpClient getOkHttpClient(boolean isHttps, Context context) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);

            /**
             * 关闭重定向
             */
            //设置持久化
            okHttpClient = builder.cookieJar(new MyCookieJar(context))
                    .followRedirects(false)
                    .build();
        }
        return okHttpClient;
    }

    private static Retrofit getRetrofit(String serverURL, boolean isHttps, Context context) {
        // Retrofit asks converter factories in the order they were added, so
        // DecodeConverterFactory is consulted first and GsonConverterFactory only handles types it
        // declines.
        return new Retrofit.Builder()
                .baseUrl(getServerUrl(serverURL))
                .addConverterFactory(DecodeConverterFactory.create(getGson()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient(isHttps, context))
                .build();
    }

    private static Retrofit getRetrofit(boolean isHttps, Context context) {
        return new Retrofit.Builder()
                .baseUrl(getServerUrl(WebLibApplication.getMyApplication().getCurrentServer().getServerURL()))
                .addConverterFactory(DecodeConverterFactory.create(getGson()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient(isHttps, context))
                .build();
    }

    private static String getServerUrl(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return "http://" + url;
        }
        return url;
    }

    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(int.class, IntTypeAdapter)
                .registerTypeAdapter(Integer.class, IntTypeAdapter)
                .create();
    }

    /**
     * Registered for both int and Integer. It reads the token as a string, which JsonReader also
     * allows for numeric tokens, so quoted and unquoted numbers are handled alike.
     */
    private static TypeAdapter<Number> IntTypeAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                // An empty string maps to null, the same as a JSON null.
                if ("".equals(result)) {
                    return null;
                }
                //兼容double 和 int
                if (result.contains(".")) {
                    // Decimals are truncated toward zero by cutting at the point: "12.7" gives 12
                    // and "-3.5" gives -3. Text that still isn't an integer, such as "1e3" or
                    // "abc", ends in JsonSyntaxException.
                    int i = result.indexOf(".");
                    return Integer.parseInt(result.substring(0, i));
                } else {
                    return Integer.parseInt(result);
                }
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    };
}
