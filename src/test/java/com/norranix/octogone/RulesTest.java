/*
 * Checks the rules the game's jobs rest on, one test per rule. Some tests drive a whole Core
 * through Game.play. Others build only the piece they need, such as an Animation, Overlay, Audio
 * or GamePrefs, on top of Game.setUp.
 */
package com.norranix.octogone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest {

	@Test
	void animationPicksTheFrameByTimeAndWrapsAround() {
		Texture a = mock(Texture.class), b = mock(Texture.class), c = mock(Texture.class);
		// The three frames last 0.1, 0.2 and 0.3 s, 0.6 s in all, so frame b covers 0.1 to 0.3 and
		// frame c covers 0.3 to 0.6. A time of 0.65 wraps around to 0.05, which is frame a.
		Animation anim = new Animation(new Texture[] {a, b, c}, new float[] {0.1f, 0.2f, 0.3f});
		assertSame(a, anim.getFrame(0.05f));
		assertSame(b, anim.getFrame(0.25f));
		assertSame(c, anim.getFrame(0.5f));
		assertSame(a, anim.getFrame(0.65f));
		// update adds up elapsed time: 0.35 lands in c, and 0.35 + 0.3 = 0.65 wraps back to a.
		anim.update(0.35f);
		assertSame(c, anim.currentFrame);
		anim.update(0.3f);
		assertSame(a, anim.currentFrame);
	}

	@Test
	void timeTextShowsHoursOnlyPastOne() {
		Game.setUp();
		Overlay overlay = new Overlay(0);
		// 545.07 s is 9 minutes, 5 s and 7 hundredths. 3725.5 s passes one hour and gains an hours
		// field: 1 h, 2 min, 5 s, 50 hundredths.
		assertEquals("09:05:07", overlay.timeText(545.07f));
		assertEquals("01:02:05:50", overlay.timeText(3725.5f));
	}

	@Test
	void atMost128EnemiesStandAtOnceAndTheRestWait() {
		Core core = Game.play();
		// Each slot is hit twice, and the render then raises wave 21. That wave has 21 × 8 = 168
		// enemies, of which only 128 stand and the other 40 wait as tickets.
		core.wave = 20;
		for (int i = 0; i < Enemies.MAX_ENEMIES; i++) {
			core.enemies.hit(i, core.world, core.camera, core.audio);
			core.enemies.hit(i, core.world, core.camera, core.audio);
		}
		core.render();
		assertEquals(128, core.enemies.getNumEnemiesAlive());
		assertEquals(21 * 8 - 128, core.enemyTickets);
		// Once all 128 stand, spawn refuses and returns false.
		assertFalse(core.enemies.spawn(core.world, new Vector3()));
		core.dispose();
	}

	@Test
	void aWaveFreezesOnceAndAnotherShattersAlsoAfterARestart() {
		Core core = Game.play();
		int e = Game.firstAlive(core.enemies);
		// A second hit from the same wave id 1 leaves the frozen enemy as it is. A wave with
		// another id, 2, shatters it and frees the slot.
		core.enemies.hitWave(e, core.world, 1, core.camera, core.audio);
		core.enemies.hitWave(e, core.world, 1, core.camera, core.audio);
		assertEquals(Enemies.State.DEAD, core.enemies.state[e]);
		core.enemies.hitWave(e, core.world, 2, core.camera, core.audio);
		assertEquals(Enemies.State.FREE, core.enemies.state[e]);

		core.enemies.hitWave(Game.firstAlive(core.enemies), core.world, 1, core.camera, core.audio);
		// One enemy is frozen by wave id 1 before the reset. If reset kept that id, the slot would
		// be skipped when the new game's id-1 wave is tested below.
		core.reset();
		while (core.enemies.spawn(core.world, new Vector3(0, 10, 0.5f)));
		for (int i = 0; i < Enemies.MAX_ENEMIES; i++)
			core.enemies.hitWave(i, core.world, 1, core.camera, core.audio);
		assertEquals(0, core.enemies.getNumEnemiesAlive()); // the new game's first wave freezes them all
		core.dispose();
	}

	@Test
	void frozenEnemiesCrumbleAfter15SecondsAndFallenOnesGoAtOnce() {
		Core core = Game.play();
		Game.calm(core);
		int e = Game.firstAlive(core.enemies);
		core.enemies.hit(e, core.world, core.camera, core.audio);
		int f = Game.firstAlive(core.enemies);
		// An enemy pushed below the floor to z -2 is freed in that one frame, which together with
		// the frozen one leaves 8 − 2 = 6 alive.
		core.enemies.position[f].z = -2;
		core.render();
		assertEquals(Enemies.State.FREE, core.enemies.state[f]);
		assertEquals(6, core.enemies.getNumEnemiesAlive());
		// After 891 frames (14.85 s) the frozen enemy is still DEAD. After 911 frames (15.18 s) it
		// has crumbled to FREE.
		Game.frames(core, 890);
		assertEquals(Enemies.State.DEAD, core.enemies.state[e]);
		Game.frames(core, 20);
		assertEquals(Enemies.State.FREE, core.enemies.state[e]);
		core.dispose();
	}

	@Test
	void fireballsComeFromAPoolAndExpireAfterSixSeconds() {
		Core core = Game.play();
		Game.calm(core);
		Projectiles p = core.projectiles;
		// Fireballs spawn at height 100, well away from her. Spawning one more than the pool holds
		// still leaves every slot active.
		Vector3 high = new Vector3(0, 0, 100), east = new Vector3(1, 0, 0);
		for (int i = 0; i <= Projectiles.MAX_PROJECTILES; i++)
			p.spawn(core.world, high, east);
		for (boolean active : p.active)
			assertTrue(active);
		p.reset(core.world);
		p.spawn(core.world, high, east);
		// After a reset, one fireball is alive at 350 frames (5.83 s) and gone at 370 frames (6.17
		// s). head − 1 is its slot.
		Game.frames(core, 350);
		assertTrue(p.active[p.head - 1]);
		Game.frames(core, 20);
		assertFalse(p.active[p.head - 1]);
		core.dispose();
	}

	@Test
	void aWaterWaveStopsFireballs() {
		Core core = Game.play();
		Game.calm(core);
		core.player.armed = 1;
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(true);
		core.render();
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(false);
		Game.frames(core, 20);
		// The fireball starts 8 units ahead and flies toward her. The wave thrown 20 frames
		// earlier must stop it before it reaches her.
		core.projectiles.spawn(core.world, new Vector3(0, 8, 0.5f), new Vector3(0, -1, 0));
		Game.frames(core, 60);
		assertFalse(core.projectiles.active[0]);
		assertTrue(core.player.alive);
		core.dispose();
	}

	@Test
	void aFountainRefillsOnlyAfterItsCooldown() {
		Core core = Game.play();
		Game.calm(core);
		Vector3 fountain = core.fountains.position[2];
		core.player.position.set(fountain.x, fountain.y, 0.5f);
		Game.frames(core, 30);
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(true);
		core.render();
		when(Game.input.isButtonPressed(Input.Buttons.LEFT)).thenReturn(false);
		// She stays on the fountain, yet it has not refilled her 571 frames (9.5 s) after filling.
		// By 661 frames (11 s) it has.
		Game.frames(core, 540);
		assertEquals(0, core.player.armed);
		Game.frames(core, 90);
		assertEquals(1, core.player.armed);
		core.dispose();
	}

	@Test
	void movementStandsOnTheFloorAndFallsPastItsEdge() {
		Core core = Game.play();
		Player p = core.player;
		Vector3 position = new Vector3(5, 5, 0.5f), velocity = new Vector3(), none = new Vector3();
		for (int i = 0; i < 10; i++)
			Movement.move(Game.FRAME, core.world, p.body, p.shape, position, velocity, none, p.speed, p.motion);
		assertEquals(0.5f, position.z);
		assertEquals(0, velocity.z);
		position.set(30, 0, 0.5f);
		for (int i = 0; i < 10; i++)
			Movement.move(Game.FRAME, core.world, p.body, p.shape, position, velocity, none, p.speed, p.motion);
		assertTrue(velocity.z < 0);
		assertTrue(position.z < 0.4f);
		core.dispose();
	}

	@Test
	void settingsKeepTheHigherTimeAndWave() {
		Game.setUp();
		GamePrefs prefs = GamePrefs.instance;
		// GamePrefs.instance is shared between tests, so the best values are zeroed first. The
		// lower values that follow must not replace the higher ones.
		prefs.hScore = 0;
		prefs.hWave = 0;
		prefs.highScore(30);
		prefs.highScore(10);
		prefs.highWave(3);
		prefs.highWave(2);
		assertEquals(30, prefs.hScore);
		assertEquals(3, prefs.hWave);
	}

	@Test
	void soundVolumeFallsWithDistanceAndPansByDirection() {
		Game.setUp();
		Audio audio = new Audio();
		audio.init();
		// The listener stands at the origin facing north (+y), and each sound's pan and volume are
		// read from the setPan call.
		Vector3 her = new Vector3(), north = new Vector3(0, 1, 0);
		float[][] heard = new float[4][];
		Vector3[] from = {new Vector3(0, 1, 0), new Vector3(10, 0, 0), new Vector3(-25, 0, 0), new Vector3(0, -10, 0)};
		for (int i = 0; i < 4; i++) {
			audio.playSound(Audio.SoundType.ENEMY_GROWL, her, north, from[i]);
			heard[i] = Game.lastPan(audio.enemyGrowls);
		}
		assertEquals(0f, heard[0][0], 1e-4f); // ahead
		assertEquals(0.8f, heard[0][1], 1e-4f); // near: at most 0.8
		// Right at 10 units and left at 25 units both pan by 1/6, so distance does not change the
		// pan. Behind pans to -1/3. Volume is 0.8 at 1 unit, 0.8 to the power 1.6 at 10 units and
		// 0.5 to the power 1.6 at 25 units.
		assertEquals(1 / 6f, heard[1][0], 1e-4f); // right
		assertEquals((float)Math.pow(0.8, 1.6), heard[1][1], 1e-4f);
		assertEquals(-1 / 6f, heard[2][0], 1e-4f); // left
		assertEquals((float)Math.pow(0.5, 1.6), heard[2][1], 1e-4f);
		assertEquals(-1 / 3f, heard[3][0], 1e-4f); // behind
	}

	@Test
	void aPauseStopsMusicAndLetsOnlyIgnoringSoundsThrough() {
		Game.setUp();
		Audio audio = new Audio();
		audio.init();
		Vector3 her = new Vector3();
		// A 2 s pause stops all sounds. An ordinary growl is then dropped, while the refill passed
		// with true still plays.
		audio.pauseMusicAndStopSound(2f);
		verify(audio.enemyGrowls[0]).stop();
		audio.playSound(Audio.SoundType.ENEMY_GROWL, her, her, her);
		audio.playSound(Audio.SoundType.PLAYER_WATERREFILL, her, her, her, true);
		assertFalse(Game.played(audio.enemyGrowls));
		assertTrue(Game.played(audio.playerWaterRefills));
		when(audio.currentMusic.isPlaying()).thenReturn(true);
		audio.update(1f);
		verify(audio.currentMusic).stop();
		when(audio.currentMusic.isPlaying()).thenReturn(false);
		// After 1 + 1.5 = 2.5 s, past the 2 s pause, the music has not yet been restarted. It
		// plays on the next update, and growls are heard again.
		audio.update(1.5f);
		verify(audio.currentMusic, times(1)).play(); // only the start's
		audio.update(0.1f);
		verify(audio.currentMusic, times(2)).play();
		audio.playSound(Audio.SoundType.ENEMY_GROWL, her, her, her);
		assertTrue(Game.played(audio.enemyGrowls));
	}
}
