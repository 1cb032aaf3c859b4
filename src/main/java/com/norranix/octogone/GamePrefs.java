/*
 * Holds one shared set of settings and records backed by libGDX Preferences. load reads each value
 * with a default, highScore and highWave only raise the in-memory records, and saveSettings writes
 * all four values and flushes them to disk.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GamePrefs {
	public boolean fullScreen;
	public boolean gamePadEnable;
	public static final GamePrefs instance = new GamePrefs();
	public float hScore;
	public int hWave;

	private Preferences prefs;

	public GamePrefs () {
		prefs = Gdx.app.getPreferences("octo-gone.5.prefs");
	}

	public void load() {
		fullScreen = prefs.getBoolean("fullscreen", false);
		gamePadEnable = prefs.getBoolean("gamepad", true);
		hScore = prefs.getFloat("hScore", 0);
		hWave = prefs.getInteger("hWave", 0);
	}

	public void highScore(float cScore) {
		if (cScore > hScore) {
			hScore = cScore;
		}
	}

	public void highWave (int cWave) {
		if (cWave > hWave) {
			hWave = cWave;
		}
	}

	public void saveSettings() {
		prefs.putBoolean("fullscreen", fullScreen);
		prefs.putBoolean("gamepad", gamePadEnable);
		prefs.putFloat("hScore", hScore);
		prefs.putInteger("hWave", hWave);
		prefs.flush();
	}
}
