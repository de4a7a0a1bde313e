/*
 * Builds a horizontal login-choice row: an icon followed by a black 13sp label on a selectable
 * background. setImageIcon and setText only store values, and build reads them once to create the
 * children and layout. So they must be called before build, and later changes are not shown. Each
 * build call adds another icon and label.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.views.widget.Widget;

public class ChooseLoginButtonView extends LinearLayout implements Widget {
    private Context context;
    private Drawable iconDrawable;
    private CharSequence text;

    public ChooseLoginButtonView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setImageIcon(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    @Override
    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void build() {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(R.drawable.garnetix_choose_login_bg_select);
        this.setClickable(true);

        this.setPadding(0, 0, 0, 0);

        this.setGravity(Gravity.CENTER_VERTICAL);

        Resources resources = getResources();

        // Dimensions come back in pixels. The row height is the 40 dimension, and the icon is a
        // square of the 45 dimension, which is also reused as the row's side margins.
        float heightPx = resources.getDimension(R.dimen.garnetix_layout_value_40);
        float iconWidthPx = resources.getDimension(R.dimen.garnetix_layout_value_45);

        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) heightPx);

        llparam.leftMargin = (int)iconWidthPx;
        llparam.rightMargin = (int)iconWidthPx;
        // The int cast binds before the division, so a height of 121.5 px becomes 121 and each
        // vertical margin becomes 40.
        llparam.topMargin=(int)heightPx/3;
        llparam.bottomMargin=(int)heightPx/3;

        

        this.setLayoutParams(llparam);

        final ImageView iconView = new ImageView(context);

        float iconPaddingPx = resources.getDimension(R.dimen.garnetix_layout_value_20);
        LinearLayout.LayoutParams resizeIcon = new LinearLayout.LayoutParams((int) iconWidthPx, (int) iconWidthPx);
        resizeIcon.leftMargin = (int) iconPaddingPx;
        resizeIcon.rightMargin = (int) iconPaddingPx;

        iconView.setLayoutParams(resizeIcon);

        iconView.setImageDrawable(iconDrawable);

        int iconFrameMargin = (int) resources.getDimension(R.dimen.garnetix_layout_value_8);

        // The 8 padding sits inside the icon's square, so FIT_CENTER scales the drawable into the
        // space that remains.
        iconView.setPadding(iconFrameMargin, iconFrameMargin, iconFrameMargin, iconFrameMargin);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        this.addView(iconView);

        final TextView textView = new TextView(context);

        textView.setText(text);
        // SP units make the label follow the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        this.addView(textView);
    }
}
