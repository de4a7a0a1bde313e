package com.garnetix.manager;

import com.garnetix.engine.manager.Manager;
import com.garnetix.utils.NotProguard;

/**
 * Handles the exceptions nobody caught: from init on, each is reported to the server.
 */
public interface ExceptionManager extends Manager, NotProguard {
}
