/*
 * Stand-in for the com.coolerfall.download HTTP download manager (not served by any registry):
 * only the members the app calls. Fetches a URL with OkHttp.
 */
package com.coolerfall.download;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloader {

    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpDownloader create() {
        return new OkHttpDownloader();
    }

    Response get(String url) throws java.io.IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
