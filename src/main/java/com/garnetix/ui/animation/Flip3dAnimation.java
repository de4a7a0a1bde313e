/*
 * Turns a view about its vertical axis around a fixed pivot over 350 ms, moving it back along z as
 * it turns edge-on. The camera is created in initialize, which must run before applyTransformation
 * builds each frame's matrix.
 */
package com.garnetix.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Flip3dAnimation extends Animation {
	private final int direction;
	private final float pivotX;
	private final float pivotY;
	private Camera camera;

	public Flip3dAnimation(float pivotX, float pivotY, int direction) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.direction = direction;
		this.setDuration(350L);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}
	
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float scaleZ;
	    float fromDegrees;
	    float toDegrees;
	    // Directions 0 and 2 turn in from 90° or -90° to face-on as depth falls from 400 to 0,
	    // while 1 and 3 turn out to -90° or 90° as depth grows to 400; for example, direction 0 at
	    // time 0.5 gives 45° at depth 200, and any other value leaves the view untransformed.
	    switch(this.direction) {
	    	case 0:
	    		fromDegrees = 90.0f;
	    		toDegrees = 0.0f;
	    		scaleZ = 400.0f * (1.0f - interpolatedTime);
	    		break;
	    	case 1:
	    		fromDegrees = 0.0f;
	    		toDegrees = -90.0f;
	    		scaleZ = 400.0f*interpolatedTime;
	    		break;
	    	case 2:
	    		fromDegrees = -90.0f;
	    		toDegrees = 0.0f;
	    		scaleZ = 400.0f * (1.0f - interpolatedTime);
	    		break;
	    	case 3:
	    		fromDegrees = 0.0f;
	    		toDegrees = 90.0f;
	    		scaleZ = 400.0f*interpolatedTime;
	    		break;
	    	default:
	    		fromDegrees = 0.0f;
	    		toDegrees = 0.0f;
	    		scaleZ = 0.0f;
	    }

	    float degrees = fromDegrees + (toDegrees - fromDegrees)*interpolatedTime;
	    Matrix matrix = transformation.getMatrix();
	    // Save and restore keep each frame's translate and rotate from building up on the camera.
	    this.camera.save();
	    this.camera.translate(0.0f, 0.0f, scaleZ);
	    this.camera.rotateY(degrees);
	    this.camera.getMatrix(matrix);
	    this.camera.restore();
	    // Moving the pivot to the origin first and back afterwards makes the turn happen about
	    // (pivotX, pivotY) instead of the top-left corner.
	    matrix.preTranslate(-pivotX, -pivotY);
	    matrix.postTranslate(pivotX, pivotY);
    }
}
