/*
 * Links a Bullet rigid body to a Matrix4: Bullet reads the body's pose from the matrix and writes
 * each simulated pose back into it.
 */
package com.norranix.octogone;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;

public class MotionState extends btMotionState {
	public Matrix4 transform;

	public MotionState(Matrix4 transform) {
		// Keeps the caller's matrix itself, not a copy, so whoever else holds it sees every pose
		// Bullet writes.
		this.transform = transform;
	}

	@Override
	public void getWorldTransform(Matrix4 worldTrans) {
		worldTrans.set(transform);
	}

	@Override
	public void setWorldTransform(Matrix4 worldTrans) {
		transform.set(worldTrans);
	}
}
