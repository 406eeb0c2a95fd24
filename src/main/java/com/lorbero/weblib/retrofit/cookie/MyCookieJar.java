package com.lorbero.weblib.retrofit.cookie;

import android.content.Context;

import com.lorbero.weblib.WebLibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies (the login session for system versions below 5) for the life of the
 * process. The store is shared by every instance, keyed by host, so the clients of both
 * RetrofitUtils and the WebView see the same session.
 */
public class MyCookieJar implements CookieJar {

    private static final Map<String, List<Cookie>> COOKIE_STORE = new HashMap<>();

    /**
     * The context may be null (retrofit.RetrofitUtils passes none); the store does not need it.
     */
    public MyCookieJar(Context context) {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        synchronized (COOKIE_STORE) {
            List<Cookie> stored = COOKIE_STORE.get(url.host());
            if (stored == null) {
                stored = new ArrayList<>();
                COOKIE_STORE.put(url.host(), stored);
            }
            long now = System.currentTimeMillis();
            for (Cookie cookie : cookies) {
                // A new cookie replaces the one with the same name, domain and path; an expired
                // one only removes it.
                Iterator<Cookie> iterator = stored.iterator();
                while (iterator.hasNext()) {
                    Cookie old = iterator.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        iterator.remove();
                    }
                }
                if (cookie.expiresAt() > now) {
                    stored.add(cookie);
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        synchronized (COOKIE_STORE) {
            List<Cookie> stored = COOKIE_STORE.get(url.host());
            if (stored != null) {
                long now = System.currentTimeMillis();
                for (Cookie cookie : stored) {
                    if (cookie.expiresAt() > now && cookie.matches(url)) {
                        result.add(cookie);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The cookies held for the current server, as "name=value;name=value" ("" when none), for
     * WebsiteActivity to hand to the WebView.
     */
    public String getCookies() {
        String serverURL = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        if (serverURL == null) {
            return "";
        }
        HttpUrl url = HttpUrl.parse(serverURL.startsWith("http://") || serverURL.startsWith("https://")
                ? serverURL : "http://" + serverURL);
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : loadForRequest(url)) {
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(cookie.name()).append("=").append(cookie.value());
        }
        return builder.toString();
    }
}
