package com.norvania.motionframwork;

import android.graphics.Canvas;

/**
 * This interface represents the methods necessary for an object to play some role in the motion
 * framework.
 * @see IFrame
 */
public interface IMotionFramework {
	
	/**
	 * The states in which the motion controller may place the motion object during the interpolation
	 * cycle.
	 */
	public static enum InterpolationState {
		/**
		 * These constants carry no data of their own; what each state means is decided by the
		 * motion controller that assigns it, as the enum's own comment says.
		 */
		IDLE,
		REQUESTED,
		ACTIVE,
		IMMEDIATE
	}
	
	/**
	 * Called by the motion controller prior to every frame render. If the motion object has any
	 * "housekeeping" to perform prior to rendering, it should do so here.
	 * @param immediate Whether one or more objects that are currently being interpolated have been
	 * flagged for immediate motion.
	 */
	void onPrepareFrame(boolean immediate);
	
	/**
	 * Called by the motion controller at the point where the motion object is expected to interpolate
	 * frames.
	 * @param ticks The interpolation progress passed by the motion controller.
	 * @param finish This flag is set if the motion controller requests an early finish to the
	 * interpolation.
	 */
	void onInterpolateFrame(float ticks, boolean finish);
	
	/**
	 * Called by the motion controller to draw the frame represented in the current state of the
	 * motion object.
	 * @param canvas The destination of the render.
	 */
	void onDrawFrame(Canvas canvas);
}
