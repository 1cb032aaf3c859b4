/*
 * Draws the title menu and the in-game HUD as text, using one font and one sprite batch built when
 * the object is made. The HUD shows best time and wave from the shared preferences when they are
 * above zero, plus the current clock, the wave and a game-over line.
 */
package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Overlay
{
	BitmapFont font = new BitmapFont(Gdx.files.internal("fonts/FiraSansBold45.fnt"));
	SpriteBatch batch = new SpriteBatch();
	
	public int wave;
	public boolean gameOver;
	
	public Overlay(int thisWave)
	{
		setWaveNum(thisWave);
	}
	
	// Receives the wave number connected from other classes.
	public void setWaveNum(int w)
	{
		wave = w;
	}	
	
	// Converts the time to be in the right format for display
	String timeText(float val)
	{
		
		// The time is counted in hundredths of a second: 3725.5 gives ms_raw 372550, so h 1, m 2,
		// s 5, ms 50, shown as 01:02:05:50.
		int ms_raw = (int)(val * 100);
		int h = ms_raw / (3600 * 100);
		int m = (ms_raw % (3600 * 100)) / (60 * 100);
		int s = (ms_raw % (3600 * 100)) % (60 * 100) / 100;
		int ms = (ms_raw % (3600 * 100)) % (60 * 100) % 100;
		
		if (h > 0) 
			return fixTimer(h) + ":" + fixTimer(m) + ":" + fixTimer(s) + ":" + fixTimer(ms);
		else
			return fixTimer(m) + ":" + fixTimer(s) + ":" + fixTimer(ms);

	}
	
	// Returns the correct time format
	String fixTimer(int time)
	{
		if (time == 0)
			return "00";
		// Values from 0 to 9 get a leading zero, and larger ones print as they are, so hours of
		// 100 or more keep three digits.
		if (time < 10)
			return "0" + time;
		else
			return time + "";
	}
	
	public void drawMenu()
	{
		int height = Gdx.graphics.getHeight();
		int width = Gdx.graphics.getWidth();
		batch.begin();
		
		font.draw(batch, "OCTO-GONE!", (width / 2) - 100, (height * 0.90f));
		font.draw(batch, "Press Any Key To Start", (width / 2) - 175, (height * 0.32f));
		
		font.draw(batch, "Sam Rivera, Dana Kole, Lee Marsh, Pat Quinn", 50, (height * 0.1f));

		batch.end();
	}
	
	// Handles all of the drawing, including the HUD.
	public void draw(float gameClock)
	{
		int height = Gdx.graphics.getHeight();
		int width = Gdx.graphics.getWidth();

		batch.begin();
		
		// The best-score lines use their own colour, and white is set again before the current
		// clock and wave.
		font.setColor(0.55f, 0.34f, 0.42f, 1.0f);
		if(GamePrefs.instance.hScore > 0)		
			font.draw(batch, "BEST TIME: " + timeText(GamePrefs.instance.hScore), width * 0.05f, height * 0.95f);
		if (GamePrefs.instance.hWave > 0)
			font.draw(batch, "BEST WAVE: " + GamePrefs.instance.hWave, width * 0.05f, height * 0.90f);		
		
		font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		font.draw(batch, "TIME: " + timeText(gameClock),  width * 0.7f, height * 0.1f);
		font.draw(batch, "WAVE " + wave, width * 0.1f, height * 0.1f);
		
		if (gameOver == true)
		{
			font.draw(batch, "GAME OVER: Press [R] or [BACK] to continue", 300f, 300f);
		}
		
		batch.end();
	}

}
