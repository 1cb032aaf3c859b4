/*
 * Checks whether any controller is attached; init keeps the first one found, while isConnected
 * rechecks the current count each time it is called.
 */
package com.norranix.octogone;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;

public class Gamepad {

	public boolean connected;

	Controller pad = null;

	public void init() {
		connected = isConnected();
		if (connected) {
			pad = Controllers.getControllers().get(0);
		}
	}

	public boolean isConnected() {
		if (Controllers.getControllers().size == 0)
			return false;
		return true;
	}

}
