package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

// Starts each HttpConnection as it is pushed; the connections' AsyncTasks run one after another
// on AsyncTask's serial executor, so that executor is the queue. Keeps the ones not yet completed.
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private static ConnectionManager instance;

    private final ArrayList<HttpConnection> active = new ArrayList<HttpConnection>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null)
            instance = new ConnectionManager();
        return instance;
    }

    public synchronized void push(HttpConnection connection) {
        active.add(connection);
        connection.run();
    }

    public synchronized void didComplete(HttpConnection connection) {
        active.remove(connection);
        LogUtil.d(TAG, "Connection complete, " + active.size() + " pending");
    }
}
