/*
 * Runs a real Core through the headless Game harness, one test per thing the player can see or do,
 * from the menu to quitting. Each test starts from Game.start or Game.play, which clear the saved
 * settings and seed the random source with 7, so enemy placement repeats from run to run. Between
 * render calls, input comes from stubbing the mocked Input or a mocked Controller, and every frame
 * is 1/60 s long. Results are read from Core's fields, from the sounds that were played, from the
 * overlay's draw calls and from GL calls, and each test disposes the Core it built.
 */
package com.norranix.octogone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.mappings.Xbox;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.BulletBase;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** One test for each job of the game, through Core as the launcher runs it. */
class JobsTest {

	@Test
	void startLoadsTheArenaAndShowsTheMenuWithMusic() {
		// Game.start leaves Core on the menu, and Game.drawn then renders one more frame through a
		// spied font to collect the texts. The credits line is matched word for word.
		Core core = Game.start();
		List<String> texts = Game.drawn(core);
		assertEquals(Core.gameState.MENU, core.gState);
		assertTrue(texts.containsAll(Arrays.asList("OCTO-GONE!", "Press Any Key To Start",
				"Sam Rivera, Dana Kole, Lee Marsh, Pat Quinn")));
		// The floor's height comes out at 40 within 0.5, and eight enemies are already alive
		// behind the menu.
		assertEquals(40, core.box.getHeight(), 0.5f); // the octagon floor
		assertEquals(8, core.enemies.getNumEnemiesAlive()); // the arena behind the menu
		verify(core.audio.currentMusic).setLooping(true);
		verify(core.audio.currentMusic, atLeastOnce()).play();
		assertTrue(Game.played(core.audio.openingLine));
		core.dispose();
	}

	@Test
	void anyKeyOnTheMenuStartsPlayAndTheClock() {
		Core core = Game.start();
		// The clock stays at 0 through 30 menu frames, so it only runs in GAME.
		Game.frames(core, 30);
		assertEquals(0, core.gameClock);
		Game.tap(core, Input.Keys.ANY_KEY);
		Game.frames(core, 30);
		assertEquals(Core.gameState.GAME, core.gState);
		// 30 frames at 1/60 s give 0.5 s. The tolerance of 0.01 is smaller than one frame's
		// 0.0167, so the frame in which the key was tapped must not add to the clock.
		assertEquals(0.5f, core.gameClock, 0.01f);
		core.dispose();
	}

	@Test
	void keysMoveHerTheMouseTurnsHerAndTheCameraFollows() {
		Core core = Game.play();
		Game.calm(core);
		Game.hold(Input.Keys.W, true);
		List<BulletBase> sweeps = new ArrayList<BulletBase>();
		// CALLS_REAL_METHODS keeps the real Movement, and each sweep's result is recorded as it is
		// returned. The try block closes the static mock once the 30 frames are done.
		try (MockedStatic<Movement> movement = mockStatic(Movement.class, CALLS_REAL_METHODS)) {
			movement.when(() -> Movement.sweep(any(), any(), any(), any(), any())).thenAnswer(i -> {
				sweeps.add((BulletBase)i.callRealMethod());
				return sweeps.get(sweeps.size() - 1);
			});
			Game.frames(core, 30);
		}
		assertTrue(sweeps.size() > 30 && sweeps.stream().allMatch(BulletBase::isDisposed)); // each sweep's native callback freed
		assertTrue(core.player.position.y > 1.5f);
		assertSame(core.player.runF, core.player.currentAnimation);
		assertTrue(Game.played(core.audio.playerFootsteps));
		assertTrue(core.camera.position.y < core.player.position.y); // behind her
		Game.hold(Input.Keys.W, false);
		Game.hold(Input.Keys.D, true);
		Game.frames(core, 10);
		assertSame(core.player.runR, core.player.currentAnimation);
		Game.hold(Input.Keys.D, false);
		Game.hold(Input.Keys.A, true);
		Game.frames(core, 10);
		assertSame(core.player.runL, core.player.currentAnimation);
		Game.hold(Input.Keys.A, false);
		Game.hold(Input.Keys.S, true);
		Game.frames(core, 10);
		assertSame(core.player.runB, core.player.currentAnimation);
		Game.hold(Input.Keys.S, false);
		// Sixty frames with no key held let her settle back into the idle animation.
		Game.frames(core, 60);
		assertSame(core.player.idle, core.player.currentAnimation);

		// The mouse rests at x 640. Moving it 100 pixels to the right gives a yaw of -10, so
		// turning right makes yaw more negative.
		when(Game.input.getX()).thenReturn(740); // mouse moved right
		core.render();
		assertEquals(-10f, core.player.yaw, 0.01f);
		Game.hold(Input.Keys.W, true);
		float x = core.player.position.x;
		Game.frames(core, 10);
		assertTrue(core.player.position.x > x); // forward is now to the right
		core.dispose();
	}

