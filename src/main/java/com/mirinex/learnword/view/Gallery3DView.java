/*
 * Gives each child a matrix transformation at draw time, computed from how far the child's centre
 * lies from the gallery's centre.
 */
package com.mirinex.learnword.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose side items turn away from the viewer and shrink a little, the centre item facing
 * front.
 */
@SuppressWarnings("deprecation")
public class Gallery3DView extends Gallery {
	private static final int MAX_ROTATION = 50;
	private static final int MAX_ZOOM = -150;
	private final Camera camera = new Camera();

	public Gallery3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// The offset is measured in child widths and is positive left of centre. A child one width
		// to the left gets 1, values are clamped to [-1, 1], and a child of zero width counts as
		// centred.
		float offset = child.getWidth() == 0 ? 0f : (float) (center - childCenter) / child.getWidth();
		offset = Math.max(-1f, Math.min(1f, offset));
		camera.save();
		// At offset ±1 the child moves 150 units deeper and turns 50 degrees about the vertical
		// axis; at 0 it is left untouched.
		camera.translate(0f, 0f, -MAX_ZOOM * Math.abs(offset));
		camera.rotateY(MAX_ROTATION * offset);
		Matrix matrix = t.getMatrix();
		camera.getMatrix(matrix);
		camera.restore();
		int halfWidth = child.getWidth() / 2;
		int halfHeight = child.getHeight() / 2;
		// The camera turns about the origin, so the matrix is shifted to make the child's centre
		// the pivot.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
