/*
 * Makes any view act as a checkbox whose state is shown by a separate ImageView. Each click flips
 * checked, notifies the listener and then swaps the icon.
 */
package com.garnetix.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garnetix.R;

public final class CheckableIconToggle {
    private ImageView iconView;
    protected boolean checked;
    protected CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Constructor.
     *
     * @param checkableView Bind the toggle to this view.
     * @param iconView      The icon imageview.
     * @param checked       Default checked value.
     */
    public CheckableIconToggle(View checkableView, ImageView iconView, Boolean checked) {
        this.iconView = iconView;
        this.checked = checked;

        checkableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckableIconToggle.this.checked = !CheckableIconToggle.this.checked;
                // checkedListener must be set through setCheckedListener before the first click.
                // It receives null as the button and the new state.
                checkedListener.onCheckedChanged(null, CheckableIconToggle.this.checked);
                updateIcon();
            }
        });
        // Shows the starting state before any click.
        updateIcon();
    }

    /**
     * Picks the checked or normal drawable from the current field. On a click the listener runs
     * before this, while the old icon still shows.
     */
    protected final void updateIcon() {
        iconView.setImageResource(checked ?
                R.drawable.garnetix_checkbox_checked : R.drawable.garnetix_checkbox_normal);
    }

    public final void setCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedListener = onCheckedChangeListener;
    }
}
