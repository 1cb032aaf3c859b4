/*
 * Runs the game: create loads the floor and quad models, builds a Bullet world with a static floor
 * body, sets up the player, enemies, projectiles, fountains, camera and audio, then calls reset.
 * Each render frame steps input, game logic, wave spawning and physics, then draws the floor, the
 * billboarded actors and the overlay. The game starts in MENU, where deltaTime stays 0 until a key
 * is pressed, so the clock and physics do not advance. The subsystems share the one physics world,
 * which create must build before any update or spawn runs.
 */
package com.norranix.octogone;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.DebugDrawer;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseProxy.CollisionFilterGroups;
import com.badlogic.gdx.physics.bullet.collision.btBvhTriangleMeshShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.physics.bullet.linearmath.btIDebugDraw.DebugDrawModes;
import com.badlogic.gdx.utils.UBJsonReader;

public class Core extends ApplicationAdapter {

    public enum gameState {MENU, GAME};

	public ModelBatch batch;
	public G3dModelLoader loader;

	// Models used in the game
	public Model octoModel; //octagonal floor.
	public Model quadModel; //enemies, effects.

	public InputPoller input = new InputPoller();
	public DebugDrawer debugDrawer; //for debugging physics model
	private ImmediateModeRenderer20 imRender;

	public ModelInstance octagon;
	public btBvhTriangleMeshShape shape;
	public btRigidBody body;
	public MotionState motion;

	public BoundingBox box = new BoundingBox();

	public btDynamicsWorld world; //Physics world defining the scene
	public btDbvtBroadphase broadphase;
	public btDefaultCollisionConfiguration config;
	public btCollisionDispatcher dispatcher;
	public btSequentialImpulseConstraintSolver solver;

	public int wave;
	public int enemyTickets = 0;
	public Vector3 spawnPoint = new Vector3();

	public Player player = new Player();
	public Enemies enemies = new Enemies();
	public Projectiles projectiles = new Projectiles();
	public Audio audio = new Audio();
	public Fountains fountains = new Fountains();
	public Camera camera;

	public float deltaTime = 0;
	public float gameClock;

	public boolean viewDebugInfo = false;
	public boolean viewOverlay = false;

	public Overlay overlay;

	public gameState gState;

	public boolean fullScreen;


    public void create () {
		gamePrefs();

		Bullet.init(false, false);
		batch = new ModelBatch();
		loader = new G3dModelLoader(new UBJsonReader());

        octoModel = loader.loadModel(Gdx.files.internal("Octagon.g3db"));
        octoModel.calculateBoundingBox(box);
        // Floor materials keep depth writes on but blend by source alpha, so translucent texels
        // show what is behind them.
        for (Material m : octoModel.materials) {
            DepthTestAttribute depth = new DepthTestAttribute();
            depth.depthMask = true;
            m.set(depth);
            BlendingAttribute blend = new BlendingAttribute();
            blend.sourceFunction = GL20.GL_SRC_ALPHA;
            blend.destFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;
            m.set(blend);
        }

		quadModel = loader.loadModel(Gdx.files.internal("Quad.g3db"));
		// Quad materials turn depth writes off, so overlapping translucent billboards do not hide
		// each other through their clear pixels.
		for (Material m : quadModel.materials) {
			DepthTestAttribute depth = new DepthTestAttribute();
			depth.depthMask = false;
			m.set(depth);
			BlendingAttribute blend = new BlendingAttribute();
			blend.sourceFunction = GL20.GL_SRC_ALPHA;
			blend.destFunction = GL20.GL_ONE_MINUS_SRC_ALPHA;
			m.set(blend);
		}

		octagon = new ModelInstance(octoModel);
		debugDrawer = new DebugDrawer();
		debugDrawer.setDebugMode(DebugDrawModes.DBG_MAX_DEBUG_DRAW_MODE);
		imRender = new ImmediateModeRenderer20(false, true, 0);

		broadphase = new btDbvtBroadphase();
		config = new btDefaultCollisionConfiguration();
		dispatcher = new btCollisionDispatcher(config);
		solver = new btSequentialImpulseConstraintSolver();
		world = new btDiscreteDynamicsWorld(dispatcher, broadphase, solver, config);
		// Gravity points down Z, which matches the camera's up axis set below.
		world.setGravity(new Vector3(0, 0, -20));

		//physics based on floor model
		shape = new btBvhTriangleMeshShape(octoModel.meshParts, true);
		motion = new MotionState(octagon.transform);
		// Mass 0 makes this a static body in Bullet, so it never moves under gravity or contacts.
		btRigidBody.btRigidBodyConstructionInfo constructionInfo = new btRigidBody.btRigidBodyConstructionInfo(0f, motion, shape, Vector3.Zero);
		body = new btRigidBody(constructionInfo);
		body.setFriction(0.5f);
		body.setRollingFriction(0.1f);
		body.setRestitution(0.1f);
		// The construction info is only needed while building the body, so it is freed at once.
		constructionInfo.dispose();

		world.addRigidBody(body, (short)CollisionFilterGroups.StaticFilter, (short)CollisionFilterGroups.AllFilter);
		world.setDebugDrawer(debugDrawer);

		player.init(world, quadModel, loader); //Load player model and physics
		enemies.init(quadModel); //Enemy models and physics
		projectiles.init(quadModel); //Projectile models and physics
		fountains.init(loader); //Fountain models

		camera = new Camera(75f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.near = 0.15f;
		camera.far = 400;
		camera.up.set(Vector3.Z);

		Gdx.gl.glClearColor(0.54f, 0.73f, 0.82f, 0f);
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);

		Gdx.input.setCursorCatched(true);

		input.init();
		audio.init();

		gState = gameState.MENU;
		gameClock = 0;
		// The overlay is built while wave is still 0, before reset runs.
		overlay = new Overlay(wave);
		reset();
	}

