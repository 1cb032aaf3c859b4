/*
 * Loads and plays the game's sound effects and looping music through libGDX. init must run before
 * anything else: it fills one array of variants per SoundType, records every Sound in soundList so
 * they can be stopped or disposed together, and starts the music. playSound picks a random
 * variant, plays it, and sets its volume from distance and its pan from the angle between the
 * player's facing and the sound, using two scratch vectors. pauseMusicAndStopSound starts a
 * countdown that update consumes each frame, which keeps music stopped and blocks sounds not
 * marked as exempt until it runs out.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Audio {

	/**
	 * Each constant selects one variant array in playSound's switch.
	 */
	public enum SoundType {
		PLAYER_WATERTHROW,
		PLAYER_JUMPIMPACT,
		PLAYER_GRUNT,
		PLAYER_DEATH,
		PLAYER_WATERREFILL,
		PLAYER_FOOTSTEP,
		ENEMY_FIREBALL,
		ENEMY_DEATH,
		ENEMY_GROWL,
		OPENING_LINE,
		WAVE_START;
	}

	/**
	 * Chooses which variant of a category plays on each call.
	 */
	private Random random = new Random();
	/**
	 * Scratch copies of the caller's positions; setVolumeAndPan subtracts in place on these so the
	 * caller's vectors stay unchanged.
	 */
	private Vector3 playerPosition = new Vector3();
	private Vector3 soundPosition = new Vector3();
	
	/**
	 * Flat list of every loaded Sound, filled near the end of init and used to stop all of them on
	 * pause and to dispose them.
	 */
	private List<Sound> soundList = new ArrayList<Sound>();

	public Sound playerWaterThrows[], playerJumpImpacts[], playerGrunts[], playerDeaths[], playerWaterRefills[],
			playerFootsteps[], enemyFireballs[], enemyDeaths[], enemyGrowls[], openingLine[], waveStarts[];

	public Music musics[];
	public Music currentMusic;

	/**
	 * Remaining pause time, in the units update receives; while it is positive, music is held
	 * stopped and playSound skips any call without ignoreSoundPause.
	 */
	public float unpauseTime = 0;
	/**
	 * Distance at which the volume formula reaches zero; a sound 10 units away gets
	 * ((50-10)/50)^1.6 ≈ 0.70.
	 */
	public float playerMaxHearing = 50f;
	
	public void init() {
		playerWaterThrows = new Sound[] { Gdx.audio.newSound(Gdx.files.internal("audio/Water_Throw_2_Short.ogg")) };

		playerJumpImpacts = new Sound[] {};

		playerGrunts = new Sound[] { Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-01.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-02.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-03.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-04.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-05.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-06.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-07.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-08.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-12.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-13.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-14.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-15.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-16.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-17.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Battlecry_Grunt-18.ogg")) };

		playerDeaths = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Death_1.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Death_2.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Death_3.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Death_4.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Female_Death_5.ogg"))
		};

		playerWaterRefills = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Water_Refill_2.ogg"))
		};

		playerFootsteps = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Footstep_4.ogg"))
		};

		enemyFireballs = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Fireball_1_Quieter.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Fireball_2_Quieter.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Fireball_3_Quieter.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Fireball_4_Quieter.ogg"))
		};

		enemyDeaths = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Put_Out_Fire_1.ogg"))
		};

		enemyGrowls = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Growl_3.ogg"))
		};

		openingLine = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_1.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_2.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_3.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_4.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_5.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/WhereAmI_6.ogg"))
		};

		waveStarts = new Sound[] {
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-03.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-04.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-07.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-14.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-15.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-18.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-19.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-2-1.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-2-2.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-22.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-23.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-24.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-25.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-27.ogg")),
				Gdx.audio.newSound(Gdx.files.internal("audio/Wave_Start-30.ogg"))
		};

		// Register each Sound here so pause and dispose reach all of them without walking every
		// array.
		for(Sound s : playerWaterThrows) soundList.add(s);
		for(Sound s : playerJumpImpacts) soundList.add(s);
		for(Sound s : playerGrunts) soundList.add(s);
		for(Sound s : playerDeaths) soundList.add(s);
		for(Sound s : playerWaterRefills) soundList.add(s);
		for(Sound s : playerFootsteps) soundList.add(s);
		for(Sound s : enemyFireballs) soundList.add(s);
		for(Sound s : enemyDeaths) soundList.add(s);
		for(Sound s : enemyGrowls) soundList.add(s);
		for(Sound s : openingLine) soundList.add(s);
		for(Sound s : waveStarts) soundList.add(s);
		
		musics = new Music[] {
				Gdx.audio.newMusic(Gdx.files.internal("audio/Music_1_Shamanistic.ogg"))
		};

		// The single track loops at full volume and starts as soon as init ends.
		currentMusic = musics[0];
		currentMusic.setVolume(1.0f);
		currentMusic.setLooping(true);
		currentMusic.play();
	}
	
	/**
	 * Counts unpauseTime down by elapsedTime; during the pause music is stopped if it is playing,
	 * and the first call once the count is zero or below starts it again.
	 */
	public void update(float elapsedTime) {
		if(unpauseTime > 0) {
			unpauseTime -= elapsedTime;
			if(currentMusic.isPlaying()) currentMusic.stop();
		} else {
			if(!currentMusic.isPlaying()) currentMusic.play();
		}
	}

	/**
	 * Stops every sound instance at once; the music itself is stopped by the next update call.
	 */
	public void pauseMusicAndStopSound(float pauseTime) {
		unpauseTime = pauseTime;
		
		for(Sound s : soundList) {
			s.stop();
		}
	}

	/**
	 * Convenience overloads pass pitch 1 and, unless told otherwise, respect the pause.
	 */
	public void playSound(SoundType type, Vector3 playerPosition, Vector3 playerDirection, Vector3 soundPosition) {
		playSound(type, playerPosition, playerDirection, soundPosition, 1f, false);
	}
	
	public void playSound(SoundType type, Vector3 playerPosition, Vector3 playerDirection, Vector3 soundPosition, boolean ignoreSoundPause) {
		playSound(type, playerPosition, playerDirection, soundPosition, 1f, ignoreSoundPause);
	}

	public void playSound(SoundType type, Vector3 playerPosition, Vector3 playerDirection, Vector3 soundPosition, float pitch, boolean ignoreSoundPause) {
		// During a pause only calls with ignoreSoundPause set get through.
		if(unpauseTime > 0 && !ignoreSoundPause) return;
		long soundId = -1;
		Sound soundRef = null;
		// Each case draws a uniform random index into its category's array, so a category with one
		// file always plays that file.
		switch (type) {
		case PLAYER_WATERTHROW:
			soundRef = playerWaterThrows[random.nextInt(playerWaterThrows.length)];
			break;
		case PLAYER_JUMPIMPACT:
			soundRef = playerJumpImpacts[random.nextInt(playerJumpImpacts.length)];
			break;
		case PLAYER_GRUNT:
			soundRef = playerGrunts[random.nextInt(playerGrunts.length)];
			break;
		case PLAYER_DEATH:
			soundRef = playerDeaths[random.nextInt(playerDeaths.length)];
			break;
		case PLAYER_WATERREFILL:
			soundRef = playerWaterRefills[random.nextInt(playerWaterRefills.length)];
			break;
		case PLAYER_FOOTSTEP:
			soundRef = playerFootsteps[random.nextInt(playerFootsteps.length)];
			break;
		case ENEMY_FIREBALL:
			soundRef = enemyFireballs[random.nextInt(enemyFireballs.length)];
			break;
		case ENEMY_DEATH:
			soundRef = enemyDeaths[random.nextInt(enemyDeaths.length)];
			break;
		case ENEMY_GROWL:
			soundRef = enemyGrowls[random.nextInt(enemyGrowls.length)];
			break;
		case OPENING_LINE:
			soundRef = openingLine[random.nextInt(openingLine.length)];
			break;
		case WAVE_START:
			soundRef = waveStarts[random.nextInt(waveStarts.length)];
			break;
		}
		if (soundRef == null)
			return;
		// play returns a negative id when no instance could start, and then there is nothing to
		// adjust.
		soundId = soundRef.play();
		if(soundId < 0)
			return;
		// Pitch, pan and volume are applied to the instance id just returned, right after it
		// starts.
		soundRef.setPitch(soundId, pitch);
		setVolumeAndPan(soundRef, soundId, playerPosition, playerDirection, soundPosition);
	}

	private void setVolumeAndPan(Sound soundRef, long soundId, Vector3 playerPosition, Vector3 playerDirection, Vector3 soundPosition) {
		if (soundRef == null)
			return;
		if(soundId < 0)
			return;
		
		// Volume is 1 at the player and 0 at playerMaxHearing; the exponent 1.6 makes it fall
		// fastest close to the source.
		float distance = playerPosition.dst(soundPosition);
		float normalizedVolume = (playerMaxHearing - distance) / playerMaxHearing;
		normalizedVolume = (float) Math.pow(normalizedVolume, 1.6f);

		this.playerPosition.x = playerPosition.x;
		this.playerPosition.y = playerPosition.y;
		this.playerPosition.z = playerPosition.z;
		
		this.soundPosition.x = soundPosition.x;
		this.soundPosition.y = soundPosition.y;
		this.soundPosition.z = soundPosition.z;

		// Vector3.sub changes this.soundPosition in place, which is why both positions were copied
		// first.
		Vector3 soundHeading = this.soundPosition.sub(this.playerPosition);
		// Both bearings are atan2(x, y) in degrees, measured from +y toward +x and shifted into
		// the range 0 to 360.
		float soundDirection = ((MathUtils.atan2(soundHeading.x, soundHeading.y) * MathUtils.radiansToDegrees) + 360f) % 360f;
		float forwardDirection = ((MathUtils.atan2(playerDirection.x, playerDirection.y) * MathUtils.radiansToDegrees) + 360f) % 360f;

		// Wrap the difference into [-180, 180) so the shorter turn decides the side: a sound at
		// 10° while facing 350° gives -340, which wraps to 20.
		float angleDelta = soundDirection - forwardDirection;
		if (angleDelta < -180f)
			angleDelta += 360f;
		if (angleDelta >= 180f)
			angleDelta -= 360f;
		// normalizedDelta lies in [-1, 1) and is divided by 3 below, so pan stays within a third
		// of full left or right; a sound 90° off gives 0.5 and a pan of about 0.17.
		float normalizedDelta = angleDelta / 180f;

		// Volume is capped at 0.8 and passed to setPan, which sets pan and volume together.
		normalizedVolume = MathUtils.clamp(normalizedVolume, 0f, 0.8f);
		soundRef.setPan(soundId, normalizedDelta / 3f, normalizedVolume);
	}
	
	/**
	 * Releases every Sound through soundList, then every music track.
	 */
	public void dispose() {
		for(Sound s : soundList) {
			s.dispose();
		}
		for(Music m : musics) {
			m.dispose();
		}
	}
}
