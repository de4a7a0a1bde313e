/*
 * Waits about one second on a background thread, then starts the manager's current login request
 * unless it was interrupted meanwhile.
 */
package com.garnetix.engine.manager.impl;

final class DelayedConnectThread extends Thread{

		private LoginManagerImpl manager;

		DelayedConnectThread(LoginManagerImpl manager) {
			super();
			this.manager = manager;
		}

		public final void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
			}
			if(!manager.loginConnection.isInterrupted()){
				manager.loginConnection.connect();
			}
		}
	
}
