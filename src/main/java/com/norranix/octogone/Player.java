/*
 * Controls the player character: a kinematic capsule in the Bullet world, an animated
 * camera-facing quad, a ground shadow and a water-ball aim marker, plus the wave attack it owns.
 * init loads every animation, builds the body, adds it to the world and then calls reset, so it
 * must run before update, render or dispose. Each update turns input into a yaw-relative
 * direction, hands it to Movement.move, moves the camera and marker after the player, picks an
 * animation from the angle between view and movement, and handles firing, footsteps and the
 * one-time opening line. hit and falling below the world both end play.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.ModelLoader;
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
import com.norranix.octogone.Audio.SoundType;

public class Player
{
    /**
     * Capsule aligned with Z; built in init from radius and height and released in dispose.
     */
    public btCapsuleShapeZ shape;
    public Animation idle;
    public Animation death;
    public Animation dead;
    public Animation runF;
    public Animation runR;
    public Animation runL;
    public Animation runB;

    public Texture waterBallTex;

    /**
     * Together with height these size the capsule and set the standing z, which is height / 2 =
     * 0.5.
     */
    public float radius = 0.25f;
    public float height = 1.f;
    public ModelInstance model; // Water Girl
    public ModelInstance shadow; // Shadow
    public ModelInstance waterBall; // Water Ball (aim)

    public btRigidBody body;
    public MotionState motion;
    public Animation currentAnimation;

    public Vector3 directon = new Vector3();
    public float speed = 5;

    // Movement/Physics properties:
    public Vector3 direction = new Vector3();
    public Vector3 position = new Vector3();
    public Vector3 velocity = new Vector3();
    public float yaw;
    public Wave wave;
    public boolean alive;

    /**
     * Scales the aim marker each frame, so at 0 the marker collapses to a point; firing needs it
     * to be at least 1 and sets it back to 0.
     */
    public float armed;
    public Vector3 cameraPosition = new Vector3();

    public Vector3 waterBallPosition = new Vector3();

    /**
     * Footstep timer kept below walkSoundsDelta by a modulo, so one step sound plays about every
     * 0.3 s of movement.
     */
    public float walkSoundsTime = 0.f;
    public float walkSoundsDelta = 0.3f;

    /**
     * Cleared by reset and set on the first update after it, so the opening line plays once per
     * round.
     */
    public boolean openingLinePlayed;

    public Player()
    {
        wave = new Wave();
        alive = true;
    }

    public void init(btDynamicsWorld world, Model quadModel, ModelLoader<ModelLoader.ModelParameters> loader)
    {
        // Load Water Ball (aim) texture
        waterBallTex = new Texture(Gdx.files.internal("WaterBall.png"));

        // Load animation frames (Idle forward)
        Texture[] idleTextures = {
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation00.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation01.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation02.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation03.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation04.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation05.png")),
                new Texture(Gdx.files.internal("Player/Idle/Water_Girl_Animation06.png"))
        };
        // Seven frames at 0.06 s each, one time per texture.
        float[] idleFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        idle = new Animation(idleTextures, idleFrameTime);

        // Load animation (Run forward)
        Texture[] runTextures = {
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation00.png")),
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation01.png")),
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation02.png")),
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation03.png")),
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation04.png")),
                new Texture(Gdx.files.internal("Player/RunF/Water_Girl_Animation05.png"))
        };
        float[] runFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        runF = new Animation(runTextures, runFrameTime);

        // Load animation frames (Death)
        Texture[] deathTextures = {
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation00.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation01.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation02.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation03.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation04.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation05.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation06.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation07.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation08.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation09.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation10.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation11.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation12.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation13.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation14.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation15.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation16.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation17.png"))

        };
        float[] dieFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        death = new Animation(deathTextures, dieFrameTime);

        Texture[] deadTextures = {
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation17.png")),
                new Texture(Gdx.files.internal("Player/Death/Water_Girl__DeathAnimation16.png"))
        };
        // Holds the final death frame for 5 s before a 0.1 s switch to the frame before it, so the
        // body stays still after dying.
        float[] deadFrameTime =
                {
                    5f, // Pause at the end of the Death Animation
                    0.1f,
                };

        dead = new Animation(deadTextures, deadFrameTime);

        // Load animation (Run Right)
        Texture[] runRightTextures = {
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation00.png")),
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation01.png")),
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation02.png")),
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation03.png")),
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation04.png")),
                new Texture(Gdx.files.internal("Player/RunR/Water_Girl_Animation05.png"))
        };
        float[] runRightFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        runR = new Animation(runRightTextures, runRightFrameTime);

        // Load animation (Run Left)
        Texture[] runLeftTextures = {
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation00.png")),
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation01.png")),
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation02.png")),
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation03.png")),
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation04.png")),
                new Texture(Gdx.files.internal("Player/RunL/Water_Girl_Animation05.png"))
        };
        float[] runLeftFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        runL = new Animation(runLeftTextures, runLeftFrameTime);

        // Load animation (Run Backward)
        Texture[] runBackwardTextures = {
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back00.png")),
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back01.png")),
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back02.png")),
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back03.png")),
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back04.png")),
                new Texture(Gdx.files.internal("Player/RunB/Water_Girl_Animation_Back05.png"))
        };
        float[] runBackwardFrameTime = {0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f};
        runB = new Animation(runBackwardTextures, runBackwardFrameTime);

        // Starts with the capsule bottom resting on z = 0.
        position.z = height / 2.f;
        // Bullet's Z capsule takes the cylinder length between the caps, so 1 - 2 * 0.25 = 0.5
        // plus two 0.25 caps gives a total length equal to height.
        shape = new btCapsuleShapeZ(radius, height - radius * 2.f);
        motion = new MotionState(new Matrix4());
        model = new ModelInstance(quadModel);
        shadow = new ModelInstance(quadModel);
        waterBall = new ModelInstance(quadModel);

        // Set Water Textures for Water Ball
        TextureAttribute wd = (TextureAttribute)waterBall.materials.get(0).get(TextureAttribute.Diffuse);
        wd.textureDescription.texture = waterBallTex;
        waterBall.materials.get(0).set(wd);

        // Zero mass and zero inertia, together with the kinematic flag below, mean the simulation
        // never moves this body; code moves it through motion.
        btRigidBody.btRigidBodyConstructionInfo info = new btRigidBody.btRigidBodyConstructionInfo(0.f, motion, shape, new Vector3());
        body = new btRigidBody(info);
        info.dispose();
        body.setCollisionFlags(body.getCollisionFlags() | btCollisionObject.CollisionFlags.CF_KINEMATIC_OBJECT);
        // Stops Bullet from putting the body to sleep, so it keeps taking part in contact tests
        // while standing still.
        body.setActivationState(Collision.DISABLE_DEACTIVATION);
        body.activate();
        // Joins the character group and collides with every group.
        world.addRigidBody(body, (short)CollisionFilterGroups.CharacterFilter, (short)CollisionFilterGroups.AllFilter);

        // The wave must be set up before reset, because reset calls wave.reset.
        wave.init(loader, world);
        reset();
    }

    public void reset()
    {
        position.set(0, 0, height / 2.f);
        direction.setZero();
        velocity.setZero();
        currentAnimation = idle;
        alive = true;
        armed = 0.f;
        yaw = 0.f;
        wave.reset();
        openingLinePlayed = false;
    }
    /**
     * Takes the body out of the world before its shape and body are released, then disposes every
     * animation and the wave.
     */
    public void dispose(btDynamicsWorld world)
    {
        world.removeRigidBody(body);
        shape.dispose();
        body.dispose();
        idle.dispose();
        runF.dispose();
        runR.dispose();
        runL.dispose();
        runB.dispose();
        death.dispose();
        dead.dispose();
        wave.dispose(world);
    }
    /**
     * Runs once per frame after init. The motion transform is written from last frame's position
     * before Movement.move, so the body starts from where the player was left.
     */
    public void update(float deltaTime, btDynamicsWorld world, Camera camera, Enemies enemies, InputPoller input, Audio audio, Overlay overlay)
    {
        motion.transform.setToTranslation(position);

        // Fall out of the world and die
        if (position.z < -1.f)
        {
            hit(audio);
            overlay.gameOver = true;
        }
        else if (velocity.z == 0.f)
        {
            position.z = height / 2.f;
        }

        if (alive)
        {
            // Horizontal input turns the view; Vector3.rotate takes degrees, so each unit of
            // deltaX is 0.1 degree.
            yaw -= input.deltaX * 0.1f;
            // Strafing goes along X and forward along Y, then the vector is turned by yaw so input
            // moves relative to where the camera looks.
            direction.set(input.strafingAxis, input.movementAxis, 0.f);
            direction.rotate(Vector3.Z, yaw);

            // Only vectors longer than 1 are shortened: a diagonal (1, 1) with len2 = 2 becomes
            // unit length, while smaller analog input keeps its magnitude.
            if (direction.len2() > 1)
            {
                direction.nor();
            }
        }
        else
        {
            // A dead player gets no input direction, but Movement.move still runs for this frame.
            direction.setZero();
        }

        Movement.move(deltaTime, world, body, shape, position, velocity, direction, speed, motion);

        if (alive)
        {
            // Exponential follow: at 60 fps deltaTime is about 0.0167, so the camera target moves
            // about 16.7% of the way to the player each frame; a frame of 0.1 s or longer snaps it
            // there.
            float add = Math.min(1.f, deltaTime * 10.f);
            float cur = 1.f - add;

            cameraPosition.scl(cur);
            cameraPosition.mulAdd(position, add);

            // View along +Y tilted down by -0.4, made unit length, then turned by yaw to match the
            // player.
            camera.direction.set(0, 1, -0.4f);
            camera.direction.nor();
            camera.direction.rotate(Vector3.Z, yaw);

            // Camera sits 1.5 behind and 1 above the smoothed target, turned with the same yaw;
            // camera.yaw is shared with other objects that face the camera.
            camera.position.set(0, -1.5f, 1.f);
            camera.position.rotate(Vector3.Z, yaw);
            camera.position.add(cameraPosition);

            camera.yaw = yaw;
        }

        // The aim marker follows at half the camera's rate, so it lags behind the player.
        float add = Math.min(1.f, deltaTime * 5.f);
        float cur = 1.f - add;

        waterBallPosition.scl(cur);
        waterBallPosition.mulAdd(position, add);
        waterBall.transform.setToTranslation(waterBallPosition);

        // camera.direction is unit length and already turned by yaw, so these two steps put the
        // marker two units ahead along the view, then one unit up.
        waterBall.transform.translate(camera.direction);
        waterBall.transform.translate(camera.direction);
        waterBall.transform.translate(0, 0, 1.f);
        waterBall.transform.rotate(Vector3.Z, yaw);
        waterBall.transform.scale(armed, armed, armed);

        // Players actions
        if (velocity.len2() > 0.3f || direction.len2() > 0.1f)
        {
            // Pick the run animation from the angle between camera and movement direction

            float camera_angle = (MathUtils.atan2(camera.direction.x, camera.direction.y) * MathUtils.radiansToDegrees + 360.f) % 360;
            // Both headings are measured from +Y with atan2(x, y) and wrapped into 0..360 degrees.
            float player_angle = (MathUtils.atan2(direction.x, direction.y) * MathUtils.radiansToDegrees + 360.f) % 360;

            // Wraps the difference into -180..180: camera 350 and player 10 give 340, which
            // becomes -20, and that picks runF.
            float diff = camera_angle - player_angle;
            if (diff < -180.f)
                diff += 360.f;
            if (diff >= 180.f)
                diff -= 360.f;

            // Within 60 degrees of the view is forward, -120..0 is right, 0..120 is left and
            // anything else is backward; for example diff = -90 picks runR.
            if(diff > -60.f && diff < 60.f) {
                currentAnimation = runF;
            }
            else if (diff > -120.f && diff < 0.f){
                currentAnimation = runR;
            }
            else if (diff > 0.f && diff < 120.f){
                currentAnimation = runL;
            }
            else {
                currentAnimation = runB;
            }
            // Plays a step on the frame where adding one more deltaTime would pass the interval,
            // just before the timer wraps; dead players make no steps.
            walkSoundsTime += deltaTime;
            walkSoundsTime %= walkSoundsDelta;
            if(alive && walkSoundsTime + deltaTime > walkSoundsDelta) {
                audio.playSound(SoundType.PLAYER_FOOTSTEP, position, direction, position);
            }
        }
        else if (!alive)
        {
            currentAnimation = death;

            // Switches to the held dead pose when the next step would pass the end of the death
            // animation, and keeps the game-over flag set while the player lies still.
            if (death.currentTime + deltaTime > death.totalTime) // On the next frame of deltatime, the current animation will be the last one. Set dead texture now
            {
                currentAnimation = dead;
            }
            overlay.gameOver = true;
        }
        else
        {
            currentAnimation = idle;
        }

        // Restart the animations not in use
        if(alive) {
            death.resetAnimation();
            dead.resetAnimation();
        } else {
            runF.resetAnimation();
            runR.resetAnimation();
            runL.resetAnimation();
            runB.resetAnimation();
            idle.resetAnimation();
        }

        // Update player model
        currentAnimation.update(deltaTime);
        model.transform.setToTranslation(position);
        model.transform.rotate(Vector3.Z, yaw);

        // Every material of the quad gets the current frame as its diffuse texture.
        for (Material m : model.materials)
        {
            TextureAttribute t = (TextureAttribute) m.get(TextureAttribute.Diffuse);
            t.textureDescription.texture = currentAnimation.currentFrame;
            m.set(t);
        }

        // The shadow sits 0.01 above the capsule bottom, so at standing height 0.5 it lies at z =
        // 0.01.
        shadow.transform.setToTranslation(position);
        shadow.transform.translate(0, 0, -height / 2.f + 0.01f);
        shadow.transform.rotate(Vector3.X, -90);

        // When dead or below 1, armed only drops toward 0 and is clamped there; only an alive
        // player with armed at least 1 who presses fire spawns a wave at the player's position and
        // yaw.
        if (!alive)
        {
            armed -= deltaTime;
            if (armed < 0.f)
                armed = 0.f;
        }
        else if (armed < 1.f)
        {
            armed -= deltaTime;
            if (armed < 0.f)
                armed = 0.f;
        }
        else if (input.fire)
        {
            armed = 0.f;
            wave.spawn(position, yaw);
            audio.playSound(SoundType.PLAYER_GRUNT, position, direction, position);
            audio.playSound(SoundType.PLAYER_WATERTHROW, position, direction, position);
        }

        // The wave updates every frame, even after death.
        wave.update(deltaTime, world, enemies,camera, audio);
        if(!openingLinePlayed) {
            openingLinePlayed = true;
            // Music is paused and other sounds stopped before the opening line plays.
            audio.pauseMusicAndStopSound(4.0f);
            audio.playSound(SoundType.OPENING_LINE, position, direction, position, true);
        }
    }
   
    /**
     * Draws the wave first, then the player quad, shadow and aim marker.
     */
    public void render(ModelBatch batch)
    {
        wave.render(batch);
        batch.render(model);
        batch.render(shadow);
        batch.render(waterBall);
    }
    /**
     * The alive check makes the death audio play only once; later calls just keep alive false.
     */
    public void hit(Audio audio)
    {
        if (alive)
        {
            audio.pauseMusicAndStopSound(5.0f);
            audio.playSound(SoundType.PLAYER_DEATH, position, direction, position, true);
        }
        alive = false;
    }

    public void jump() {
        // Jumps only when vertical speed is within ±0.04; horizontal speed above 0.1 on X or Y
        // gives a jump speed of 2.4 instead of 4.
        if (alive && velocity.z < 0.04f && velocity.z > -0.04f) { // Only jump when not moving vertically
            // Moving horizontally gives a lower jump
            if(Math.abs(velocity.x) > 0.1f || Math.abs(velocity.y) > 0.1f) {
                velocity = new Vector3(velocity.x, velocity.y, 2.4f);
            } else {
                velocity = new Vector3(velocity.x, velocity.y, 4f);
            }
        }
    }
}
