/*
 * Creates the game view singleton and starts its thread in the MIDlet constructor, shows it as the
 * current screen on each startApp, and stops its loop on destroyApp. exit runs destroyApp(true)
 * before notifyDestroyed, so the loop is stopped before the platform is told.
 */
package com.renrolia.games.party;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;

public class PartyMIDlet extends MIDlet {
	private GameView game;

	public PartyMIDlet() {
        try {
            game = GameView.getInstance(this);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
		
        game.startThread();
		
		game.thread.start();
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(game);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if ( game != null) {
			game.stopLoop();
			game = null;
		}
	}

	public final void exit() {
		try {
			destroyApp(true);
		}
		catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}
}
