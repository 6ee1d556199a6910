package com.torromex.digga;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.io.File;

/**
 * Desktop start: opens the game with its desktop platform connector in a window of the game's
 * 320x568 proportion. Run from the project's root, which holds assets/.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Digga");
        config.setWindowedMode(360, 639);
        // SaveManager keeps the desktop save in ../../Local of the working folder
        new File("../../Local").mkdirs();
        SqbaFacade.setSqbaData(new DesktopSqbaData());
        new Lwjgl3Application(new DiggerGame(), config);
    }
}
