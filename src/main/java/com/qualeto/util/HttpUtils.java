/*
 * Sends one HTTP request per call, configured by the instance's public fields. get, post and
 * download each build an optional body and call start, which runs send on a new thread. send
 * resolves the URL through target and reads the whole response, then passes a parsed object, a
 * saved file path or an error string to deliver, which calls the BaseCallback on the main thread.
 * MultipartUploadThread reuses send and deliver with its own body. The fields are read on the
 * worker thread while the request runs, so an instance must not be changed before its callback
 * fires.
 */
package com.qualeto.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求：GET、表单 POST、下载，以及 MultipartUploadThread 的上传。
 * The body is parsed with Gson into responseClass, or handed on as it is when that is String.class;
 * the callback runs on the main thread, and a failed request reaches onError.
 */
public class HttpUtils {
    /**
     * System property naming a base such as http://127.0.0.1:8080 that takes the place of each
     * request URL's scheme and host (path and query are kept); unset, URLs go out as written.
     */
    public static final String API_BASE = "qualeto.api.base";

    /**
     * The full request URL; download also takes the file name from it.
     */
    public String url;
    /**
     * Read by post for the form body and by MultipartUploadThread; get ignores it, so GET
     * parameters must already be in url.
     */
    public Map<String, String> params;
    /**
     * Ignored by download. Otherwise String.class hands back the raw text, and any other class is
     * filled by Gson.
     */
    public Class<?> responseClass;
    /**
     * In milliseconds; the 0 of a new instance makes HttpURLConnection wait without limit.
     */
    public int readTimeout;
    /**
     * Only MultipartUploadThread reads files and callback; get, post and download take their
     * callback as an argument.
     */
    public Map<String, File> files;
    public BaseCallback callback;
    /**
     * Concatenated directly with the file name, so it must end with a separator.
     */
    public String saveDir;

    public HttpUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpUtils setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public HttpUtils setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public void get(BaseCallback cb) {
        start("GET", null, null, null, cb);
    }

    /** Posts params form-encoded. */
    public void post(BaseCallback cb) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // Pairs follow the map's iteration order, and a null value is sent empty, as key=.
                form.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        start("POST", "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8), null, cb);
    }

    /** Saves url to saveDir + the URL's last path segment; onSuccess gets the file's path. */
    public void download(BaseCallback cb) {
        // Everything after the last '/' is used, query included: saveDir "/sdcard/dl/" with a url
        // ending in "/app.apk" saves to /sdcard/dl/app.apk.
        start("GET", null, null, new File(saveDir + url.substring(url.lastIndexOf('/') + 1)), cb);
    }

    private void start(final String method, final String type, final byte[] body, final File saveTo, final BaseCallback cb) {
        // Each request gets its own new thread; nothing here pools or cancels them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(method, type, body, saveTo, cb);
            }
        }).start();
    }

    /** Runs the request on the calling thread and answers cb on the main thread. */
    void send(String method, String type, byte[] body, File saveTo, final BaseCallback cb) {
        Object result;
        try {
            // target may replace the scheme and host, and it percent-encodes the URL before the
            // connection opens.
            HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setReadTimeout(readTimeout);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Any status outside 200–299 is turned into an IOException, so its text reaches
            // onError the same way a network failure does; a 204 passes with an empty body.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            // A download streams straight into the file; any other response is collected in memory
            // and decoded as UTF-8.
            OutputStream sink = saveTo != null ? new FileOutputStream(saveTo) : new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                sink.write(buf, 0, n);
            }
            sink.close();
            in.close();
            if (saveTo != null) {
                result = saveTo.getPath();
            } else {
                String text = new String(((ByteArrayOutputStream) sink).toByteArray(), StandardCharsets.UTF_8);
                result = responseClass == String.class ? text : new Gson().fromJson(text, responseClass);
            }
        } catch (Exception e) {
            // String.valueOf(e) gives the class name and message, for example java.io.IOException:
            // HTTP 404 Not Found.
            deliver(cb, null, String.valueOf(e));
            return;
        }
        deliver(cb, result, null);
    }

    static void deliver(final BaseCallback cb, final Object result, final String error) {
        // The main looper runs this after the worker has returned, so callbacks may touch views.
        // Exactly one of onError and onSuccess is called, and cb must not be null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    cb.onError(error);
                } else {
                    cb.onSuccess(result);
                }
            }
        });
    }

    /**
     * The URL as it goes out: with API_BASE set, its scheme and host are replaced by that base.
     * Spaces and non-ASCII characters are percent-encoded as UTF-8, as Android's own client does.
     */
    static String target(String url) {
        String base = System.getProperty(API_BASE);
        if (base != null && !base.isEmpty()) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = base + (path < 0 ? "" : url.substring(path));
        }
        StringBuilder ascii = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed, so every UTF-8 byte above 0x7F is negative and passes the <=
            // ' ' test: é (C3 A9) becomes %C3%A9, a space becomes %20 and DEL becomes %7F. All
            // other ASCII is copied unchanged.
            ascii.append(b <= ' ' || b == 127 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return ascii.toString();
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always supported, so this catch only satisfies the checked exception.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
