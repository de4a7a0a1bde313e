/*
 * Offers the user an update described by the server's JSON. Update starts DownloadService with the
 * version details and then asks the controller to exit. Cancel only asks it to exit, so either
 * choice ends the app, and the platform's init callback is not reached from here.
 */
package com.garnetix.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.service.DownloadService;

import org.json.JSONObject;

public final class NewVersionDialog implements Runnable {
	private final Resources resources;
	/**
	 * The response's data object, read only when the user taps Update.
	 */
	private final JSONObject versionInfo;

	public NewVersionDialog(final CheckVersionRequest checkVersionRequest, final Resources resources, final JSONObject info) {
		this.resources = resources;
		versionInfo = info;		
	}

	@Override
	public void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				GarnetixController.getInstance().getContext())
				.setTitle(
						resources
								.getString(R.string.garnetix_checkverison_check_tittle))
				.setMessage(
						resources
								.getString(R.string.garnetix_checkverison_check_message))
				.setPositiveButton(
						resources
								.getString(R.string.garnetix_checkverison_check_update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								final Context context = GarnetixController
										.getInstance().getContext();
								final Intent intent = new Intent(context,
										DownloadService.class);
								// optString yields an empty string for a missing key, so the
								// service receives "" rather than null; numeric JSON values such
								// as version_code arrive as their string form.
								intent.putExtra("download_url", versionInfo
										.optString("download_url"));
								intent.putExtra("size",
										versionInfo.optString("size"));
								intent.putExtra("version_name",
										versionInfo.optString("version_name"));
								intent.putExtra("version_code",
										versionInfo.optString("version_code"));
								intent.putExtra("description",
										versionInfo.optString("description"));
								// The service start is issued before the exit request.
								context.startService(intent);
								GarnetixController.getInstance()
										.requestExit();
							}
						})

				.setNegativeButton(
						resources
								.getString(R.string.garnetix_checkverison_check_cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								// Declining the update still ends the app; there is no path back
								// to normal start-up.
								GarnetixController.getInstance().requestExit();
							}
						});
		builder.create().show();
	}
}