	@Test
	void spaceJumpsAndSheLandsAgainLowerWhenMoving() {
		Core core = Game.play();
		Game.calm(core);
		// peakOfJump starts from standing. She must land back at the resting height of 0.5 within
		// 1e-4 before the moving jumps are measured.
		float standing = peakOfJump(core);
		assertTrue(standing > 1f);
		assertEquals(0.5f, core.player.position.z, 1e-4f);
		Game.hold(Input.Keys.W, true);
		Game.frames(core, 10);
		assertTrue(peakOfJump(core) < standing);
		Game.hold(Input.Keys.W, false);
		Game.hold(Input.Keys.S, true);
		Game.frames(core, 10);
		assertTrue(peakOfJump(core) < standing); // backwards too
		assertTrue(core.player.alive);
		core.dispose();
	}

	/**
	 * The tap frame itself is not sampled. The 90 frames that follow (1.5 s) must cover the whole
	 * jump, because callers expect her to have landed once it returns.
	 */
	private static float peakOfJump(Core core) {
		Game.tap(core, Input.Keys.SPACE);
		float peak = 0;
		for (int i = 0; i < 90; i++) {
			core.render();
			peak = Math.max(peak, core.player.position.z);
		}
		return peak;
	}

	@Test
	void aFountainFillsHerWaterThenVanishesForTenSeconds() {
		Core core = Game.play();
		Game.calm(core);
		Vector3 fountain = core.fountains.position[1];
		// The player is placed on fountain 1 at the resting height. Half a second there arms her,
		// and the fountain's cooldown reads about 10 s, give or take 0.5.
		core.player.position.set(fountain.x, fountain.y, 0.5f);
		Game.frames(core, 30);
		assertEquals(1f, core.player.armed);
		assertEquals(10f, core.fountains.cooldown[1], 0.5f);
		assertTrue(Game.played(core.audio.playerWaterRefills));
		core.dispose();
	}

	@Test
	void aFullThrowSendsAWaveThatFreezesEachEnemyOnce() {
		Core core = Game.play();
		Game.calm(core);
		// While she is unarmed, holding the left button throws nothing. Once armed is set to 1,
		// the same held button throws on the next frame and uses up the charge.
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(true);
		core.render();
		assertEquals(0, core.player.wave.id); // nothing to throw yet
		core.player.armed = 1;
		int e = Game.firstAlive(core.enemies);
		// The enemy is set 3 units ahead of her, inside the wave's path.
		core.enemies.position[e].set(0, 3, 0.5f);
		core.render();
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(false);
		assertEquals(1, core.player.wave.id);
		assertEquals(0, core.player.armed);
		Game.frames(core, 60);
		assertEquals(Enemies.State.DEAD, core.enemies.state[e]); // frozen, not shattered by the next frames
		// The wave overlaps the enemy for many frames, yet the death sound plays exactly once.
		assertEquals(1, Collections.frequency(Game.played, core.audio.enemyDeaths[0]));
		Game.frames(core, 30);
		assertTrue(core.player.wave.scale > 0.9f); // grown at half its life
		// After 1 + 60 + 30 + 90 = 181 frames, about 3 s, the wave's lifetime has run out.
		Game.frames(core, 90);
		assertFalse(core.player.wave.lifetime > 0);
		core.dispose();
	}

