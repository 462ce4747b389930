/*
 * Downloads a url to a file on AppExecutors' network executor. It resumes from the file's end when
 * the DownloadDbHelper row matches and retries failed attempts up to retryTimes extra times. Each
 * downloadGet cancels the previous Task through its cancelled flag and replaces current. Tasks run
 * one at a time under fileLock. The progress row is saved when a transfer starts, roughly every
 * 500 ms while reading, on cancel, on every exit and on completion.
 */
package com.beldano.sdk.util.download;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载：在网络线程下载，已有部分文件且记录一致时带 Range 续传。
 * onProgress 在下载线程回调；onSuccess / onError 在主线程回调；cancel() 后不再回调。
 */
public class DownloadManager {

    public interface HttpDownLoad {
        void onSuccess(ProgressBean progressBean);

        /**
         * Every call in this class passes 0 for isOnCallback.
         */
        void onError(Throwable throwable, int isOnCallback);

        void onProgress(ProgressBean progressBean);
    }

    private static final int TIMEOUT = 10_000;
    /**
     * The minimum time between progress-row saves while streaming.
     */
    private static final long SAVE_INTERVAL_MS = 500;

    private final Context context;
    private final HttpDownLoad listener;
    private final DownloadDbHelper dbHelper;
    /** 同一时间只有一个任务读写文件 */
    private final Object fileLock = new Object();
    /**
     * The most recently started task. cancel clears this reference, but the Task keeps running
     * until it notices its own flag.
     */
    private volatile Task current;

    public DownloadManager(Context context, HttpDownLoad listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.dbHelper = new DownloadDbHelper(this.context);
    }

    /**
     * 开始（或重新开始）下载；正在进行的下载会先停止
     *
     * @param file       保存位置，为 null 时用下载目录下 url 的文件名
     * @param retryTimes 失败后重试的次数
     */
    public void downloadGet(String url, File file, int retryTimes) {
        cancel();
        if (file == null) {
            File dir = context.getExternalFilesDir("download");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
            // The name comes from the url's last path segment; for example, a path ending in
            // /a/game.apk gives game.apk. An empty or missing segment falls back to download.apk.
            String name = Uri.parse(url).getLastPathSegment();
            file = new File(dir, name == null || name.isEmpty() ? "download.apk" : name);
        }
        Task task = new Task(url, file, retryTimes);
        current = task;
        AppExecutors.getInstance().networkIO().execute(task);
    }

    /**
     * 停止下载（已下载部分与记录保留，可续传）
     */
    public void cancel() {
        Task task = current;
        if (task != null) {
            // Only sets the flag. The running task checks it after each read and before callbacks,
            // saves its progress and exits without notifying.
            task.cancelled = true;
            current = null;
        }
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final int retryTimes;
        volatile boolean cancelled;

        Task(String url, File file, int retryTimes) {
            this.url = url;
            this.file = file;
            this.retryTimes = retryTimes;
        }

        @Override
        public void run() {
            // The lock is held for the whole download, so a newly started task waits until a
            // cancelled one has saved and closed the file.
            synchronized (fileLock) {
                runLocked();
            }
        }

        private void runLocked() {
            // attempt counts failures. With retryTimes 2 there are up to three tries, and onError
            // is posted after the third failure. The loop also stops once cancelled is set.
            for (int attempt = 0; !cancelled; attempt++) {
                try {
                    ProgressBean bean = download();
                    if (bean != null && !cancelled) {
                        // cancelled is checked again inside the posted runnable, because cancel
                        // can happen after posting but before the main thread runs it.
                        MainLooper.getInstance().post(() -> {
                            if (!cancelled) {
                                listener.onSuccess(bean);
                            }
                        });
                    }
                    return;
                } catch (Exception e) {
                    LogTool.e(e);
                    if (cancelled) {
                        return;
                    }
                    if (attempt >= retryTimes) {
                        MainLooper.getInstance().post(() -> {
                            if (!cancelled) {
                                listener.onError(e, 0);
                            }
                        });
                        return;
                    }
                }
            }
        }

        /** 下载完成返回结果；被取消时返回 null */
        private ProgressBean download() throws IOException {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("无法创建目录：" + parent);
            }
            String path = file.getAbsolutePath();
            long start = 0;
            ProgressBean row = dbHelper.findProgressByUrl(url);
            // 记录与文件一致（同一路径，且文件未超过总大小）时从文件末尾续传
            if (file.isFile() && row != null && path.equals(row.getPath())
                    && file.length() > 0 && file.length() < row.getSize()) {
                // For example, with a row size of 1000 and a 400-byte file at the same path, the
                // download resumes at byte 400. A file at or beyond the recorded size, or at
                // another path, starts from 0.
                start = file.length();
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the server ignored Range and is sending the whole file, so start
                // resets to 0 and the file is overwritten instead of appended. Only a 206 keeps
                // the offset.
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("下载失败，HTTP " + code);
                }
                long length = conn.getContentLengthLong();
                // For example, start 400 plus Content-Length 600 gives a size of 1000. An unknown
                // length (-1) gives size 0, which disables the completeness check below.
                long size = length < 0 ? 0 : start + length;
                long progress = start;
                // The first report has isFirstLocal true only when resuming, which tells the
                // listener an existing partial file is being continued.
                report(path, size, progress, start > 0);
                dbHelper.save(url, bean(path, size, progress, false));

                long lastSave = SystemClock.elapsedRealtime();
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // On cancel, written bytes are flushed and recorded and null is returned.
                        // The partial file stays for a later resume.
                        if (cancelled) {
                            out.flush();
                            dbHelper.save(url, bean(path, size, progress, false));
                            return null;
                        }
                        out.write(buf, 0, len);
                        progress += len;
                        report(path, size, progress, false);
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastSave >= SAVE_INTERVAL_MS) {
                            out.flush();
                            dbHelper.save(url, bean(path, size, progress, false));
                            lastSave = now;
                        }
                    }
                } finally {
                    // Runs on every exit from the stream block, including exceptions. It records
                    // the file's real length on disk, so the next attempt resumes from what was
                    // actually written.
                    dbHelper.save(url, bean(path, size, file.length(), false));
                }
                // A stream that ends early with a known size counts as a failed attempt. The retry
                // then resumes from the saved length.
                if (size > 0 && progress < size) {
                    throw new IOException("下载不完整：" + progress + "/" + size);
                }
                // When the size is unknown, the bytes received become the size, so a finished row
                // always has size equal to progress.
                ProgressBean done = bean(path, size > 0 ? size : progress, progress, false);
                dbHelper.save(url, done);
                return done;
            } finally {
                conn.disconnect();
            }
        }

        private void report(String path, long size, long progress, boolean firstLocal) {
            if (!cancelled) {
                listener.onProgress(bean(path, size, progress, firstLocal));
            }
        }
    }

    private static ProgressBean bean(String path, long size, long progress, boolean firstLocal) {
        ProgressBean bean = new ProgressBean();
        bean.setPath(path);
        bean.setSize(size);
        bean.setProgress(progress);
        bean.isFirstLocal = firstLocal;
        return bean;
    }
}
