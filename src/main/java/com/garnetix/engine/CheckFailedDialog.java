/*
 * Shows a notice that the version check failed. It is built and shown only when run, which
 * CheckVersionRequest arranges on the main thread, and its single button asks the controller to
 * exit.
 */
package com.garnetix.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

public final class CheckFailedDialog implements Runnable {
	private final Resources resources;

	public CheckFailedDialog(CheckVersionRequest checkVersionRequest, final Resources resources) {
		this.resources = resources;		
	}

	@Override
	public void run() {
		// Only the strings come from the stored resources; the dialog itself is attached to
		// whatever context the controller currently holds.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				GarnetixController.getInstance().getContext())
				.setTitle(
						resources.getString(R.string.garnetix_checkverison_check_tittle))
				.setMessage(
						resources
								.getString(R.string.garnetix_checkverison_faile_mesage))
				.setPositiveButton(
						resources
								.getString(R.string.garnetix_checkverison_check_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								// Tapping OK ends the app, and the platform's init callback is
								// never notified along this path.
								GarnetixController.getInstance().requestExit();
																									
							}
						});
		builder.create().show();
	}
}
