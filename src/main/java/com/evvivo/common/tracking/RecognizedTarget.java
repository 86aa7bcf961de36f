/*
 * Holds a target's name, three float-array matrices, an integer distance and a Rectangle position,
 * each written and read through a plain setter and getter with no checks or copying.
 */
package com.evvivo.common.tracking;

@Deprecated
public class RecognizedTarget {

	private String name;
	/**
	 * The three matrix arrays are stored and returned by reference, so changing an array after
	 * setting it, or one taken from a getter, changes this object's state too.
	 */
	private float[] modelViewProjectionMatrix;
	private float[] projectionMatrix;
	private float[] viewMatrix;
	/**
	 * Stays 0 until setDistanceToTarget is called, while the other fields stay null until set.
	 */
	private int distanceToTarget;
	private Rectangle targetPositionInCameraFrame;

	@Deprecated
	public String getName() {
		return name;
	}

	@Deprecated
	public float[] getModelViewProjectionMatrix() {
		return modelViewProjectionMatrix;
	}

	@Deprecated
	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	@Deprecated
	public float[] getViewMatrix() {
		return viewMatrix;
	}

	@Deprecated
	public int getDistanceToTarget() {
		return distanceToTarget;
	}

	@Deprecated
	public Rectangle getTargetPositionInCameraFrame() {
		return targetPositionInCameraFrame;
	}

	@Deprecated
	public void setName(String name) {
		this.name = name;
	}

	@Deprecated
	public void setModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
		this.modelViewProjectionMatrix = modelViewProjectionMatrix;
	}

	@Deprecated
	public void setProjectionMatrix(float[] projectionMatrix) {
		this.projectionMatrix = projectionMatrix;
	}

	@Deprecated
	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

	@Deprecated
	public void setDistanceToTarget(int distanceToTarget) {
		this.distanceToTarget = distanceToTarget;
	}

	@Deprecated
	public void setTargetPositionInCameraFrame(Rectangle targetPositionInCameraFrame) {
		this.targetPositionInCameraFrame = targetPositionInCameraFrame;
	}
}
