/*
 * Static logging front end that sends each message to every handler in the loggers array after
 * building the tag with tagOf. The public methods map onto the handler's info, debug, error or
 * warn call. Exceptions are first flattened into one cause-and-stack-trace string and then logged
 * as a warning.
 */
package com.garnetix.utils;

import android.util.Log;
import com.garnetix.engine.log.RegisterUserHandler;

public final class Logger {

	 public static boolean enabled = true;
		
    private static RegisterUserHandler[] loggers;

    static {
        // Handlers are created once at class load, and every logging method loops over this array,
        // so a handler added here receives all messages.
        loggers = new RegisterUserHandler[]{new RegisterUserHandler((byte) 0)};
    }

    public static void logInfo(String message) {
        logInfoTagged(null, message);
    }

    public static void logInfoTagged(String tag, String message) {
        for (RegisterUserHandler logger : loggers) {
            logger.logInfo(tagOf(tag), message);
        }
    }

    public static void logDebugTagged(String tag, String message) {
        for (RegisterUserHandler logger : loggers) {
            logger.logDebug(tagOf(tag), message);
        }
    }

    public static void logDebug(String message) {
        logErrorTagged(null, message);
    }

    public static void logErrorTagged(String tag, String message) {
        for (RegisterUserHandler logger : loggers) {
            logger.logError(tagOf(tag), message);
        }
    }

    public static void logException(Exception ex) {
        if (ex != null) {
            StringBuilder sb = new StringBuilder();
            // Uses the message of the cause, not the exception's own message; with no cause the
            // text reads Unknown Cause, followed by the full stack trace.
            sb.append("Cause:").append(ex.getCause() == null ? "Unknown Cause" : ex.getCause().getLocalizedMessage()).append("\r\nStackInfo:").append(Log.getStackTraceString(ex));
            logWarnTagged(null, sb.toString());
            return;
        }
        logWarnTagged(null, "Null Exception");
    }

    public static void logError(String message) {
        logWarnTagged(null, message);
    }

    public static void logWarnTagged(String tag, String message) {
        for (RegisterUserHandler logger : loggers) {
            logger.logWarn(tagOf(tag), message);
        }
    }

    private static String tagOf(String tag) {
        // A null or blank tag such as "  " becomes GarnetixSDK, while a tag of Net becomes
        // GarnetixSDK-Net.
        return (tag == null || tag.trim().equals("")) ? "GarnetixSDK" : "GarnetixSDK" + "-" + tag;
    }
}