	@Test
	void whenNoEnemyIsLeftTheNextWaveComesInFromTheEdgeAndChasesHer() {
		Core core = Game.play();
		assertEquals(1, core.wave);
		int e = Game.firstAlive(core.enemies);
		// Wave 1 enemies start 20 units from the centre, and in 60 frames they close in by more
		// than 0.2.
		assertEquals(20, core.enemies.position[e].len(), 0.1f);
		float far = core.enemies.position[e].dst(core.player.position);
		Game.frames(core, 60);
		assertTrue(core.enemies.position[e].dst(core.player.position) < far - 0.2f);
		// Every slot is hit, free ones included, so no enemy is left. The render inside drawn then
		// starts wave 2 with 16 enemies, eight for each wave number.
		for (int i = 0; i < Enemies.MAX_ENEMIES; i++)
			core.enemies.hit(i, core.world, core.camera, core.audio);
		assertTrue(Game.drawn(core).contains("WAVE 2"));
		assertEquals(2, core.wave);
		assertEquals(16, core.enemies.getNumEnemiesAlive());
		assertTrue(Game.played(core.audio.waveStarts));
		core.dispose();
	}

	@Test
	void anEnemysFireballKillsHer() {
		Core core = Game.play();
		Game.calm(core);
		int e = Game.firstAlive(core.enemies);
		core.enemies.position[e].set(0, 3, 0.5f);
		Game.frames(core, 10);
		// Setting attack to 0 makes this enemy fire at once, so the fireball sound is heard within
		// two frames.
		core.enemies.attack[e] = 0;
		Game.frames(core, 2);
		assertTrue(Game.played(core.audio.enemyFireballs));
		Game.frames(core, 30);
		assertFalse(core.player.alive);
		// The fireball that killed her no longer holds projectile slot 0.
		assertFalse(core.projectiles.active[0]);
		Game.frames(core, 30);
		assertTrue(core.player.currentAnimation == core.player.death || core.player.currentAnimation == core.player.dead);
		core.dispose();
	}

	@Test
	void fallingOffTheFloorEndsTheGameAndRecordsTheBest() {
		Core core = Game.play();
		Game.calm(core);
		Game.frames(core, 60);
		// Sixty frames of play first push the clock past 1 s, and then she is moved beyond the
		// floor's edge and falls for 40 frames.
		core.player.position.set(25, 0, 0.5f); // past the edge
		Game.frames(core, 40);
		assertFalse(core.player.alive);
		assertTrue(Game.played(core.audio.playerDeaths));
		assertTrue(Game.drawn(core).contains("GAME OVER: Press [R] or [BACK] to continue"));
		assertTrue(core.gameClock > 1f);
		// The best time equals the clock, and the best wave is 1, the wave she died in.
		assertEquals(core.gameClock, GamePrefs.instance.hScore);
		assertEquals(1, GamePrefs.instance.hWave);
		core.dispose();
	}

