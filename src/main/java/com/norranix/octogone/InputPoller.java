package com.norranix.octogone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Xbox;

/**
 * Handles all of the hardware input polling, and provides the interface to control the player through an xbox controller.
 */
public class InputPoller {

	// ~ Mouse handling ~
	public int cursorX = 0; // x and y values of the cursor.
	public int cursorY = 0;
	public int cursorXPrev = 0; // x and y values of the previous cursor location. Used to calculate deltas.
	public int cursorYPrev = 0;
	public float deltaX = 0; // Delta values. How much the mouse has moved from its previously known location
	public float deltaY = 0;
	
	// ~ Keyboard Variables ~
	public float movementAxis = 0f; // Generic variables for forward/backward axis
	public float strafingAxis = 0f; // Generic variables for strafing axis
	public boolean fire = false;
	public boolean draw = false;
	public boolean jump = false;
	public boolean isJumping = false;
	
	

	Gamepad gpad;


	// left trigger = mouse right (draw)
	// right trigger = mouse left (fire)
	// left stick = movement
	// right stick horizontal = turn

	// ~ Gamepad handling ~
	public boolean leftTrigger; // left and right trigger variables
	public boolean rightTrigger;

	public void init() {
		if (GamePrefs.instance.gamePadEnable) {
			gpad = new Gamepad();
			gpad.init();
			leftTrigger = false;
			rightTrigger = false;

		} else {
			gpad = null;
		}
	}

	public void poll() {
		cursorXPrev = cursorX;
		cursorYPrev = cursorY;
		// Recentres the cursor on the screen middle with y pointing up. With an 800x600 window, a
		// raw (500, 100) becomes (100, 200).
		cursorX = Gdx.input.getX() - Gdx.graphics.getWidth()/2;
		cursorY = Gdx.graphics.getHeight() - (Gdx.input.getY()  + Gdx.graphics.getHeight()/2);
		// Deltas compare against the previous poll, so the first poll measures from (0, 0).
		deltaX = cursorX - cursorXPrev;
		deltaY = cursorY - cursorYPrev;
	
		
			// Axes restart at zero each poll so opposite keys cancel: W and S together give 0.
			movementAxis = 0f;
			strafingAxis = 0f;
			
			if (Gdx.input.isKeyPressed(Input.Keys.W))
				movementAxis += 1f; // key press
			if (Gdx.input.isKeyPressed(Input.Keys.A))
				strafingAxis -= 1f;
			if (Gdx.input.isKeyPressed(Input.Keys.S))
				movementAxis -= 1f;
			if (Gdx.input.isKeyPressed(Input.Keys.D))
				strafingAxis += 1f;
			
			fire = Gdx.input.isButtonPressed(Buttons.LEFT);
			draw = Gdx.input.isButtonPressed(Buttons.RIGHT);
			
			jump = Gdx.input.isKeyJustPressed(Input.Keys.SPACE);
			

		

		// The gamepad runs after the keyboard and adds to its values. An axis can reach ±2, and
		// the pad can only turn fire, draw and jump on, never off.
		if (gpad != null && gpad.pad != null) {
			pollXbox();
		}
	}

	
	public void pollXbox() {
		// jump is A button
		// draw is left trigger, fire is right trigger

		// Strafing is Left stick horizontal axis
		float xAxis = gpad.pad.getAxis(Xbox.L_STICK_HORIZONTAL_AXIS);
		// Stick readings within ±0.45 are ignored as dead zone.
		if (xAxis <= -.45f)
			strafingAxis -= 1f;
		else if (xAxis >= .45f)
			strafingAxis += 1f;

		// Movement is left stick vertical axis
		float yAxis = gpad.pad.getAxis(Xbox.L_STICK_VERTICAL_AXIS);
		// A negative vertical reading counts as forward.
		if (yAxis <= -.45f)
			movementAxis += 1f;
		else if (yAxis >= .45f)
			movementAxis -= 1f;

		// Aiming is right stick horizontal axis
		float xAxisRStick = gpad.pad.getAxis(Xbox.R_STICK_HORIZONTAL_AXIS);		
		// Outside a ±0.05 dead zone, the right stick replaces the mouse delta. Full deflection
		// gives 37.
		if(xAxisRStick > .05f || xAxisRStick < -.05f) {
			deltaX = xAxisRStick * 37;
		}

		// Checks left Trigger
		if (!leftTrigger && gpad.pad.getAxis(Xbox.L_TRIGGER) > 0.99f) {
			leftTrigger = true;
			draw = true;
		}
		if (gpad.pad.getAxis(Xbox.L_TRIGGER) <= 0.99f)
			leftTrigger = false;

		// checks right trigger
		if (!rightTrigger && gpad.pad.getAxis(Xbox.R_TRIGGER) > 0.99f) {
			rightTrigger = true;
			fire = true;
		}
		if (gpad.pad.getAxis(Xbox.R_TRIGGER) <= 0.99f)
			rightTrigger = false;

			
			// Checks A button
			if (gpad.pad.getButton(Xbox.A)) {
			// isJumping latches so one press of A gives a single jump. It clears on release.
			if(!isJumping) {
				jump = true;
				isJumping = true;
			}
			}
			else {
				isJumping = false;
			}

		// Test of buttons not currently in use
		if (gpad.pad.getButton(Xbox.B)) {}
			
		if (gpad.pad.getButton(Xbox.X)) {}

		if (gpad.pad.getButton(Xbox.Y)) {}

		if (gpad.pad.getButton(Xbox.START)) {}

		if (gpad.pad.getButton(Xbox.BACK))  {}
			

		if (gpad.pad.getButton(Xbox.R_BUMPER)) {}
			

		if (gpad.pad.getButton(Xbox.L_BUMPER)) {}
			

			// Check povButtons (Up, down, left, right)
			if (gpad.pad.getPov(0) == PovDirection.north) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.south) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.west) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.east) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.northEast) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.southEast) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.northWest) {
				
			}
			if (gpad.pad.getPov(0) == PovDirection.southWest) {
				
			}

		
	}
		
	// Checks whether any key or gamepad face/start button has been pressed.
	public boolean keypressed() {
		// Gamepad buttons count while held, but keyboard keys only on the frame they go down.
		if (gpad != null && gpad.pad != null) { // Checks if the gamepad is connected
			if (gpad.pad.getButton(Xbox.A)
					|| gpad.pad.getButton(Xbox.B)
					|| gpad.pad.getButton(Xbox.X)
					|| gpad.pad.getButton(Xbox.Y)
					|| gpad.pad.getButton(Xbox.START))
				return true;

		}
		if (Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * BACK counts while held, but R only on the frame it is pressed.
	 */
	public boolean reset() {
		if (gpad != null && gpad.pad != null) { // Checks if the gamepad is connected
			if (gpad.pad.getButton(Xbox.BACK))
				return true;

		}
		if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
			return true;
		}
		return false;
	}

}
