/*
 * Adds icon, clear-button and error-flash behaviour to a text field. The EditText's tag picks a
 * normal and a focused left icon, which the focus listener swaps. The text watcher and focus
 * listener keep the side button visible only while the field has focus and text. For the password
 * tag that button toggles visibility instead of clearing, and flashErrorIcon briefly replaces it
 * with the error icon.
 */
package com.garnetix.ui.views;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

public final class InputFieldHelper {
    protected EditText editText;
    protected ImageView clearButton;
    protected ImageView errorIcon;
    protected Drawable normalIcon;
    protected Drawable focusedIcon;
    /**
     * Starts false, matching the hide_pass icon set for password fields; it is flipped after each
     * toggle.
     */
    protected boolean passwordVisible = false;

    public InputFieldHelper(final EditText editText, final ImageView clearButton, ImageView errorIcon) {
        this.editText = editText;
        this.clearButton = clearButton;
        this.errorIcon = errorIcon;

        String tag = (String) this.editText.getTag();

        Resources res = editText.getResources();
        // A tag other than the five listed, or no tag, leaves both icons null, so the field shows
        // no left icon.
        if (tag != null) {
            if (tag.equals("username_old")) {
                normalIcon = res.getDrawable(R.drawable.garnetix_icon_username_normal);
                focusedIcon = res.getDrawable(R.drawable.garnetix_icon_username_selected);
            } else if (tag.equals("password")) {
                normalIcon = res.getDrawable(R.drawable.garnetix_icon_password_normal);
                focusedIcon = res.getDrawable(R.drawable.garnetix_icon_password_selected);
            } else if (tag.equals("email")){
                normalIcon = res.getDrawable(R.drawable.garnetix_icon_mail_normal);
                focusedIcon = res.getDrawable(R.drawable.garnetix_icon_mail_selected);
            } else if (tag.equals("guest")){
                normalIcon = res.getDrawable(R.drawable.guest_icon_red);
                focusedIcon = res.getDrawable(R.drawable.guest_icon_red);
            } else if (tag.equals("username")){
                normalIcon = res.getDrawable(R.drawable.garnetix_icon_s);
                focusedIcon = res.getDrawable(R.drawable.garnetix_icon_s);
            }
        }
        // setCompoundDrawables draws each drawable within its own bounds, so both icons get a 24
        // dp square converted to pixels here. Drawables with empty bounds would draw nothing.
        int dp = GarnetixController.getInstance().dpToPx(24);
        if (normalIcon != null) {
            normalIcon.setBounds(0, 0, dp, dp);
        }
        if (focusedIcon != null) {
            focusedIcon.setBounds(0, 0, dp, dp);
        }
        this.editText.setCompoundDrawables(normalIcon, null, null, null);

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button shows only while the field has text and focus; otherwise it is GONE.
                clearButton.setVisibility(s.length() > 0 && editText.hasFocus() ? View.VISIBLE : View.GONE);
            }
        });

        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editText.getText().length() > 0){
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Focused fields get the focused icon; for the guest and username tags both icons
                // are the same drawable.
                editText.setCompoundDrawables(hasFocus ? focusedIcon : normalIcon, null, null, null);
            }
        });

        if(tag != null && tag.equals("password")){
            this.clearButton.setImageResource(R.drawable.hide_pass);
            this.passwordVisible = false;
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read and flipped inside the posted task, so icon, input
                            // type and flag change together. The first click sees false, shows
                            // show_pass, switches to visible-password input and sets the flag
                            // true; the second click reverses all three.
                            if(passwordVisible){
                                clearButton.setImageResource(R.drawable.hide_pass);
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }
                            else{
                                clearButton.setImageResource(R.drawable.show_pass);
                                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            }
                            passwordVisible = !passwordVisible;
                        }
                    });
                }
            });
        }
        else{
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing fires afterTextChanged, which then hides this button
                            // because the text is empty.
                            editText.setText("");
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the side button and shows the error icon for 3000 ms, then restores the button by the
     * same focus-and-text rule. Each call schedules its own timer. So after two calls one second
     * apart, the icon hides two seconds after the second call.
     */
    public final void flashErrorIcon() {
        clearButton.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);



        errorIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorIcon.setVisibility(View.GONE);
                if(editText.hasFocus() && editText.getText().length() > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }
                else{
                    clearButton.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    public final String getText() {
        return editText.getText().toString();
    }

    /**
     * Replaces the input type directly; passwordVisible and the toggle icon are not updated.
     */
    public final void setInputMode(int mode) {
        editText.setInputType(mode);
    }
}
