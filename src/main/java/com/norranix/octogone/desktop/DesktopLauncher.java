/*
 * Starts the game in a 1280×720 desktop window capped at 60 frames per second, with a title and
 * three icon sizes.
 */
package com.norranix.octogone.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.norranix.octogone.Core;

public class DesktopLauncher
{
	public static void main(String[] arg)
	{
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.foregroundFPS = 60;
		config.width = 1280;
		config.height = 720;
		config.title = "Octo-Gone!";

		config.addIcon("data/logo128.png", Files.FileType.Internal);
		config.addIcon("data/logo32.png", Files.FileType.Internal);
		config.addIcon("data/logo16.png", Files.FileType.Internal);

		Core core = new Core();

		// The flag is read before the application starts, so only the value Core holds right after
		// construction has any effect.
		if(core.fullScreen)
		{
			config.fullscreen = true;
		}

		new LwjglApplication(core, config);
	}
}
