package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.network.ErrorReportPingback;
import com.garnetix.network.NetworkClient;
import com.garnetix.ui.ExceptionActivity;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * From init on it is the default uncaught-exception handler: the exception is reported to the
 * server (error_report), shown in ExceptionActivity when the run config is in debug, and then
 * handed to the handler that was there before.
 */
public class ExceptionManagerImpl implements ExceptionManager, Thread.UncaughtExceptionHandler {

    /**
     * How long the crashing thread waits for the report to be sent.
     */
    private static final long REPORT_TIMEOUT_MILLIS = 10000L;

    private final Context context;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean debug;

    public ExceptionManagerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void init(GarnetixRunConfig config) {
        debug = config.isDebug();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A repeated init replaces the earlier manager instead of reporting every exception twice.
        previousHandler = current instanceof ExceptionManagerImpl ? ((ExceptionManagerImpl) current).previousHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void release() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String stackTrace = Log.getStackTraceString(throwable);
        try {
            report(throwable, stackTrace);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (debug) {
            try {
                show(stackTrace);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }

    /**
     * Sends the report from its own thread (the crashing thread may be the main thread, where no
     * network is allowed) and waits for it, so that it goes out before the process ends.
     */
    private void report(Throwable throwable, String stackTrace) throws InterruptedException {
        Map<String, String> errorMap = new HashMap<String, String>();
        errorMap.put("error_message", String.valueOf(throwable));
        errorMap.put("error_stack", stackTrace);
        final ErrorReportPingback pingback = new ErrorReportPingback(errorMap);

        final NetworkClient client = GarnetixController.getApiClient();
        client.setAsync(false);
        Thread sender = new Thread("ErrorReport") {
            @Override
            public void run() {
                client.connect(pingback.request);
            }
        };
        sender.start();
        sender.join(REPORT_TIMEOUT_MILLIS);
    }

    private void show(String stackTrace) {
        Intent intent = new Intent(context, ExceptionActivity.class);
        intent.putExtra("Exception", stackTrace);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
