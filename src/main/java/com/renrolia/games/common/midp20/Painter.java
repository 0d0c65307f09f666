package com.renrolia.games.common.midp20;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws image regions on the MIDP 2.0 Graphics that it is handed.
 */
public class Painter {

	/**
	 * Draws the width x height region of image at (srcX, srcY) with its top-left corner at (x, y)
	 * on target, a Graphics.
	 */
	public void drawRegion( Object target, Image image, int srcX, int srcY, int x, int y, int width, int height ) {
		((Graphics) target).drawRegion( image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
	}
}
