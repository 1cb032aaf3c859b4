/*
 * Moves a convex body through a Bullet world by hand rather than by simulation. Each move call
 * applies friction, adds gravity only when a short downward sweep finds nothing, adds capped
 * acceleration along the wished direction, then sweeps and slides along hit surfaces before
 * writing the final position into the motion state. The static matrices and vectors are scratch
 * space shared by every call. Every callback that sweep returns must be disposed by its caller.
 */
package com.norranix.octogone;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.ClosestNotMeConvexResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btConvexShape;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

public class Movement {

	private static Matrix4 trace_transform = new Matrix4();
	private static Matrix4 trace_comparison = new Matrix4();

	public static ClosestNotMeConvexResultCallback sweep(btDynamicsWorld world, btConvexShape ghostShape,
			btCollisionObject me, Vector3 start, Vector3 end) {
		trace_transform.setToTranslation(start);
		trace_comparison.setToTranslation(end);
		ClosestNotMeConvexResultCallback callback = new ClosestNotMeConvexResultCallback(me, start, end);
		// all collision groups except group 8
		callback.setCollisionFilterMask((short) -9);
		world.convexSweepTest(ghostShape, trace_transform, trace_comparison, callback, 0.04f);
		return callback;
	}

	private static Vector3 dest = new Vector3();
	private static Vector3 normal = new Vector3();
	private static Vector3 point = new Vector3();

	public static void move(float dt, btDynamicsWorld world, btRigidBody me, btConvexShape ghostShape, Vector3 position,
			Vector3 velocity, Vector3 direction, float max_speed, MotionState transform) {
		float speed = velocity.len();
		if (speed < 0.001) {
			velocity.setZero();
			speed = 0;
		} else {
			float stop_velocity = 10f;
			// Friction takes a fixed 10 units per second off the speed, clamped at zero: at speed
			// 5 and dt 0.1, mm = (5 - 1) / 5 = 0.8.
			float mm = (speed - stop_velocity * dt) / speed;
			if (mm < 0)
				mm = 0;
			velocity.scl(mm);
			speed *= mm;
		}
		// falling
		if (velocity.z < 1) {
			dest.set(position);
			dest.add(0, 0, -0.3f);
			ClosestNotMeConvexResultCallback callback = sweep(world, ghostShape, me, position, dest);
			if (!callback.hasHit())
				velocity.mulAdd(world.getGravity(), dt);
			callback.dispose();
		}
		// acceleration
		{
			float addSpeed = max_speed;
			float acceleration = 10f;
			float accelspeed = acceleration * addSpeed * dt;
			// The cap uses the speed measured before gravity and acceleration: with max_speed 5,
			// dt 0.1 and speed 3, accelspeed drops from 5 to 2; at or above max_speed nothing is
			// added.
			if (accelspeed > addSpeed - speed) {
				accelspeed = addSpeed - speed;
				if (accelspeed < 0)
					accelspeed = 0;
			}
			velocity.mulAdd(direction, accelspeed);
		}

		final int clip_planes = 2;
		float max_dt = 1;
		// The i > clip_planes check ends the loop after at most three sweeps, and it also stops
		// once the remaining time fraction falls to 0.001 or less.
		for (int i = 0; i < 8; i++) {
			if (max_dt <= 0.001f)
				break;

			if (i > clip_planes)
				break;

			point.set(position);
			dest.set(point);
			dest.mulAdd(velocity, dt * max_dt);
			ClosestNotMeConvexResultCallback callback = sweep(world, ghostShape, me, point, dest);
			float sweep_fraction = callback.getClosestHitFraction();
			callback.getHitNormalWorld(normal);
			callback.dispose();

			// The body advances only the hit fraction of the remaining time, and max_dt shrinks by
			// that fraction for the next sweep.
			position.mulAdd(velocity, dt * sweep_fraction * max_dt);

			if (sweep_fraction >= 1.0f)
				max_dt = 0;
			else
				max_dt *= sweep_fraction;

			if(sweep_fraction < 1.0f) {
				// After a hit the body is lifted 0.01 off the surface and the velocity's part
				// along the normal is removed. A further 0.01 is then added along or against the
				// normal, depending on the sign of the removed part.
				position.mulAdd(normal, 0.01f);

				float length = velocity.dot(normal);
				velocity.mulAdd(normal, -length);
				if (length > 0)
					velocity.mulAdd(normal, -0.01f);
				else
					velocity.mulAdd(normal, 0.01f);
			}
		}
		
		transform.transform.setToTranslation(position);
	}

}
