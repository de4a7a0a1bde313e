/*
 * Runs a request's lifecycle around a transport-specific sendRequest, in the order onConnectStart,
 * send, onConnectStop. In async mode the sequence runs on a new thread that a second thread
 * watches; otherwise it blocks the caller. Subclasses supply only sendRequest.
 */
package com.garnetix.network;

import android.util.Log;

import com.garnetix.config.LogUtil;
import com.garnetix.utils.Logger;

public abstract class NetworkClient {

    protected boolean async = true;
    protected LogUtil logUtil;

    protected NetworkClient() {
    }

    public final void connect(final HttpRequest request) {
        Log.e("NetworkClient", "NetworkClient  connect");
        logUtil = new LogUtil();
        logUtil.process("NetworkClient--NetworkClient  connect---" + async);

        if (async) {
            // onConnectStart, sendRequest and onConnectStop all run on this worker, so the
            // request's work and progress calls happen off the caller's thread.
            final Thread t = new Thread() {
                @Override
                public void run() {
                    logUtil.process("NetworkClient--onConnectStart---" + async);
                    request.onConnectStart();
                    NetworkClient.this.sendRequest(request);
                    logUtil.process("NetworkClient--_connect---" + async);
                    request.onConnectStop();
                }
            };
            // Watchdog: after 21000 ms it interrupts the worker if the worker is still running. If
            // the watchdog is itself interrupted, it logs and goes straight to that check.
            // interrupt only sets the thread's flag, so the send stops only if the blocking call
            // reacts to it.
            Thread daemon = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(21000L);
                    } catch (InterruptedException e) {
                        Logger.logWarnTagged("NetworkClient", "Network Daemon Thread has been interrupted.");
                        logUtil.process("NetworkClient--Network Daemon Thread has been interrupted-" + async);
                    }
                    if (t.isAlive()) {
                        Logger.logInfoTagged("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        t.interrupt();
                        logUtil.process("NetworkClient--Connect Thread run 10s , try interrupt it-" + async);
                    }
                }

            };
            daemon.start();
            t.start();
        } else {
            logUtil.process("NetworkClient--onConnectStart---" + async);
            request.onConnectStart();
            logUtil.process("NetworkClient--_connect---" + async);
            NetworkClient.this.sendRequest(request);
            logUtil.process("NetworkClient--onConnectStop---" + async);
            request.onConnectStop();
        }
    }

    protected abstract void sendRequest(HttpRequest request);



    public final void setAsync(boolean pAsync) {
        this.async = pAsync;
    }

}
