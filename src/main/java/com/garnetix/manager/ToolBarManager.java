/*
 * Controls a tool bar through show, hide and release calls.
 */
package com.garnetix.manager;

import com.garnetix.utils.NotProguard;

public interface ToolBarManager extends NotProguard {

    void show();

    void hide();

    void release();
}
