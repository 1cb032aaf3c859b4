/*
 * Drives one reusable translucent wave effect that travels along a heading, swells then fades, and
 * strikes enemies it touches. init loads the model and creates a kinematic physics body that
 * follows the model transform through MotionState, then parks the wave via reset. spawn starts a
 * run, update advances it each frame and tests overlap against every active enemy, and render
 * draws it only while lifetime is positive. The same object is re-spawned rather than re-created,
 * so dispose should be called once.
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
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCompoundShape;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

public class Wave
{
	public static final float LIFETIME  = 3f;
	public static final float HALF_LIFE = 1.5f;

	public ModelInstance   model;
	public Model           modelDef;
	public MotionState     motion;
	public btCompoundShape shape;
	public btRigidBody     body;
	private PairCallback    callback;

	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();
	public float   scale    = 1f;
	public float   lifetime;
	public float   speed    = 8f;
	public float   yaw      = 0f;

	public long id = 0; // Spawn count

	public void init(ModelLoader<ModelLoader.ModelParameters> loader, btDynamicsWorld world)
	{
		modelDef = loader.loadModel(Gdx.files.internal("Wave.g3db"));

		// Disabling depth writes and enabling alpha blending lets objects behind the wave still
		// show through it.
		for(Material m : modelDef.materials)
		{
			DepthTestAttribute depth = new DepthTestAttribute();
			depth.depthMask = false;
			m.set(depth);
			BlendingAttribute blend = new BlendingAttribute();
			blend.sourceFunction = GL20.GL_SRC_ALPHA;
			blend.destFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;
			m.set(blend);
		}

		model = new ModelInstance(modelDef);
		motion = new MotionState(model.transform);

		BoundingBox box = new BoundingBox();
		modelDef.calculateBoundingBox(box);

		// btBoxShape takes half-extents, hence the halving of each bounding-box dimension.
		btBoxShape bs = new btBoxShape(new Vector3(box.getWidth() / 2f, box.getHeight() / 2f, box.getDepth() / 2f));

		Matrix4 offset = new Matrix4();
		// The box sits one unit up from the body origin inside the compound shape.
		offset.translate(0f, 1f, 0f);
		shape = new btCompoundShape(false, 1);
		shape.addChildShape(offset, bs);

		// Zero mass with zero inertia, combined with the kinematic flag below, means the body is
		// positioned by its motion state instead of by simulated forces.
		btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(0f, motion, shape, Vector3.Zero);
		body = new btRigidBody(info);
		info.dispose();

		body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT);
		body.setActivationState(Collision.DISABLE_DEACTIVATION);
		// Hits are found with explicit pair tests in update()
		world.addRigidBody(body, (short) 0, (short) 0);

		callback = new PairCallback();

		reset();
	}

	/**
	 * Lifetime 0 keeps render from drawing and update from testing hits, and z = -1000 parks the
	 * body far away.
	 */
	public void reset()
	{
		lifetime = 0f;
		position.set(0f, 0f, -1000f);
		id = 0;
	}

	public void dispose(btDynamicsWorld world)
	{
		world.removeRigidBody(body);

		modelDef.dispose();
	}

	public void update(float deltaTime, btDynamicsWorld world, Enemies enemies, Camera camera, Audio audio)
	{
		lifetime -= deltaTime;
		if(lifetime > 0f)
		{
			position.mulAdd(velocity, deltaTime);

			// Grow during the first half of the lifetime, shrink during the second
			if(lifetime > HALF_LIFE)
			{
				// Maps lifetime 3→1.5 onto scale 0→1, e.g. at lifetime 2.25: (1.5 − 0.75) / 1.5 =
				// 0.5.
				scale = HALF_LIFE - (lifetime - HALF_LIFE);
				scale /= HALF_LIFE;
			}
			else
			{
				// Maps lifetime 1.5→0 onto scale 1→0, e.g. at 0.75 the scale is 0.5.
				scale = lifetime / HALF_LIFE;
			}

			for(int i = 0; i < Enemies.MAX_ENEMIES; i++)
			{
				if(enemies.state[i] == Enemies.State.FREE) continue;

				// The flag must be cleared before each test because the callback is shared across
				// enemies.
				callback.hasHit = false;
				world.contactPairTest(enemies.body[i], body, callback);
				if(callback.hasHit)
				{
					// The spawn id lets hitWave distinguish successive runs of this wave.
					enemies.hitWave(i, world, id, camera, audio);
				}
			}
		}
		else
		{
			position.set(0f, 0f, -1000f);
		}

		motion.transform.setToTranslation(position);
		motion.transform.rotate(Vector3.Z, yaw);
		// Height only shrinks to half, since y scale = scale / 2 + 0.5 spans 0.5 to 1 while depth
		// spans 0 to 1.
		motion.transform.scale(1f, scale / 2f + 0.5f, scale);
	}

	public void render(ModelBatch batch)
	{
		if(lifetime > 0f)
		{
			batch.render(model);
		}
	}

	public void spawn(Vector3 position, float yaw)
	{
		lifetime = LIFETIME;
		scale = 0f;
		this.position.set(position);
		this.yaw = yaw;

		// Both the velocity rotation and the transform rotation in update use degrees around Z, so
		// the wave travels along its facing.
		velocity.set(0f, speed, 0f);
		velocity.rotate(Vector3.Z, yaw);

		id++;
	}
}
