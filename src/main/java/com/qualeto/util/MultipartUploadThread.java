/*
 * Builds a complete multipart/form-data body in memory for an HttpUtils task, then sends it on
 * this thread through HttpUtils.send, so the task's url, readTimeout and responseClass apply as
 * they do to any other request. The caller fills the task's fields, callback included, and calls
 * start(). A failure reading a file stops the upload before any connection is made, and the error
 * reaches the callback on the main thread.
 */
package com.qualeto.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 上传线程：把 task.params 和 task.files 以 multipart/form-data POST 到 task.url，
 * 按 task.responseClass 解析，并在主线程回调 task.callback。
 */
public class MultipartUploadThread extends Thread {
    private final HttpUtils task;

    public MultipartUploadThread(HttpUtils task) {
        this.task = task;
    }

    @Override
    public void run() {
        String boundary = "----qualeto" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (task.params != null) {
                for (Map.Entry<String, String> e : task.params.entrySet()) {
                    // Each text part is a boundary line, a disposition header, a blank line, then
                    // the raw value and CRLF; values are written as unescaped UTF-8.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            if (task.files != null) {
                for (Map.Entry<String, File> e : task.files.entrySet()) {
                    // A file part adds the file name and a generic octet-stream type; its bytes
                    // are copied in whole before the next part starts.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    InputStream in = new FileInputStream(e.getValue());
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    write(body, "\r\n");
                }
            }
            // The closing boundary ends with two extra dashes, which mark the end of the body for
            // the server.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            HttpUtils.deliver(task.callback, null, String.valueOf(e));
            return;
        }
        task.send("POST", "multipart/form-data; boundary=" + boundary, body.toByteArray(), null, task.callback);
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
