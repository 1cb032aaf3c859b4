package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseProxy.CollisionFilterGroups;
import com.badlogic.gdx.physics.bullet.collision.btCapsuleShapeZ;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

import java.util.HashMap;

/**
 * A fixed pool of MAX_ENEMIES slots, each allocated once in init. A slot is FREE, ALIVE or DEAD
 * (frozen), and only non-FREE bodies are in the physics world.
 */
public class Enemies {
	public static final int MAX_ENEMIES = 128;

	public enum State {ALIVE, DEAD, FREE};

	public float radius = 0.35f;
	public float height = 1.0f;
	/**
	 * Seconds a frozen enemy stays before it is freed.
	 */
	public float timeDead = 15;

	private int numAlive = 0;
	/**
	 * The slot where the next free-slot search begins, so slots are reused round-robin.
	 */
	private int head = 0;
	public btCapsuleShapeZ shape; //Enemies are capsules

	/**
	 * Maps each body in the world back to its slot index.
	 */
	HashMap<btRigidBody, Integer> collisionLookup = new HashMap<btRigidBody, Integer>();

	public Animation idle;
	public Animation frozen;

	public btRigidBody body[] = new btRigidBody[MAX_ENEMIES];
	public ModelInstance model[] = new ModelInstance[MAX_ENEMIES];
	public MotionState motion[] = new MotionState[MAX_ENEMIES];

	public Model quad;

	public State state[] = new State[MAX_ENEMIES];
	public Vector3 direction[]  = new Vector3[MAX_ENEMIES];
	public Vector3 position[] = new Vector3[MAX_ENEMIES];
	public Vector3 velocity[] = new Vector3[MAX_ENEMIES];

	public Animation anim[] = new Animation[MAX_ENEMIES];
	public float animTime[] = new float[MAX_ENEMIES];
	public Texture frame[] = new Texture[MAX_ENEMIES];
	public float speed[] = new float[MAX_ENEMIES];
	public float attack[] = new float[MAX_ENEMIES];
	public long hitBy[] = new long[MAX_ENEMIES];
	public float timeToCrumble[] = new float[MAX_ENEMIES];


	public void init(Model quadModel) {
		// Enemy idle animation
		{ Texture frames[] = {
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy00.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy01.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy02.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy03.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy04.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy05.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy06.png")),
                new Texture(Gdx.files.internal("Enemy/Idle/Enemy07.png"))
        };
          float time[] = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
          idle = new Animation(frames, time);
        }

		// Enemy (frozen) animation
		{ Texture frames[] = {
				new Texture(Gdx.files.internal("Enemy/Frozen/Frozen00.png")),
		};
		  float time[] = {1.0f};
		  frozen = new Animation(frames, time);
		}

		// Capsule shapes take the cylinder height without the end caps: 1.0 - 2 * 0.35 = 0.3,
		// which gives a total height of 1.0.
		shape = new btCapsuleShapeZ(radius, this.height - radius * 2);

		for (int i = 0 ; i < MAX_ENEMIES ; i++) {
			motion[i] = new MotionState(new Matrix4());
			model[i] = new ModelInstance(quadModel);
			direction[i] = new Vector3();
			position[i] = new Vector3();
			velocity[i] = new Vector3();
			animTime[i] = 0.0f;
			anim[i] = idle;
			frame[i] = idle.textures[0];
			state[i] = State.FREE;
			// Speed is chosen once per slot and is not re-rolled on reset or spawn.
			speed[i] = MathUtils.random(1.0f, 3.0f);
			timeToCrumble[i] = 0.0f;

			btRigidBody.btRigidBodyConstructionInfo info =
					new btRigidBody.btRigidBodyConstructionInfo(0,
							motion[i],
							shape,
							new Vector3());
			body[i] = new btRigidBody(info);
			info.dispose();
			// With mass 0 plus the kinematic flag, the body is moved by code through its motion
			// state rather than by forces.
			body[i].setCollisionFlags(body[i].getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT);
			// Kinematic bodies must stay active or Bullet stops syncing their transforms.
			body[i].setActivationState(Collision.DISABLE_DEACTIVATION);
		}
	}

	public void reset(btDynamicsWorld world) {
		for(int i = 0; i < MAX_ENEMIES; ++i)
		{
			if (state[i] != State.FREE)
				world.removeRigidBody(body[i]); //Ensure free enemies are not part of the physics world
			state[i] = State.FREE;
			attack[i] = MathUtils.random(2.0f, 6.0f);
			// A hitBy of 0 means hitWave with wave number 0 never hits an enemy after a reset.
			hitBy[i] = 0;
		}
		collisionLookup.clear();
		numAlive = 0;
	}

	public void dispose(btDynamicsWorld world) {
		for (int i = 0 ; i < MAX_ENEMIES ; i++) {
			if (state[i] != State.FREE) {
				world.removeRigidBody(body[i]);
			}
			body[i].dispose();
		}
		shape.dispose();
		idle.dispose();
		frozen.dispose();
	}

