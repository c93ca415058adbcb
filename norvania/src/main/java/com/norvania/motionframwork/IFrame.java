package com.norvania.motionframwork;

/**
 * An object used by the motion framework to represent state information on a frame.
 * Because IFrame is an interface and not a class type, motion implementors are free to store state in
 * the most efficient means for their own implementation. For example, an implementor whose
 * object state does not change frequently may store a copy of the complete state of its object for
 * each frame, while an implementor whose object state changes rapidly may instead store the
 * difference between its object's current state for each frame. This allows the motion
 * framework to efficiently manage the motion of many objects.
 *
 */
public interface IFrame {
	
	/**
	 * Gets the size of the specified frame. Generally used to allow the frame to be instantiated
	 * by its implementor.
	 * @return The size of the frame
	 */
	int size();
	
	/**
	 * Adds the specified source frame to the specified target frame at the specified offset. This is
	 * used to modulate frames by additive blending.
	 * @param offset The offset at which to add the source frame to the target frame
	 * @param count The count of the frames
	 */
	void add(int offset, int count);
	
	/**
	 * Subtracts the specified source frame from the specified target frame at the specified offset.
	 * This is used to sever relationships between frames.
	 * @param offset The offset at which to subtract the source frame from the target frame
	 * @param count The count of the frames
	 */
	void remove(int offset, int count);
	
	/**
	 * Linearly interpolates the target frame between the source and destination frames by the
	 * specified weight.
	 * @param src The source frame
	 * @param dst The destination frame
	 * @param fraction The interpolation weight
	 */
	void lerp(IFrame src, IFrame dst, float fraction);
}
