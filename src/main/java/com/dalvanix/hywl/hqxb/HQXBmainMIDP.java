/*
 * MIDlet entry point: the constructor builds the loading view and starts a background thread whose
 * endless loop drives the loading view frame by frame until startGame installs the game canvas,
 * after which the same thread drives the game loop instead.
 */
package com.dalvanix.hywl.hqxb;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.GameView;
import unnamed.HqxbGameCanvas;
import unnamed.SoundManager;

public class HQXBmainMIDP extends MIDlet implements Runnable {
	private Display display = Display.getDisplay(this);
	private GameView loadingScreen;
	private HqxbGameCanvas gameScreen;

	public HQXBmainMIDP() {
		loadingScreen = new GameView(this);
		// The thread starts before startApp runs, and run rechecks gameScreen on every pass, so
		// the switch to the game takes effect on the next iteration.
		new Thread(this).start();
	}

	public void destroyApp(boolean unconditional) {
		this.display.setCurrent(null);
		SoundManager.getInstance().getPlayer().stop();
		notifyDestroyed();
	}

	public final void startGame() {
		this.gameScreen = new HqxbGameCanvas(this);
		this.display.setCurrent(this.gameScreen);
		// Music starts only when the stored sound setting equals 1.
		if (GameConfig.getInstance().getSoundOnOff() == 1)
			SoundManager.getInstance().getPlayer().play(0);
	}

	public void pauseApp() {
		// Before startGame has run there is no canvas, and pausing does nothing.
		if (gameScreen != null)
			gameScreen.showMenu();
	}

	public void startApp() {
		display.setCurrent(loadingScreen);
	}

	public void run() {
		while (true) {
			
			if (this.gameScreen != null) {
				gameScreen.gameLoop();
				
			}else {
				loadingScreen.runFrame();
			}
		}
	}
}
