/*
 * Perspective camera that adds only a public yaw value, which starts at zero.
 */
package com.norranix.octogone;

import com.badlogic.gdx.graphics.PerspectiveCamera;

public class Camera extends PerspectiveCamera{
	
	public float yaw = 0;
	
	
	public Camera(float fieldOfViewY, int viewportWidth, int viewportHeight) {
		super(fieldOfViewY, viewportWidth, viewportHeight);
		
	}
	
}
