package com.evvivo.common.util;

/**
 * A helper class for expressing an arbitrary vector with three components.
 * @param <T> the desired type of the components
 */
public class Vector3<T> extends Vector2<T> {

	public T z;

	/**
	 * Leaves x, y and z unset, so for reference types all three stay null until they are assigned.
	 */
	public Vector3() {
		/* No explicit initialization */
	}

	/**
	 * @param x the first component.
	 * @param y the second component.
	 * @param z the third component.
	 */
	public Vector3(T x, T y, T z) {
		// The superclass stores x and y, so only z is kept here.
		super(x, y);
		this.z = z;
	}

}