	@Test
	void rRestartsAndSavesTheBestForLaterStarts() {
		Core core = Game.play();
		Game.calm(core);
		Game.frames(core, 60);
		// Before she dies, fountain 0 is emptied and a fireball is launched, so the restart has a
		// cooldown and a live projectile to clear.
		Vector3 fountain = core.fountains.position[0];
		core.player.position.set(fountain.x, fountain.y, 0.5f);
		Game.frames(core, 30);
		core.enemies.attack[Game.firstAlive(core.enemies)] = 0;
		core.player.position.set(-25, 0, 0.5f);
		Game.frames(core, 40);
		float best = core.gameClock;
		Game.tap(core, Input.Keys.R);
		assertTrue(core.player.alive);
		assertEquals(0, core.player.position.x);
		assertEquals(0, core.gameClock);
		assertEquals(1, core.wave);
		assertEquals(8, core.enemies.getNumEnemiesAlive());
		assertFalse(core.projectiles.active[0]);
		assertEquals(0, core.fountains.cooldown[0]);
		// Pressing R writes the best time and wave to the saved settings.
		assertEquals(best, Game.prefs().getFloat("hScore", 0));
		assertEquals(1, Game.prefs().getInteger("hWave", 0));
		core.dispose();

		// Game.create keeps the saved settings, like launching the game again, and the new HUD
		// shows the earlier best through the same timeText format.
		Core later = Game.create();
		later.render();
		Game.tap(later, Input.Keys.ANY_KEY);
		List<String> texts = Game.drawn(later);
		assertTrue(texts.contains("BEST TIME: " + later.overlay.timeText(best)));
		assertTrue(texts.contains("BEST WAVE: 1"));
		later.dispose();
	}

	@Test
	void theHudShowsTimeAndWave() {
		Core core = Game.play();
		// The HUD time counts 88 frames plus the frame rendered by drawn, 89 × 1/60 = 1.483 s. It
		// is shown as minutes, seconds and hundredths, 00:01:48, and the tap frame is not counted.
		Game.frames(core, 88);
		List<String> texts = Game.drawn(core);
		assertTrue(texts.contains("TIME: 00:01:48"));
		assertTrue(texts.contains("WAVE 1"));
		core.dispose();
	}

	@Test
	void fFlipsTheSavedFullscreenSettingForTheNextStart() {
		Core core = Game.play();
		// F saves fullscreen as true. A later Core reads it, sets fullScreen and asks the spied
		// graphics for fullscreen mode.
		Game.tap(core, Input.Keys.F);
		assertTrue(Game.prefs().getBoolean("fullscreen", false));
		core.dispose();
		Core later = Game.create();
		assertTrue(later.fullScreen);
		verify(Game.graphics).setFullscreenMode(any());
		Game.tap(later, Input.Keys.F);
		// A default of true makes this pass only if the saved value really is false.
		assertFalse(Game.prefs().getBoolean("fullscreen", true));
		later.dispose();
	}

	@Test
	void semicolonTogglesThePhysicsWireframe() {
		Core core = Game.play();
		Game.tap(core, Input.Keys.SEMICOLON);
		// Once the wireframe is on, a plain frame draws GL_LINES.
		core.render();
		verify(Game.gl, atLeastOnce()).glDrawArrays(eq(GL20.GL_LINES), anyInt(), anyInt());
		Game.tap(core, Input.Keys.SEMICOLON);
		// Invocations are cleared after the second tap, so only the following frame is checked for
		// lines.
		clearInvocations(Game.gl);
		core.render();
		verify(Game.gl, never()).glDrawArrays(eq(GL20.GL_LINES), anyInt(), anyInt());
		core.dispose();
	}

