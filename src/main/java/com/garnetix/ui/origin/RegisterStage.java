/*
 * Builds the registration screen: three checked input fields, a return button, a link to the
 * registration rules and an agreement toggle. The toggle writes its state into the agreed flag,
 * which RegisterClickListener checks before any field validation. The listener also reads the
 * package-visible field helpers, which are set later in onCreateView but before any click can
 * happen. Leaving goes through onConfirm, which asks the activity to show the previous stage.
 */
package com.garnetix.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.views.CheckableIconToggle;
import com.garnetix.ui.views.InputFieldHelper;

public class RegisterStage extends Stage
{
  private CheckableIconToggle agreementView;
  InputFieldHelper emailField;
  private Stage previousStage;
  InputFieldHelper passwordField;
  private TextView rulesTextView;
  InputFieldHelper usernameField;
  /**
   * Starts false, so registration is blocked until the toggle is checked. The toggle is
   * initialised from this value, so a view built again keeps the earlier choice.
   */
  protected boolean agreed = false;
  /**
   * Only assigned here, so the password field is always masked.
   */
  private Boolean passwordMasked = Boolean.valueOf(true);

  @Override
  public final Stage getPreviousStage() {
	return previousStage;
  }

  public final void setPreviousStage(Stage stage) {
	previousStage = stage;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.garnetix_fragment_register, null);
    view.findViewById(R.id.register_register_btn).setOnClickListener(new RegisterClickListener(this));
    view.findViewById(R.id.register_return_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
    	RegisterStage.this.onConfirm();
      }
    });
    this.usernameField = new InputFieldHelper((EditText)view.findViewById(R.id.register_username_edittext), 
    		(ImageView)view.findViewById(R.id.register_username_clear),
    		(ImageView)view.findViewById(R.id.register_username_alert));
    this.passwordField = new InputFieldHelper((EditText)view.findViewById(R.id.register_password_edittext),
    		(ImageView)view.findViewById(R.id.login_password_visible),
    		(ImageView)view.findViewById(R.id.register_password_alert));
    this.emailField = new InputFieldHelper((EditText)view.findViewById(R.id.register_email_edittext),
    		(ImageView)view.findViewById(R.id.register_email_clear),
    		(ImageView)view.findViewById(R.id.register_email_alert));
    if (this.passwordMasked.booleanValue()) {
        this.passwordField.setInputMode(129);
    }

    this.rulesTextView = ((TextView)view.findViewById(R.id.guest_register_rules_tv));
    this.rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    this.rulesTextView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ((OriginalLoginActivity)RegisterStage.this.getActivity()).showRegisterRules();
      }
    });
    this.agreementView = new CheckableIconToggle(view.findViewById(R.id.guest_register_rules_layout), 
    		(ImageView)view.findViewById(R.id.guest_register_rules_checkbox), this.agreed);
    // Keeps agreed in step with the toggle on every change.
    this.agreementView.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          RegisterStage.this.agreed = true;
        } else {
          RegisterStage.this.agreed = false;
        }
      }
    });
    return view;
  }

  /**
   * Shows the previous stage through the activity; when there is none, it also finishes the stage
   * with true.
   */
  @Override
  protected final void onConfirm()  {
	((OriginalLoginActivity)getActivity()).showStage(this.previousStage,
			                                 false);
	
	 if (this.previousStage == null) {
		finishStage(true);
    }
	
  }
}
