/*
 * Records whether Bullet reported any contact point during a contact test. Once set, hasHit never
 * goes back to false here, so each test needs a new instance.
 */
package com.norranix.octogone;

import com.badlogic.gdx.physics.bullet.collision.ContactResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObjectWrapper;
import com.badlogic.gdx.physics.bullet.collision.btManifoldPoint;

public class PairCallback extends ContactResultCallback {
	public boolean hasHit = false;

	@Override
	public float addSingleResult(btManifoldPoint cp, btCollisionObjectWrapper colObj0Wrap, int partId0, int index0,
			btCollisionObjectWrapper colObj1Wrap, int partId1, int index1) {
		hasHit = true;
		return 0;
	}
}
