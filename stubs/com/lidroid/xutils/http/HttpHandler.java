// Small replacement of the xUtils request handle, written for this project: runs one request or download on a worker thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike xUtils, where the handler is an async task over Apache HttpClient, this one is a plain
 * Runnable over HttpURLConnection that the caller must run on some thread.
 */
public class HttpHandler<T> implements Runnable {
    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String method, url, target;
    private final RequestParams params;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    /** Changed only on the main thread, just before the matching callback runs. */
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(String method, String url, RequestParams params, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    /** Stops the work; onCancelled follows on the main thread and no other callback after it. */
    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) return;
        cancelled = true;
        state = State.CANCELLED;
        post(State.CANCELLED, 0, 0, null, null);
    }

    @Override
    public void run() {
        if (cancelled) return;
        post(State.STARTED, 0, 0, null, null);
        HttpURLConnection c = null;
        try {
            String body = params == null ? "" : params.encode();
            String u = "GET".equals(method) && body.length() > 0 ? url + (url.contains("?") ? "&" : "?") + body : url;
            c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            File file = target == null ? null : new File(target);
            long have = file != null && autoResume && file.exists() ? file.length() : 0;
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            // xUtils reports a 416 on resume as a failure; here it counts as success with the file
            // as it already is.
            if (code == 416 && have > 0) { // the part on disk is already the whole file
                post(State.SUCCESS, have, have, file, null);
                return;
            }
            if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage());
            InputStream in = c.getInputStream();
            if (file == null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes, false, -1, 0);
                // Text is always decoded as UTF-8, whereas xUtils uses the charset it is given.
                post(State.SUCCESS, 0, 0, new String(bytes.toByteArray(), "UTF-8"), null);
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) have = 0;
            long length = c.getContentLength();
            long total = length < 0 ? -1 : length + have;
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file, have > 0);
            try {
                copy(in, out, true, total, have);
            } finally {
                out.close();
            }
            post(State.SUCCESS, file.length(), file.length(), file, null);
        } catch (Exception e) {
            post(State.FAILURE, 0, 0, null, e instanceof HttpException ? (HttpException) e : new HttpException(e));
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** Copies until the end or a cancel; with report it posts progress about every 200 ms and at the end (total -1 = unknown). */
    private void copy(InputStream in, OutputStream out, boolean report, long total, long done) throws Exception {
        byte[] buf = new byte[8192];
        long last = 0;
        int n;
        while (!cancelled && (n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (report && now - last >= 200) {
                last = now;
                post(State.LOADING, total, done, null, null);
            }
        }
        if (report) post(State.LOADING, total, done, null, null);
    }

    private void post(final State s, final long total, final long current, final Object result, final HttpException error) {
        main.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (cancelled && s != State.CANCELLED) return;
                state = s;
                if (callBack == null) return;
                switch (s) {
                    case STARTED: callBack.onStart(); break;
                    // Progress comes only for file downloads and isUploading is always false;
                    // xUtils also reports upload progress.
                    case LOADING: callBack.onLoading(total, current, false); break;
                    case SUCCESS: callBack.onSuccess(new ResponseInfo<T>((T) result)); break;
                    case FAILURE: callBack.onFailure(error, error.getMessage()); break;
                    default: callBack.onCancelled();
                }
            }
        });
    }
}
