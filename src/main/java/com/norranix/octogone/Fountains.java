/*
 * Manages four fixed refill fountains around the floor. Standing within RADIUS of a visible
 * fountain fills the player's armed value; once it passes 1, the value is clamped, the fountain
 * hides for 10 seconds and a refill sound plays. While cooling down, a fountain spins in place and
 * is not rendered. reset zeroes every cooldown and randomises each spin angle.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public class Fountains {

	public static final int NUM_FOUNTAINS = 4;
	public static final float RADIUS = 5;

    public Model powerup;
    public Vector3[] position = new Vector3[NUM_FOUNTAINS];
    public float[] cooldown = new float[NUM_FOUNTAINS];
    public float[] rotation = new float[NUM_FOUNTAINS];

	public ModelInstance[] model = new ModelInstance[NUM_FOUNTAINS];

	public void init(ModelLoader<?> loader) {
        position[0] = new Vector3(-15.13137f, 0.58567f, 1);
        position[1] = new Vector3(0, -14.10046f, 1);
        position[2] = new Vector3(14.28209f, 0.58567f, 1);
        position[3] = new Vector3(-0.65902f, 14.27442f, 1);
		powerup = loader.loadModel(Gdx.files.internal("Powerup.g3db"));
        for (Material m : powerup.materials) {
            DepthTestAttribute depth = new DepthTestAttribute();
            // Depth writes are off so the translucent model does not hide the billboards drawn
            // after it.
            depth.depthMask = false;
            m.set(depth);
            BlendingAttribute blend = new BlendingAttribute();
            blend.sourceFunction = GL20.GL_SRC_ALPHA;
            blend.destFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;
            m.set(blend);
        }
		for(int i = 0; i < NUM_FOUNTAINS; ++i)
		{
			model[i] = new ModelInstance(powerup);
			model[i].transform.setToTranslation(position[i]);
		}
	}

	public void reset() {
		for(int i = 0; i < NUM_FOUNTAINS; ++i)
		{
			cooldown[i] = 0;
			rotation[i] = MathUtils.random(360f);
		}
	}

	public void dispose() {
		powerup.dispose();
	}

	public void update(float dt, Player player, Audio audio) {
		for(int i = 0; i < NUM_FOUNTAINS; ++i)
		{
			if (cooldown[i] > 0) {
				cooldown[i] -= dt;
				// It spins at 20 degrees per second, kept within 0 to 360. The transform is only
				// rewritten here, so a visible fountain keeps the pose it had when its cooldown
				// ended.
				rotation[i] += dt * 20f;
				rotation[i] %= 360;
				model[i].transform.setToTranslation(position[i]);			
				model[i].transform.rotate(Vector3.Z, rotation[i]);				
				continue;
			}
			// Comparing squared distances avoids a square root: inside means a distance below 5,
			// so a squared distance below 25.
			if (position[i].dst2(player.position) < RADIUS * RADIUS) {
				// Starting from 0, armed passes 1 after about 0.25 s in range. An already full
				// player passes 1 on the next frame and starts the cooldown.
				player.armed += dt * 4.0f;
				if (player.armed > 1.0f) { //Power up has been achieved. Refresh player's water supply.
					player.armed = 1.0f;
					cooldown[i] = 10;
					audio.playSound(Audio.SoundType.PLAYER_WATERREFILL, player.position, player.direction, player.position);
				}
			}
		}
	}

    public void render(ModelBatch batch) {
		for(int i = 0; i < NUM_FOUNTAINS; ++i)
		{
			if (cooldown[i] > 0) {
				continue;
			}
            batch.render(model[i]);
		}
	}

}
