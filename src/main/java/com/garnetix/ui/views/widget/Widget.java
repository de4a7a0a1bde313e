/*
 * Contract for a UI element that shows text and an icon, reacts to clicks, exposes its View and is
 * built.
 */
package com.garnetix.ui.views.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface Widget {

    public void setText(CharSequence text);

    public void setOnClickListener(View.OnClickListener listener);

    public void setImageIcon(Drawable drawable);

    public View getView();

    public void build();
}
