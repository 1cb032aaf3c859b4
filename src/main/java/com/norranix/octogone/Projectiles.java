/*
 * Manages a fixed pool of 1024 enemy fireballs, each with a kinematic sphere body, a motion state,
 * a camera-facing quad and its own animation clock. init builds every slot once; spawn claims a
 * free slot, gives it a spread-out velocity and adds its body to the world, and recycle takes it
 * out again. update moves each active fireball by hand, tests it against the player body and the
 * player's wave body, and recycles it on a hit or when its lifetime runs out. reset recycles every
 * slot and parks them far below the level.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.Collision;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

public class Projectiles 
{
    /**
     * Pool size; when every slot is active, spawn does nothing.
     */
    public static final int MAX_PROJECTILES = 1024;

    public Animation anim; // Fireball animation
    public btSphereShape shape;
    public PairCallback callback;
    /**
     * Start offset for the free-slot search, moved forward by one on each spawn so searches do not
     * always begin at slot 0.
     */
    public int head = 0;
    /**
     * Only active slots have their body in the world and are updated and drawn.
     */
    public boolean[] active = new boolean[MAX_PROJECTILES];
    public btRigidBody[] body = new btRigidBody[MAX_PROJECTILES];
    public MotionState[] motion = new MotionState[MAX_PROJECTILES];
    public ModelInstance[] model = new ModelInstance[MAX_PROJECTILES];
    public Vector3[] position = new Vector3[MAX_PROJECTILES];
    public Vector3[] velocity = new Vector3[MAX_PROJECTILES];
    /**
     * Seeded in init with a random value in 0..1, so fireballs do not animate in step.
     */
    public float[] animTime = new float[MAX_PROJECTILES]; // Each Enemy fireball should start at a different animation frame
    public Texture[] frame = new Texture[MAX_PROJECTILES]; // Each Fireball has its own Frame depending on its animTime
    /**
     * Set to 6 s on spawn and counted down in update.
     */
    public float[] lifetime = new float[MAX_PROJECTILES];
    
    public void init(Model quadModel)
    {
        // Load animation
        Texture[] textures = {
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-100.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-101.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-102.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-103.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-104.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-105.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-106.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-107.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-108.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-109.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-110.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-111.png")),
                new Texture(Gdx.files.internal("Enemy/Fireball/Untitled-112.png")),
        };
        float[] frameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        anim = new Animation(textures, frameTime);

        shape = new btSphereShape(0.25f);
        callback = new PairCallback();
        
        for (int i = 0; i < MAX_PROJECTILES; i++)
        {
            position[i] = new Vector3();
            velocity[i] = new Vector3();
            model[i] = new ModelInstance(quadModel);
            motion[i] = new MotionState(model[i].transform);
            animTime[i] = MathUtils.random();
            frame[i] = anim.textures[0]; // Start on the first frame of the animation
            lifetime[i] = 0.f;
            
            btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(0.f, motion[i], shape, new Vector3());
            body[i] = new btRigidBody(info);
            info.dispose();
            // Kinematic with zero mass, like the player: the code moves these bodies, not the
            // simulation.
            body[i].setCollisionFlags(body[i].getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT );
            body[i].setActivationState(Collision.DISABLE_DEACTIVATION);
        }
    }
    
    public void reset(btDynamicsWorld world)
    {
        for (int i = 0; i < MAX_PROJECTILES; i++)
        {
            recycle(i, world);
            // Parks every slot at z = -1000, far away from play.
            model[i].transform.setToTranslation(0, 0, -1000);
            motion[i].transform.setToTranslation(0, 0, -1000);
            body[i].setWorldTransform(motion[i].transform);
        }
    }
    
    public void dispose()
    {
        shape.dispose();
    }
    
    /**
     * Searches from head around the ring: with head = 1023, j = 1 checks slot 0. Returns quietly
     * when no slot is free.
     */
    public void spawn(btDynamicsWorld world, Vector3 position, Vector3 direction)
    {
        int i = -1;
        for (int j = 0; j < MAX_PROJECTILES; j++)
        {
            if (!active[(j + head)%MAX_PROJECTILES])
            {
                i = (j + head)%MAX_PROJECTILES;
                head++;
                head %= MAX_PROJECTILES;
                break;
            }
        }
        
        if (i < 0)
            return;
        
        active[i] = true;
        lifetime[i] = 6.f;
        velocity[i].set(direction);
        // Turns the given direction by a random -15..15 degrees about Z, makes it unit length,
        // then gives it a speed of 8 to 10.
        velocity[i].rotate(Vector3.Z, MathUtils.random(-15f, 15f));
        velocity[i].nor();
        velocity[i].scl(MathUtils.random(8f, 10f));
        this.position[i].set(position);
        model[i].transform.setToTranslation(this.position[i]);
        motion[i].transform.setToTranslation(this.position[i]);
        body[i].setWorldTransform(motion[i].transform);
        // Group 0 and mask 0 keep the broadphase from pairing this body with anything; hits are
        // found only by the explicit pair tests in update.
        world.addRigidBody(body[i], (short)0, (short)0);
    }
    
    /**
     * Does nothing for a slot that is already inactive, so a second call on the same slot does no
     * harm.
     */
    public void recycle(int i, btDynamicsWorld world)
    {
        if (!active[i])
            return;
        
        active[i] = false;
        world.removeRigidBody(body[i]);
    }
    
    public void update(float deltaTime, btDynamicsWorld world, Player player, Camera camera, Audio audio)
    {

        for (int i = 0; i < MAX_PROJECTILES; i++)
        {
            if (!active[i])
                continue;
            
            if (lifetime[i] <= 0.f)
                recycle(i, world);

            lifetime[i] -= deltaTime;
            
            // Simple Euler step: position moves by velocity times deltaTime.
            position[i].mulAdd(velocity[i], deltaTime);

            motion[i].transform.setToTranslation(position[i]);

            // The callback only sets hasHit, so it is cleared before testing. It is not cleared
            // again before the wave test; after a player hit, that test's recycle does nothing
            // because the slot is already inactive.
            callback.hasHit = false;

            world.contactPairTest(player.body, body[i], callback);

            if (callback.hasHit)
            {
                player.hit(audio);
                recycle(i, world);
            }

            world.contactPairTest(player.wave.body, body[i], callback);

            if (callback.hasHit)
            {
                recycle(i, world);
            }

            model[i].transform.setToTranslation(position[i]);
            // Turned by the camera's yaw so the quad faces the viewer.
            model[i].transform.rotate(Vector3.Z, camera.yaw);

            // Play Fireball animation:
            animTime[i] += deltaTime;
            // Wrapping by totalTime makes the animation loop.
            animTime[i] %= anim.totalTime;
            frame[i] = anim.getFrame(animTime[i]);

            for (Material m : model[i].materials) // Materials contain textures
            {
                TextureAttribute t = (TextureAttribute)m.get(TextureAttribute.Diffuse);
                t.textureDescription.texture = frame[i];
                m.set(t);
            }
        }
    }

    public void render(ModelBatch batch)
    {
        for (int i = 0; i < MAX_PROJECTILES; i++)
        {
            if (active[i])
                batch.render(model[i]);
        }
    }
}
