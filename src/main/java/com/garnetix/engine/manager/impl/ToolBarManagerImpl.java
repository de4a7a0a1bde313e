/*
 * Builds a draggable floating toolbar view and wires its touch handling, while show, hide and
 * release only write a debug log. The constructor reads the screen size, inflates the layout and
 * prepares non-focusable toast-type layout parameters. Their x and y act as offsets from the
 * screen centre. The touch listener moves the view with the finger and, on release, eases it to
 * the nearest side edge.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garnetix.R;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.utils.Logger;

public final class ToolBarManagerImpl implements ToolBarManager {

	private boolean mShow;
    
	int screenHeight;
	int screenWidth;

	WindowManager mWindowManager;
	WindowManager.LayoutParams mParams;
	View mToolBar;
	
	boolean listShow;
 
	public ToolBarManagerImpl(Context context) {
		
		mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

		screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		
        mToolBar = View.inflate(context, R.layout.garnetix_toolbar, null);

        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;  
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;

        
        mToolBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(final View v, MotionEvent event) {

				final float x = event.getRawX();
				final float y = event.getRawY();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (!listShow) {
						// snap the toolbar to the nearest horizontal edge
						final float toolbarX = mParams.x < 0 ? -screenWidth / 2
								: screenWidth / 2;
						// Each frame moves a fifth of the remaining gap and reposts itself until
						// the view is within 5 px of the edge. For screenWidth 1080 and x 100 the
						// target is 540, so x goes to 188, then 258, and so on until it settles
						// near 535.
						mToolBar.post(new Runnable() {

							@Override
							public final void run() {
								if (Math.abs(mParams.x - toolbarX) > 5) {
									mParams.x -= (mParams.x - toolbarX) / 5;
									mWindowManager.updateViewLayout(mToolBar,
											mParams);
									v.post(this);
								}
							}

						});
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (!listShow) {
						// Raw coordinates are shifted by half the screen so the finger position
						// becomes a centre-relative offset, the same frame ACTION_UP uses for its
						// target.
						mParams.x = (int) (x - screenWidth / 2.0f);
						mParams.y = (int) (y - screenHeight / 2.0f);
						mWindowManager.updateViewLayout(mToolBar, mParams);
					}
					break;
				default:
					break;
				}
				// Returning false leaves each event unconsumed, so the view's own touch handling
				// and its click listener still run.
				return false;
			}
        	
        });
        
        mToolBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
			}
        	
        });
        
	}

	@Override
	public final void show() {
		Logger.logDebug("Do Not Support ToolBar.");
	}

	@Override
	public final void hide() {
		Logger.logDebug("Do Not Support ToolBar.");
	}

	@Override
	public final void release() {
		Logger.logDebug("Do Not Support ToolBar.");
	}
}
