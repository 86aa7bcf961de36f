package com.evvivo.common.util;

/**
 * A helper class for expressing an arbitrary vector with two components.
 * @param <T> the desired type of the components
 */
public class Vector2<T> {

	/**
	 * The fields are public and mutable. The no-argument constructor leaves them null.
	 */
	public T x;
	public T y;

	/**
	 * Leaves x and y unset.
	 */
	public Vector2() {
		/* No explicit initialization */
	}

	/**
	 * @param x the first component.
	 * @param y the second component.
	 */
	public Vector2(T x, T y) {
		this.x = x;
		this.y = y;
	}

}
