/*
 * Immutable x, y, width and height of a recognized target in the camera frame, set once by the
 * constructor; the class and all its public members are marked deprecated.
 */
package com.evvivo.common.tracking;

/**
 * Position and size of a recognized target in the camera frame.
 */
@Deprecated
public class Rectangle {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	@Deprecated
	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Deprecated
	public int getX() {
		return x;
	}

	@Deprecated
	public int getY() {
		return y;
	}

	@Deprecated
	public int getWidth() {
		return width;
	}

	@Deprecated
	public int getHeight() {
		return height;
	}
}