	public boolean spawn(btDynamicsWorld world, Vector3 position) {
		int ptr = -1;
		for (int i = 0 ; i < MAX_ENEMIES ; i++) {
			// The search wraps: with head 127 it checks slot 127, then 0, 1 and so on.
			if (state[(i+head)%MAX_ENEMIES] == State.FREE) {
				ptr = (i+head)%MAX_ENEMIES;
				head = ptr + 1;
				head %= MAX_ENEMIES;
				break;
			}
		}
		if (ptr < 0) {
			// Could not find enemy, enemy list full!
			return false;
		}

		// Enemy structure initialisation
		state[ptr] = State.ALIVE;
		this.position[ptr].set(position);
		this.anim[ptr] = this.idle;
		// A random start phase keeps enemies out of step with each other.
		this.animTime[ptr] = MathUtils.random(this.idle.totalTime);
		this.velocity[ptr].setZero();

		// Physics initialisation
		world.addRigidBody(body[ptr], (short)CollisionFilterGroups.CharacterFilter, (short)CollisionFilterGroups.AllFilter);
		body[ptr].activate();
		collisionLookup.put(body[ptr], ptr);
		numAlive++;
		return true;
	}

	public void update(float deltaTime, btDynamicsWorld world, Player player, Projectiles projectiles, Camera camera, Audio audio) {
		for (int i = 0 ; i < MAX_ENEMIES ; i++) {
			if (state[i] == State.FREE) { // Free enemies cannot be updated
				// Move well off the playing area
				position[i].set(0, 0, -1000);
				motion[i].transform.setToTranslation(position[i]);
				continue;
			}

			// On an ALIVE enemy the two hits go DEAD and then FREE. On a DEAD one the first hit
			// frees it and the second does nothing.
			if (position[i].z < -1) { // If the enemy falls over the lip of the world. Instantly destroy it.
				hit(i, world, camera, audio);
				hit(i, world, camera, audio);
			}
			// If an enemy is frozen. Slowly "crumble" it away
			if (state[i] == State.DEAD) {
				this.anim[i] = frozen; // Ensure frozen animation is used
				timeToCrumble[i] -= deltaTime;
				if (timeToCrumble[i] < 0) { // Check crumble time
					hit(i, world, camera, audio);
				}
			}

			// The only state in which we perform movement updates.
			if (state[i] == State.ALIVE) {
				// If it is time to throw a projectile (i.e. fireball), retarget player and throw.
				if (attack[i] < 0) {
					attack[i] = MathUtils.random(2.0f, 6.0f); // Reset firing timer.
					projectiles.spawn(world, position[i], velocity[i]);
					audio.playSound(Audio.SoundType.ENEMY_FIREBALL, camera.position, camera.direction, position[i]);
				}
				attack[i] -= deltaTime;
				direction[i].set(player.position);

				direction[i].sub(position[i]);

				// The direction is normalised only beyond 1 unit, so inside that range it shrinks
				// with distance and the enemy slows as it nears the player.
				if (direction[i].len2() > 1.0f) {
					direction[i].nor();
				}
			} else { // If the enemy is frozen... there's nothing to do.
				direction[i].setZero();
			}

			Movement.move(deltaTime, world, body[i], shape, position[i], velocity[i], direction[i], speed[i], motion[i]);

			model[i].transform.setToTranslation(position[i]);			
			model[i].transform.rotate(Vector3.Z, camera.yaw); //Billboard the enemy
			if (state[i] == State.ALIVE) { // Dead enemies don't count time passing
				animTime[i] += deltaTime; // For animations.
			}
			// This keeps animTime within [0, totalTime).
			animTime[i] %= anim[i].totalTime; // Advance animation frames
			frame[i] = anim[i].getFrame(animTime[i]);
			// The current frame is written into the diffuse texture of every material on every
			// update.
			for (Material m : model[i].materials) {
				TextureAttribute t = (TextureAttribute)m.get(TextureAttribute.Diffuse);
				t.textureDescription.texture = frame[i];
				m.set(t);
			}
		}
	}

	public void render(ModelBatch batch) {
		for (int i = 0 ; i < MAX_ENEMIES ; i++) {
			if (state[i] == State.FREE)
				continue;
			batch.render(model[i]);
		}
	}

	/**
	 * Hits the enemy at most once per wave number.
	 */
	public void hitWave(int i, btDynamicsWorld world, long waveNum, Camera camera, Audio audio) {
		if (waveNum != hitBy[i]) {
			hit(i, world, camera, audio);
			hitBy[i] = waveNum;
		}
	}

	/**
	 * ALIVE goes to DEAD with a sound and the crumble timer, and DEAD goes to FREE with the body
	 * removed. A FREE slot is left alone.
	 */
	public void hit(int i, btDynamicsWorld world, Camera camera, Audio audio) {
		if (state[i] == State.ALIVE) { // If the enemy is alive
			state[i] = State.DEAD; // Kill the enemy
			// numAlive counts only ALIVE enemies, so it drops at death, not when the slot is
			// freed.
			numAlive--;
			// Plays kill sound and begins crumbling timer
			audio.playSound(Audio.SoundType.ENEMY_DEATH, camera.position, camera.direction, position[i]);
			timeToCrumble[i] = timeDead;
		} else if (state[i] == State.DEAD) { // If the enemy is already dead
			state[i] = State.FREE; // Set state to free
			world.removeRigidBody(body[i]); // Remove the enemy from physics
			collisionLookup.remove(body[i]); // Remove collision records
		}
	}

	public int getNumEnemiesAlive() {
		return numAlive;
	}

}
