/*
 * Small working replacement for the download library the file downloader plug-in uses (served by
 * no registry): only what the plug-in calls.
 */
package com.gh.ghdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gh.ghdownload.db.DBController;
import com.gh.ghdownload.entity.DownloadEntry;
import com.gh.ghdownload.entity.DownloadEntry.DownloadStatus;
import com.gh.ghdownload.notify.DataWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Downloads entries over HTTP(S) on background threads into DownloadConfig.DOWNLOAD_PATH + name,
 * at most DownloadConfig's number at once (others wait). A paused entry keeps its part and
 * resumes from the part's length with a Range request. Its own methods are called on the main
 * thread; each change is saved through DBController and handed to every observer there.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DataWatcher> observers = new ArrayList<>();
    private final Map<String, Task> running = new HashMap<>();
    private final LinkedList<DownloadEntry> waiting = new LinkedList<>();
    // each url's last thread: a new one waits for it to end before it reads the part
    private final Map<String, Thread> threads = new HashMap<>();

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DownloadManager(app);
        }
        return instance;
    }

    public void addObserver(DataWatcher watcher) {
        if (!observers.contains(watcher)) {
            observers.add(watcher);
        }
    }

    public void removeObserver(DataWatcher watcher) {
        observers.remove(watcher);
    }

    public void add(DownloadEntry entry) {
        if (!isActive(entry.url)) {
            start(entry);
        }
    }

    public void resume(DownloadEntry entry) {
        if (!isActive(entry.url)) {
            change(entry, DownloadStatus.resume);
            start(entry);
        }
    }

    public void pause(DownloadEntry entry) {
        DownloadEntry active = stop(entry.url, DownloadStatus.pause);
        if (active != null) {
            change(active, DownloadStatus.pause);
            next();
        }
    }

    public void pauseAll() {
        for (DownloadEntry entry : new ArrayList<>(waiting)) {
            pause(entry);
        }
        for (Task task : new ArrayList<>(running.values())) {
            pause(task.entry);
        }
    }

    public void cancel(DownloadEntry entry) {
        DownloadEntry active = stop(entry.url, DownloadStatus.cancel);
        new File(DownloadConfig.DOWNLOAD_PATH + entry.name).delete();
        change(active != null ? active : entry, DownloadStatus.cancel);
        next();
    }

    private boolean isActive(String url) {
        return running.containsKey(url) || find(url) != null;
    }

    private DownloadEntry find(String url) {
        for (DownloadEntry entry : waiting) {
            if (entry.url.equals(url)) {
                return entry;
            }
        }
        return null;
    }

    private void start(DownloadEntry entry) {
        if (running.size() >= DownloadConfig.getInstance().max_download_tasks) {
            waiting.add(entry);
            change(entry, DownloadStatus.waiting);
        } else {
            Task task = new Task(entry, threads.get(entry.url));
            running.put(entry.url, task);
            change(entry, DownloadStatus.connecting);
            Thread thread = new Thread(task, "download " + entry.name);
            thread.setDaemon(true);
            threads.put(entry.url, thread);
            thread.start();
        }
    }

    /**
     * Takes the url's entry out of the running or waiting ones; a running one's thread stops.
     */
    private DownloadEntry stop(String url, DownloadStatus status) {
        Task task = running.remove(url);
        if (task != null) {
            task.stopped = status;
            return task.entry;
        }
        DownloadEntry entry = find(url);
        waiting.remove(entry);
        return entry;
    }

    private void next() {
        while (!waiting.isEmpty() && running.size() < DownloadConfig.getInstance().max_download_tasks) {
            start(waiting.poll());
        }
    }

    private void change(DownloadEntry entry, DownloadStatus status) {
        entry.status = status;
        if (status != DownloadStatus.downloading) {
            entry.speed = 0;
        }
        DBController.getInstance(context).newOrUpdate(entry);
        for (DataWatcher watcher : new ArrayList<>(observers)) {
            watcher.onDataChanged(entry);
        }
    }

    /**
     * Runs on the main thread what a task's thread found, unless the task was stopped meanwhile.
     */
    private void post(Task task, DownloadStatus status, long current, long total, long speed) {
        handler.post(() -> {
            if (running.get(task.entry.url) != task) {
                return;
            }
            DownloadEntry entry = task.entry;
            entry.currentLength = current;
            entry.totalLength = total;
            entry.percent = total > 0 ? (int) (current * 100 / total) : 0;
            entry.speed = speed;
            boolean ended = status == DownloadStatus.done || status == DownloadStatus.error;
            if (ended) {
                running.remove(entry.url);
            }
            change(entry, status);
            if (ended) {
                next();
            }
        });
    }

    private class Task implements Runnable {

        final DownloadEntry entry;
        final File file;
        final Thread previous;
        // pause or cancel once stopped
        volatile DownloadStatus stopped;

        Task(DownloadEntry entry, Thread previous) {
            this.entry = entry;
            this.previous = previous;
            file = new File(DownloadConfig.DOWNLOAD_PATH + entry.name);
        }

        @Override
        public void run() {
            long current = 0;
            long total = 0;
            HttpURLConnection connection = null;
            try {
                if (previous != null) {
                    previous.join();
                }
                current = file.length();
                connection = (HttpURLConnection) new URL(entry.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (current > 0) {
                    connection.setRequestProperty("Range", "bytes=" + current + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416 && current > 0) {
                    // the part is already the whole file
                    post(this, DownloadStatus.done, current, current, 0);
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    current = 0;
                }
                long length = connection.getContentLengthLong();
                total = length < 0 ? 0 : current + length;
                post(this, DownloadStatus.downloading, current, total, 0);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, current > 0)) {
                    byte[] buffer = new byte[8192];
                    long mark = current;
                    long time = System.currentTimeMillis();
                    int read;
                    while (stopped == null && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        long now = System.currentTimeMillis();
                        if (now - time >= 500) {
                            post(this, DownloadStatus.downloading, current, total, (current - mark) * 1000 / (now - time));
                            mark = current;
                            time = now;
                        }
                    }
                }
                if (stopped == null) {
                    post(this, DownloadStatus.done, current, total > 0 ? total : current, 0);
                }
            } catch (IOException | InterruptedException e) {
                post(this, DownloadStatus.error, current, total, 0);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (stopped == DownloadStatus.cancel) {
                    file.delete();
                }
            }
        }
    }
}