	public void reset() {
        // Saves preferences first, which also stores any high score or wave recorded while the
        // player was dead.
        GamePrefs.instance.saveSettings();
		gameClock = 0;
		wave = 0;
		enemyTickets = 0;
		player.reset();
		enemies.reset(world);
		projectiles.reset(world);
		fountains.reset();
		overlay.gameOver = false;
	}

	public void render () {
		// In MENU, deltaTime keeps its last value, which is 0 on first launch, so the clock,
		// movement and physics stand still until the first key press.
		if (gState == gameState.GAME) {
			input.poll(); //Gather keyboard information
			deltaTime = Gdx.graphics.getDeltaTime();
		}
		else if (input.keypressed())  {
			gState = gameState.GAME;
		}


		if (player.alive) {
			gameClock += deltaTime;
		} else {
			GamePrefs.instance.highScore(gameClock);
			GamePrefs.instance.highWave(wave);
		}

		if (input.reset()) {
			reset(); //Reset the entire scene
		}

		if (input.jump) {
			player.jump();
		}

		player.update(deltaTime, world, camera, enemies, input, audio, overlay); //Update player inputs and physics model.
		enemies.update(deltaTime, world, player, projectiles, camera, audio); //Enemy movement and physics
		projectiles.update(deltaTime, world, player, camera,audio);
		fountains.update(deltaTime, player, audio);

		// Is the current wave over?
		if (enemies.getNumEnemiesAlive() < 1) {
			// No sound plays on the first frame, when wave goes from 0 to 1.
			if (wave > 0) {
				audio.pauseMusicAndStopSound(2.5f);
				audio.playSound(Audio.SoundType.WAVE_START, player.position, player.direction, player.position, true); //New Wave!
			}
			wave++;
			// Each new wave adds wave * 8 tickets: wave 1 adds 8, wave 2 adds 16, and wave 3 adds
			// 24.
			enemyTickets += wave * 8;
			overlay.setWaveNum(wave);
		}

		while (enemyTickets > 0) {
			// Half the floor's Y extent gives the distance from the centre to the edge, and Z
			// lifts the spawn point by half an enemy height.
			spawnPoint.set(0, box.getHeight() / 2, enemies.height / 2); //Spawn at the edge of the floor
			spawnPoint.rotate(Vector3.Z, MathUtils.random(360f)); //Random position round the wall
			if (enemies.spawn(world, spawnPoint)) {
				enemyTickets--;
			} else {
				// If the enemy pool is full, spawning stops and the leftover tickets carry over,
				// so they are tried again on later frames.
				break;
			}
		}


		// Step forward the physics simulation by deltaTime
		world.stepSimulation(deltaTime, 8, 1f / 60f);

		// Clear screen, ready for new render.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		//Update camera
		camera.update();

		//Octagon must be rendered first
		batch.begin(camera);
		// The floor is drawn first, while depth writes are on, so the billboards drawn after it
		// are depth-tested against it.
		batch.render(octagon);
		batch.flush(); //Draw the octagon before depth writes are disabled
		Gdx.gl.glDepthMask(false);
		//Draw enemies
		enemies.render(batch);
		projectiles.render(batch);
		fountains.render(batch);
		player.render(batch);
		Gdx.gl.glDepthMask(true);
		batch.end();

		if (Gdx.input.isKeyJustPressed(Input.Keys.SEMICOLON))
			viewDebugInfo = !viewDebugInfo;


        if (Gdx.input.isKeyJustPressed(Input.Keys.F)) {
			// Only the stored setting changes here; gamePrefs applies fullscreen when create runs.
			GamePrefs.instance.fullScreen = !GamePrefs.instance.fullScreen;
            GamePrefs.instance.saveSettings();
        }

		if (viewDebugInfo) {
			debugDrawer.begin(camera);
			world.debugDrawWorld();
			debugDrawer.end();
		}


		audio.update(deltaTime);

        if (gState == gameState.GAME) {
            overlay.draw(gameClock);
        } else {
            overlay.drawMenu(); //Draw start screen
        }
	}
	
	public void dispose () {
		// Enemies and the player take the world so they can remove their bodies before the world
		// itself is disposed.
		projectiles.dispose();
		player.dispose(world);
		enemies.dispose(world);
		fountains.dispose();
		world.dispose();
		config.dispose();
		dispatcher.dispose();
		solver.dispose();
		broadphase.dispose();
		octoModel.dispose();
		quadModel.dispose();
		batch.dispose();
		debugDrawer.dispose();
		imRender.dispose();
		audio.dispose();
	}

	/**
	 * Raises the wave and announces it without adding enemy tickets, unlike the wave change inside
	 * render.
	 */
	public void newWave() {
		wave++;
		overlay.setWaveNum(wave);
		audio.playSound(Audio.SoundType.WAVE_START, player.position, player.direction, player.position);
	}

	//Load saved preferences and apply fullscreen if enabled
	public void gamePrefs() {
		GamePrefs.instance.load();
		if (GamePrefs.instance.fullScreen) {
			fullScreen = true;
			// Uses the monitor's current display mode, so the resolution does not change.
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		}
	}
}
