/*
 * Cycles through textures that each have their own duration: the constructor sums the durations
 * into totalTime, update advances a looping clock and picks the frame whose slot holds it, and
 * getFrame does the same lookup for any given time without changing state.
 */
package com.norranix.octogone;

import com.badlogic.gdx.graphics.Texture;

public class Animation {
	public Texture[] textures;
	public float[] times;
	public Texture currentFrame;
	public float totalTime, currentTime;
	
	public Animation(Texture[] textures, float[] times) {
		this.textures = textures;
		this.times = times;
		this.currentTime = 0;
		this.currentFrame = textures[0];
		totalTime = 0;
		for(float t : times) totalTime += t;
	}
	
	public void update(float dt) {
		currentTime += dt;
		currentTime = currentTime % totalTime;
		// Subtract each frame's duration until the remainder goes negative; with times {0.1, 0.2}
		// and a clock of 0.15, 0.15-0.1 stays positive and 0.05-0.2 does not, so frame 1 is
		// chosen.
		float timecheck = currentTime;
		for(int i = 0; i < textures.length; i++) {
			timecheck -= times[i];
			if(timecheck < 0) {
				currentFrame = textures[i];
				break;
			}
		}
	}
	
	public Texture getFrame(float time) {
		time = time % totalTime;
		for(int i = 0; i < textures.length; i++) {
			time -= times[i];
			if(time < 0) return textures[i];
		}
		System.out.println(String.format("WARNING - Texture not found for time: %f", time));
		return textures[0];
	}
	
	public void dispose() {
		for(Texture t : textures) {
			t.dispose();
		}
	}
	
	public void resetAnimation() {
		currentTime = 0;
	}
}
