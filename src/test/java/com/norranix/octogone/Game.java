package com.norranix.octogone;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import org.mockito.invocation.Invocation;

/** Test harness: headless libGDX with a mocked GL, input, clock and audio, under a real Core driven frame by frame. */
class Game {
	/**
	 * Fixed delta for every frame, so n frames is n/60 s of game time: 60 frames is one second.
	 */
	static final float FRAME = 1 / 60f;
	static GL20 gl;
	static Input input;
	static Graphics graphics;
	static List<Sound> played = new ArrayList<Sound>();

	/** A new Core on fresh settings, created as the launcher does, showing its menu. */
	static Core start() {
		// Gdx.app must exist before the preferences can be read.
		setUp();
		// Cleared and flushed so a start sees no best time, best wave or saved setting from an
		// earlier test.
		prefs().clear();
		prefs().flush();
		return create();
	}

	/** A later start of the game: settings kept. */
	static Core create() {
		Core core = new Core();
		core.create();
		return core;
	}

	/** Started and in play: a key pressed on the menu. */
	static Core play() {
		Core core = start();
		core.render();
		tap(core, Input.Keys.ANY_KEY);
		return core;
	}

	/** Enemies hold their fire and the opening line's pause is over. */
	static void calm(Core core) {
		Arrays.fill(core.enemies.attack, 1000f);
		core.audio.unpauseTime = 0;
	}

	static void setUp() {
		// Kept for the whole run, so only one headless application is ever made; the rest of the
		// setup is redone per test.
		if (Gdx.app == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// A negative rate leaves the headless loop idle, so frames run only when a test calls
			// render.
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {}, config);
		}
		// Fixed seed so spawns and other random picks repeat from run to run.
		MathUtils.random.setSeed(7);
		gl = mock(GL20.class);
		// Handles must be nonzero and compile, link and integer queries must report success, or
		// shader and buffer setup treats the mocked GL as failing.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer)i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		doAnswer(i -> ((IntBuffer)i.getArgument(1)).put(0, 16)).when(gl).glGetIntegerv(anyInt(), any());
		Gdx.gl = Gdx.gl20 = gl;
		graphics = spy(new MockGraphics());
		// Every frame reports the same delta, so elapsed time follows the frame count exactly.
		doReturn(FRAME).when(graphics).getDeltaTime();
		doReturn(1280).when(graphics).getWidth();
		doReturn(720).when(graphics).getHeight();
		Gdx.graphics = graphics;
		input = mock(Input.class);
		when(input.getX()).thenReturn(640); // mouse at rest in the centre
		Gdx.input = input;
		played.clear();
		Gdx.audio = mock(com.badlogic.gdx.Audio.class);
		// Each loaded sound is its own mock, and every play() is recorded in played, in order.
		when(Gdx.audio.newSound(any())).thenAnswer(i -> {
			Sound s = mock(Sound.class);
			when(s.play()).thenAnswer(p -> {
				played.add(s);
				return 1L;
			});
			return s;
		});
		when(Gdx.audio.newMusic(any())).thenAnswer(i -> mock(Music.class));
	}

	static Preferences prefs() {
		return Gdx.app.getPreferences("octo-gone.5.prefs");
	}

	static void frames(Core core, int n) {
		for (int i = 0; i < n; i++)
			core.render();
	}

	/** One frame with the key just pressed. */
	static void tap(Core core, int key) {
		// True for exactly one render, then false again, like a real key press.
		when(input.isKeyJustPressed(key)).thenReturn(true);
		core.render();
		when(input.isKeyJustPressed(key)).thenReturn(false);
	}

	static void hold(int key, boolean down) {
		when(input.isKeyPressed(key)).thenReturn(down);
	}

	static boolean played(Sound[] family) {
		for (Sound s : family)
			if (played.contains(s))
				return true;
		return false;
	}

	/** The texts the overlay draws in the next frame. */
	static List<String> drawn(Core core) {
		// Spied only once so a later call does not wrap a spy in another spy.
		if (!mockingDetails(core.overlay.font).isSpy())
			core.overlay.font = spy(core.overlay.font);
		// Cleared so only the draws of the coming frame are counted.
		clearInvocations(core.overlay.font);
		core.render();
		List<String> texts = new ArrayList<String>();
		for (Invocation i : mockingDetails(core.overlay.font).getInvocations())
			if (i.getMethod().getName().equals("draw"))
				texts.add(i.getArgument(1).toString());
		return texts;
	}

	/** {pan, volume} of the sound of this family that was set last. */
	static float[] lastPan(Sound[] family) {
		// Picks the setPan call with the highest sequence number across the whole family; throws
		// if none was made.
		Invocation last = null;
		for (Sound s : family)
			for (Invocation i : mockingDetails(s).getInvocations())
				if (i.getMethod().getName().equals("setPan") && (last == null || i.getSequenceNumber() > last.getSequenceNumber()))
					last = i;
		// Arguments 1 and 2 of setPan are pan and volume; argument 0 is the sound id.
		return new float[] {last.getArgument(1), last.getArgument(2)};
	}

	/**
	 * -1 when no slot is alive.
	 */
	static int firstAlive(Enemies enemies) {
		for (int i = 0; i < Enemies.MAX_ENEMIES; i++)
			if (enemies.state[i] == Enemies.State.ALIVE)
				return i;
		return -1;
	}
}
