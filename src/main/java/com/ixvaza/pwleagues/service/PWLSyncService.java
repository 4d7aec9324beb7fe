/*
 * Bridges the app-wide ServiceQueue to a background RestWorkerThread: while the service exists its
 * Handler is registered with the queue, and each message it receives is copied and handed to the
 * worker along with the shared Cache and UiQueue. A missing or stopping worker is replaced by a
 * new thread.
 */
package com.ixvaza.pwleagues.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;

public class PWLSyncService extends Service {

    protected static final String TAG = PWLSyncService.class.getCanonicalName();

    private UiQueue mUiQueue;
    private Cache mCache;
    private ServiceQueue mServiceQueue;
    private final Object mWorkerThreadLock = new Object();
    private RestWorkerThread mWorkerThread;

    /**
     * The message is copied because Android recycles the original once handleMessage returns,
     * while the worker thread reads it later.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Message messageCopy = new Message();
            messageCopy.copyFrom(msg);
            processMessage(messageCopy);
        }
    };

    private void processMessage(final Message msg) {
        // The lock keeps two calls from each creating a worker or replacing each other's new
        // thread.
        synchronized (mWorkerThreadLock) {
            if (mWorkerThread == null || mWorkerThread.isStopping()) {
                // Restart worker thread
                mWorkerThread = new RestWorkerThread(mCache, mUiQueue, this);
                // The message is added before start() so the new thread has work from its first
                // run.
                mWorkerThread.add(msg);
                mWorkerThread.start();
            } else {
                // Reuse running worker thread
                mWorkerThread.add(msg);
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        PWLApplication application = ((PWLApplication) getApplication());
        mCache = application.getCache();
        mUiQueue = application.getUiQueue();
        mServiceQueue = application.getServiceQueue();

        // Registration comes after the cache and queues are fetched, because a message delivered
        // at once would reach processMessage, which passes them to the worker.
        mServiceQueue.registerServiceHandler(mHandler);
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        mServiceQueue.registerServiceHandler(null);
        super.onDestroy();
    }
}
