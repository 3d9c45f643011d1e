/*
 * Working replacement of afinal's FinalHttp (the forked API this app calls), written from the
 * app's callers: GET, multipart POST and download on a background thread over HttpURLConnection;
 * every callback is posted to the main looper. A status of 300 or more, or an IOException, goes to
 * onFailure.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    private interface Body {
        void write(HttpURLConnection conn) throws IOException;
    }

    public void get(String url, AjaxCallBack<? extends Object> callBack) {
        request(url, null, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        request(url, multipart(params), null, callBack);
    }

    public void download(String url, String target, AjaxCallBack<File> callBack) {
        request(url, null, new File(target), callBack);
    }

    @SuppressWarnings("unchecked")
    private void request(final String url, final Body body, final File target,
                         final AjaxCallBack<? extends Object> cb) {
        final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        POOL.execute(new Runnable() {
            public void run() {
                try {
                    final Object result = execute(url, body, target, callBack, main);
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(result, url);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(e, String.valueOf(e.getMessage()), url);
                        }
                    });
                }
            }
        });
    }

    private Object execute(String url, Body body, File target, final AjaxCallBack<Object> callBack,
                           Handler main)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                body.write(conn);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                long current = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, done);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            return target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
        } finally {
            conn.disconnect();
        }
    }

    /** Non-ASCII characters in the URL are sent percent-encoded as UTF-8, as a browser does. */
    private static String ascii(String url) {
        try {
            return new URI(url).toASCIIString();
        } catch (Exception e) {
            return url;
        }
    }

    private static Body multipart(final AjaxParams params) {
        return new Body() {
            public void write(HttpURLConnection conn) throws IOException {
                String boundary = "----afinal" + System.currentTimeMillis();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                for (Map.Entry<String, String> e : params.strings.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> e : params.files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(e.getValue());
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            }
        };
    }
}