	@Test
	void theXboxPadPlaysTheGameUnlessTheSettingLeavesItOut() {
		Core core = Game.start();
		Controller pad = mock(Controller.class);
		// A mocked pad is plugged into the existing gamepad input, and START on the menu begins
		// play.
		core.input.gpad.pad = pad;
		when(pad.getButton(Xbox.START)).thenReturn(true);
		core.render();
		when(pad.getButton(Xbox.START)).thenReturn(false);
		assertEquals(Core.gameState.GAME, core.gState);
		Game.calm(core);
		// The left stick's vertical axis at -1 moves her toward +y. The right stick at 0.5 turns
		// her, and over 20 frames yaw goes below -30.
		when(pad.getAxis(Xbox.L_STICK_VERTICAL_AXIS)).thenReturn(-1f);
		when(pad.getAxis(Xbox.L_STICK_HORIZONTAL_AXIS)).thenReturn(1f);
		when(pad.getAxis(Xbox.R_STICK_HORIZONTAL_AXIS)).thenReturn(0.5f);
		Game.frames(core, 20);
		assertTrue(core.player.position.y > 0.5f);
		assertTrue(core.player.yaw < -30f); // the right stick turned her right
		when(pad.getAxis(Xbox.L_STICK_VERTICAL_AXIS)).thenReturn(0f);
		when(pad.getAxis(Xbox.L_STICK_HORIZONTAL_AXIS)).thenReturn(0f);
		when(pad.getAxis(Xbox.R_STICK_HORIZONTAL_AXIS)).thenReturn(0f);
		// The sticks are released and she is given 60 frames to settle before A is held to jump.
		Game.frames(core, 60);
		when(pad.getButton(Xbox.A)).thenReturn(true);
		Game.frames(core, 10);
		assertTrue(core.player.position.z > 0.6f);
		core.player.armed = 1;
		when(pad.getAxis(Xbox.R_TRIGGER)).thenReturn(1f);
		core.render();
		assertEquals(1, core.player.wave.id);
		// BACK restarts the game, which clears the thrown wave's id and the clock.
		when(pad.getButton(Xbox.BACK)).thenReturn(true);
		core.render();
		assertEquals(0, core.player.wave.id);
		assertEquals(0, core.gameClock);
		core.dispose();

		// With the gamepad setting saved as false, the next Core creates no gamepad input at all.
		Game.prefs().putBoolean("gamepad", false).flush();
		Core later = Game.create();
		assertNull(later.input.gpad);
		later.dispose();
	}

	@Test
	void soundsFallWithDistancePanByDirectionAndWaitForTheOpeningLine() {
		Core core = Game.play();
		// Enemies are held back by hand, but the opening line's pause is left running.
		Arrays.fill(core.enemies.attack, 1000f);
		Music music = core.audio.currentMusic;
		clearInvocations(music);
		Game.hold(Input.Keys.W, true);
		// For the first 60 frames the opening line holds back both the music and her footsteps.
		// Within 200 more frames the music resumes.
		Game.frames(core, 60);
		verify(music, never()).play(); // held back while the line is spoken
		assertFalse(Game.played(core.audio.playerFootsteps));
		Game.hold(Input.Keys.W, false);
		Game.frames(core, 200);
		verify(music, atLeastOnce()).play();

		int e = Game.firstAlive(core.enemies);
		// Positions are set relative to the camera. An attack of -1 fires the fireball on the very
		// next render: first 4 units to the right, then 20 units to the left.
		core.enemies.position[e].set(core.camera.position.x + 4, core.camera.position.y + 1, 0.5f);
		core.enemies.attack[e] = -1;
		core.render();
		float[] nearRight = Game.lastPan(core.audio.enemyFireballs);
		core.enemies.position[e].set(core.camera.position.x - 20, core.camera.position.y + 1, 0.5f);
		core.enemies.attack[e] = -1;
		core.render();
		float[] farLeft = Game.lastPan(core.audio.enemyFireballs);
		assertTrue(nearRight[0] > 0);
		assertTrue(farLeft[0] < 0);
		assertTrue(farLeft[1] < nearRight[1]);
		core.dispose();
	}

	@Test
	void quittingFreesEverything() {
		Core core = Game.play();
		Game.frames(core, 60);
		// Fountains is swapped for a spy before dispose, so the call to dispose it can be
		// verified.
		core.fountains = spy(core.fountains);
		core.dispose();
		verify(core.fountains).dispose();
		verify(core.audio.currentMusic).dispose();
		verify(core.audio.waveStarts[0]).dispose();
		assertTrue(core.world.isDisposed());
	}
}
