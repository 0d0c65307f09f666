/*
 * A timed multiple-choice round. The Bubble base runs the states, while this subclass loads a
 * title and four candidate answers from text resources, drops one wrong candidate and shuffles the
 * other three into options. On the question screen it draws the title in a band that scrolls by
 * itself when too tall, and lists the options with an arrow on the selected one. The arrow keys
 * move the selection, and confirm queues ANSWER with correct set. The overridden checkTimeout also
 * drives the title scrolling on each update.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HowToBubble extends Bubble{

	
	/**
	 * These fields have no initializers because loadResources runs inside the Bubble constructor;
	 * an initializer would run afterwards and overwrite its values.
	 */
	private String title, options[];
	
	// INFORMACIÓN DE RESPUESTAS
	private short textHeight;
	private String pool[];
	private byte correctIndex;
	private byte selected;

	private short scrollY;
	private long scrollStart;
	
	public HowToBubble(String text, String imagePath, String smallImagePath,
            String iconPath, byte character, BitmapFont titleFont, byte correctCount,
			byte total, int bonusBase) {
		
		super(text, imagePath, smallImagePath, iconPath, 30000, (short) 79, (short) 80, titleFont,
				0xfff200, character, correctCount, total, bonusBase);

		
	}
	
	public final void enter(byte tempState) {
		super.enter(tempState);

		// The title waits 1.5 seconds before it starts scrolling.
		this.scrollStart = System.currentTimeMillis() + 1500;
	}

	public final void onExit(byte state) {
		super.onExit(state);
	}
	
	public final void paintBubble(Graphics g, Painter p, int paintY, int width, int height) {


		super.paintBubble(g, p, paintY, width, height);
		
		paintY += this.iconImage.getHeight() + this.smallFont.getHeight() /2;
		
		width -= 10 + 10;
		
		// Measures the title height, capped at areaHeight, so the band can be centered inside the
		// clipped area.
		int maxY = GameView.drawWrapped(null, p, title, 10, paintY, width, null, boldFont, false, true, 0x513698);
		int alt = maxY - paintY;
		if (alt > this.areaHeight) {
			alt = this.areaHeight;
		}

		

		int tempX = g.getClipX();
		int tempY = g.getClipY();
		int tempWidth = g.getClipWidth();
		int tempHeight = g.getClipHeight();

		g.setClip(0, this.topY, GameView.screenWidth, this.areaHeight);

		paintY = this.topY + this.areaHeight / 2 - alt / 2;
		
		g.setColor(0x513698);
		// The purple fill, 4 pixels larger on each edge, frames the white band.
		g.fillRect(0, paintY - 4, GameView.screenWidth, alt + 8);

		g.setColor(0xffffff);
		g.fillRect(0, paintY, GameView.screenWidth, alt);
		GameView.drawWrapped(g, p, title, 10, paintY + this.scrollY, width, null, boldFont, true, true, 0x513698);
		
		g.setClip(tempX, tempY, tempWidth, tempHeight);

		/* OPCIONES */
		paintY = this.topY + this.areaHeight + 1;
		int h = smallFont.getHeight();
		// optX is the width of the two-character arrow " <"
		int optX = digitSprite.charWidth * 2, optY = digitSprite.charHeight;
		// Each option line is a letter label, a dash and the text, drawn below the area. The
		// selected line gets the arrow after its text, moved left to stay on screen.
		for (int i = 0; i < this.options.length; i++) {
			this.textBuffer.setLength(0);
			maxY = paintY;

			this.textBuffer.append(GameData.letterLabels[i]);

			this.textBuffer.append('-');

			this.textBuffer.append(' ').append(this.options[i]);

			String option = textBuffer.toString();

			paintY = GameView.drawWrapped(g, p, option, 10, paintY, GameView.screenWidth * 2, null,
					smallFont, false, true, 0xffffff);


			if (this.selected == i) {
			
				
				String SPECIAL_CRAFT_TEXT = " <";
				
				int markX = 10 + smallFont.stringWidth(option);
				
				if (markX + optX > GameView.screenWidth) {
					markX = GameView.screenWidth - optX;
				}
				this.digitSprite.drawText(g, p,
						markX,
						maxY + h/2 - optY/2,
						SPECIAL_CRAFT_TEXT
						);
			}
		}
	}
	
	/**
	 * Only event type 1 counts. Up from the first option wraps to the last, and down from the last
	 * wraps to the first.
	 */
	public final void onKey(int keyCode, int gameAction, int keyEventType) {
		if (keyEventType == 1) {
			boolean up = (keyCode == Canvas.KEY_NUM2
					|| gameAction == Canvas.UP ? true : false),
					down = (keyCode == Canvas.KEY_NUM8
							|| gameAction == Canvas.DOWN ? true : false),
					key_ok = (keyCode == Canvas.KEY_NUM5
							|| gameAction == Canvas.FIRE || Util.isSelectKey(keyCode,gameAction) ? true : false);

			// OPCIONES
			if (up) {
				this.selected--;
				if (this.selected < 0) {
					this.selected = (byte) (this.options.length - 1);
				}
				return;
			} else if (down) {
				this.selected++;
				if (this.selected == this.options.length) {
					this.selected = 0;
				}
				return;
			} else if (key_ok) {
				this.correct = (this.selected == this.correctIndex ? true : false);
				pendingState = Bubble.ANSWER;
				
				return;
			}
		}
	}

	// CARGA DE RECURSOS
	public final void loadResources() throws Exception {

		/* LECTURA DE FICHEROS DE TEXTO */
		TextLoader loader = new TextLoader();
		
		// Apertura de ambos origenes 
        InputStream is = getClass().getResourceAsStream("/" + "how.txt");
        InputStream is_u = getClass().getResourceAsStream("/"
                + "how_u.txt");

		
		// A failed load throws, and the Bubble constructor swallows it.
		if (!(loader.loadLines(is, is_u, 2000, 250))) {
			throw new Exception();
		}
		try {
			is.close();
			is_u.close();
		} catch (Exception e) {
		}

		// CARGA DE INFORMACIÓN DE TEXTO
		GameView myview = GameView.getInstance(null);

		int textOffset = (myview.nextFromDeck((byte) 3)  * 250
				/ GameData.questionCounts[3]);

		this.options = new String[3];
		this.pool = new String[4];

		this.title = loader.getLine(textOffset++);
		
		this.textHeight = (short) GameView.drawWrapped(
				null,
				null,
				this.title, 
				0, 
				0, 
				GameView.screenWidth - 10 - 10, null, Bubble.boldFont, true, true, 0);
		
		for (byte i = 0; i < pool.length; i++) {
			this.pool[i] = loader.getLine(textOffset++);
		}

		// INFORMACIÓN DE RESULTADO
		switch (character) {
		// The right candidate's position depends on the character: 0, 2, 3 or 1 for characters 0
		// to 3. Any other character leaves correctIndex at 0.
		case 0:
			correctIndex = 0;
			break;
		case 1:
			correctIndex = 2;
			break;
		case 2:
			correctIndex = 3;
			break;
		case 3:
			correctIndex = 1;
			break;
		default:
			break;
		}

		// GENERACIÓN ALEATORIA DE OPCIONES
		int i = Util.randomInt(0, 3);
		// One wrong candidate is dropped. If the pick hits the right one it moves to a neighbour,
		// the later entries shift down over it, and correctIndex follows. With correctIndex 2 and
		// a pick of 0, the last three entries move to slots 0 to 2 and correctIndex becomes 1.
		if (i == this.correctIndex) {// se asegura de que no sea la correcta
			if (i == 0) {
				i++;
			} else {
				i--;
			}
		}
		for (byte p = (byte) i; p < this.pool.length - 1; p++) {
			this.pool[p] = this.pool[p + 1];
		}
		if (i < this.correctIndex) {
			this.correctIndex--;
		}

		// Places the three remaining candidates into random empty option slots, retrying j when
		// the slot is taken. index makes the correctIndex update happen once: after correctIndex 1
		// lands in slot 2, a later j of 2 no longer moves it.
		for (byte j = 0, index = 0; j < this.pool.length - 1; j++) {
			i = Util.randomInt(0, this.options.length - 1);
			if (this.options[i] == null) {
				this.options[i] = this.pool[j];

				if (j == this.correctIndex && index == 0) {
					// Mover indice de la respuesta correcta
					this.correctIndex = (byte) i;
					index++;
				}
			} else {
				j--;
			}
		}
		this.pool = null;

		loader.clear();
	}
	
	public final void dispose() {
		super.dispose();
		title = null;
		options = null;
	}

	public final byte getType() {
		return TYPE;
	}
	
	public final void checkTimeout() {
		super.checkTimeout();
		
		// Scrolls a title taller than the area one pixel every 150 ms until its bottom meets the
		// area's bottom. After 3 seconds there it jumps back to the top and waits 1.5 seconds; a
		// 230-pixel title in a 200-pixel area stops at -30.
		if ((this.textHeight > this.areaHeight)
				&& (System.currentTimeMillis() - this.scrollStart > 150)) {
			if ((int) this.scrollY + this.textHeight > this.areaHeight) {
				this.scrollStart = System.currentTimeMillis();
				this.scrollY--;
			}
			else {
				if (System.currentTimeMillis() - this.scrollStart > 3000) {
					this.scrollY = 0;
					this.scrollStart = System.currentTimeMillis() + 1500;
				}
			}
		}
	}
	
	public static final byte TYPE = 1;
}
