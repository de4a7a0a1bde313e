/*
 * Runs on the main thread to replace any showing loading dialog with a new full-screen one on the
 * controller's active context. The dialog is stored on the manager so the login callbacks can
 * dismiss it. In debug mode the dialog shows a switch button that interrupts the current request,
 * closes the dialog and opens the switch screen in non-login stage.
 */
package com.garnetix.engine.manager.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

final class ShowLoadingDialogTask implements Runnable{

		private LoginManagerImpl manager;
		ShowLoadingDialogTask(LoginManagerImpl manager) {
			this.manager=manager;
		}
		public final void run() {
			// Dismissing first keeps only one loading dialog open when logins are started back to
			// back.
			if(manager.loadingDialog!=null && manager.loadingDialog.isShowing()){
				manager.loadingDialog.dismiss();
			}
			manager.loadingDialog=new Dialog(GarnetixController.getInstance().getActiveContext(), R.style.garnetix_fullscreen_transparent_dialog);
    	    manager.loadingDialog.setContentView(R.layout.garnetix_login_loading);
    	    manager.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setVisibility(GarnetixController.debugMode?View.VISIBLE:View.GONE);
    	    manager.loadingDialog.findViewById(R.id.garnetix_loginloading_switch_btn).setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	    	    if(manager.loginConnection!=null){
    	            manager.loginConnection.interrupt();
    	    	    }
    	    	    if(manager.loadingDialog.isShowing()) {
    	    		    manager.loadingDialog.dismiss();
    	    	    }
    	            manager.startSwitchActivity((Activity) GarnetixController.getInstance().getContext(), false);
    	        }
    	    });
    	    manager.loadingDialog.show();
    	    manager.loadingDialog.setCancelable(false);
		}
	
}
