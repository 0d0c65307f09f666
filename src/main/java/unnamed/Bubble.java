/*
 * Models one quiz round as a state machine that steps through a full-screen image, a scrolling
 * help dialog, the question screen and an answer screen, with FINAL as a held state. Key handlers
 * and timers only set pendingState. update runs the per-state tick and then applies the change
 * through setState, which unloads the old state's images, loads the new state's resources and
 * stops or starts sound. paint draws whichever state is current and skips drawing while hidden is
 * set during a transition. Subclasses supply resource loading, question keys and type, and may
 * extend enter, onExit, paintBubble and checkTimeout.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Bubble {

	/**
	 * FINAL has no painting or key handling of its own. UNINITIALIZED in pendingState means no
	 * change is queued.
	 */
	final static byte

	IMAGE = 0,
	DIALOG = 1,

	BUBBLE = 2,
	ANSWER = 3,
	FINAL = 4,
	UNINITIALIZED = -1;

	// ESTADO
	public byte state, pendingState, previousState;

	// INFORMACIÓN GENERAL
	public String text;
	/**
	 * Set only by handleKeyAnswer; nothing in this class reads it.
	 */
	public boolean answered;
	/**
	 * Index into GameData.happyPaths and sadPaths for the answer image.
	 */
	public byte character;

	/**
	 * True while setState swaps resources; paint returns at once while it is set.
	 */
	public boolean hidden;

	// RECURSOS
	public Image mainImage, smallImage, iconImage;

	private String imagePath, smallImagePath, iconPath;

	// INFORMACIÓN DE TEXTO ANIMADO
	private short titleId, helpId;
	private BitmapFont titleFont;
	private int textColor;

	// DESPLAZAMIENTO DEL TEXTO
	private short scrollLimit, scrollOffset, scrollPos;
	/**
	 * Time of the last scroll step; scrollDialog and scrollAnswer step at most once every
	 * scrollInterval ms.
	 */
	private long lastTick;
	private boolean upHeld, downHeld;
	/**
	 * Both are set in loadSmallImage, to 10 pixels per step and 50 ms, and are kept through the
	 * answer screen.
	 */
	private byte scrollStep;
	private long scrollInterval;

	// DATOS DE ESTADO DE JUEGOS
	public BitmapFont digitSprite;
	/**
	 * handleKey only lets the back key reach FINAL while rightLabel is 5; showAnswer sets it to
	 * 85.
	 */
	public short leftLabel;
	public short rightLabel;
	/**
	 * correct is set before ANSWER and picks the sound, image and score in showAnswer. cancelled
	 * is set by the back key on the answer screen.
	 */
	public boolean correct, cancelled;
	public Image answerImage, bubbleImage;

	// TIEMPO
	public long startTime, timeLimit;
	/**
	 * True only when the constructor got a positive timeLimit.
	 */
	private boolean timed;

	// VALORES COMUNES DE PINTURA
	public short areaHeight;
	public short topY, bottomHeight;

	/**
	 * Set once enter has run, so FINAL only checks the timer for rounds that reached the question
	 * screen.
	 */
	private boolean initialized;
	public int score;

	// INFORMACIÓN DE JUEGOS (ADEMÁS DEL TIPO)
	private byte correctCount, total;
	/**
	 * Added to the score whether the answer is right or wrong.
	 */
	private int bonusBase;
	
	// RECURSOS COMPARTIDOS
	public static StringBuffer textBuffer = new StringBuffer();
	/**
	 * Shared by every bubble. textBuffer is cleared with setLength(0) before each use, so its
	 * content holds only until the next method builds a string in it.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL), 
			boldFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL)
			;

	/**
	 * A timeLimit of zero or less makes the round untimed. The character is stored and used
	 * to choose the answer images.
	 */
	public Bubble(String text, String imagePath, String smallImagePath,
			String iconPath, long timeLimit, short titleId, short helpId,
			BitmapFont titleFont, int textColor,
			byte character, byte correctCount, byte total, int bonusBase) {

		this.text = text;

		this.imagePath = imagePath;
		this.smallImagePath = smallImagePath;
		this.iconPath = iconPath;

		this.leftLabel = -1;
		this.rightLabel = -1;

		this.titleId = titleId;
		this.helpId = helpId;
		this.timeLimit = timeLimit;
		this.titleFont = titleFont;
		this.textColor = textColor;

		this.character = character;

		if (this.timeLimit > 0) {
			timed = true;
		}
		
		this.initialized = false;
		this.score = 0;
		this.bonusBase = bonusBase;
		
		this.correctCount = correctCount;
		this.total = total;

		// topY sits 50 pixels plus half a plain font line down. The bottom panel holds three
		// small-font lines plus 29 pixels, and areaHeight is what remains between them. For
		// example, a 16-pixel plain font, a 12-pixel small font and a 320-pixel screen give 58, 65
		// and 197.
		this.topY = (short) (50 + GameView.fontPlain.getHeight() / 2);
		this.bottomHeight = (short)(smallFont.getHeight() * 3 + 25 + 4);
		
		this.areaHeight = (short) (GameView.screenHeight - bottomHeight - topY);


		// Loading errors are swallowed, so the round is still built; fields the load should have
		// set then stay null.
		try {
			loadResources();
		} catch (Exception e) {
		}
				
		// state still holds its default 0, which equals IMAGE, so this first call also runs the
		// IMAGE exit step before loading mainImage.
		setState(IMAGE);
		
	}

	/**
	 * Leaving through UNINITIALIZED runs the current state's exit step without loading anything
	 * new.
	 */
	public void dispose() {
		setState(UNINITIALIZED);
		if (titleFont != null) {
			titleFont.dispose();
			titleFont = null;
		}
		mainImage = null;
		imagePath = null;
		smallImage = null;
		smallImagePath = null;
		iconImage = null;
		iconPath = null;
		text = null;
	}

	public final void paint(Graphics g, Painter painter, int paintY, int width,
			int height) {
		if(this.hidden)
			return;
		// FINAL and UNINITIALIZED draw nothing.
		switch (state) {
		case IMAGE:
			paintImage(g, painter, paintY, width, height);
			break;
		case DIALOG:
			paintDialog(g, painter, paintY, width, height);
			break;
		case BUBBLE:
			paintBubble(g, painter, paintY, width, height);
			break;
		case ANSWER:
			paintAnswer(g, painter, paintY, width, height);
			break;
		default:
			break;
		}
	}

	public final void paintImage(Graphics g, Painter painter, int paintY,
			int width, int height) {

		final int imH = paintY;

		// Centers mainImage in the width-by-height area that starts at paintY; for a 240-wide area
		// and a 100-wide image, paintX is 70.
		int w = mainImage.getWidth(), h = mainImage.getHeight();
		paintY += height / 2 - h / 2;
		int paintX = width / 2 - w / 2;

		painter.drawRegion(g, mainImage, 0, 0, paintX, paintY, w, h);
		
	}

	public final void paintDialog(Graphics g, Painter painter, int paintY,
			int width, int height) {

		final int imH = paintY;
		// The dialog is 155 pixels wide and at most 150 tall, shrunk to the screen height less
		// twice paintY; with paintY 20 on a 180-pixel screen it is 140.
		final int alt = 150 > (GameView.screenHeight - 2 * paintY) ? (GameView.screenHeight - 2 * paintY)
				: 150;

		paintY += height / 2 - alt / 2;

		int paintX = width / 2 - 155 / 2;

		g.setColor(0);
		g.fillRect(paintX, paintY, 155, alt);
		// The black fill acts as a border: content is inset by 4 pixels on each side, so the inner
		// area is 147 wide and alt minus 8 tall.
		paintX += 2 + 2;
		paintY += 2 + 2;
		int tempMax = alt - 2 - 2 - 2 - 2;

		int textW = 155 - 2 - 2 - 2 - 2;
		
		BitmapFont fuente = titleFont; 
		int fontHeight = fuente.charHeight;
		int imW = smallImage.getWidth(), imH2 = smallImage.getHeight();

		/* PARTE DE TEXTO PRINCIPAL */
		
		int maxY = GameView.drawWrapped(null, null, GameView.texts
				.getLine(titleId), paintX, paintY, textW - imW * 3 / 2,
				 fuente, GameView.fontPlainSmall, true, true,
				textColor);
		
		
		// The title was first run with no Graphics, only to get its bottom Y, with room left for
		// the image at one and a half times its width; a 10-pixel gap follows it.
		maxY += 10;
		// scrollOffset is the most negative scrollPos allowed: panel height minus the help text
		// height minus one small line, clamped to 0 when the text fits. It uses scrollLimit from
		// the previous paint, since scrollLimit is only updated below.
		this.scrollOffset = (short) (this.scrollLimit
				- GameView.drawWrapped(null, GameView.painter, GameView.texts
						.getLine(helpId), 3, 0, textW - 6,
						 null, smallFont, false, true,
						0) - this.smallFont.getHeight());
		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}
		// scrollLimit is the panel height, from below the title to the bottom of the inner area.
		this.scrollLimit = (short) (paintY + tempMax - maxY);


		g.setColor(0xffffff);
		g.fillRect(paintX, paintY, 155 - 2 - 2 - 2 - 2, tempMax);

		// The small image sits to the right of the title, a quarter of its own height down.
		int baseY = paintY + (imH2 / 4);
		int baseX = paintX + (textW - imW * 3 / 2);

		
		painter.drawRegion(g, smallImage, 0, 0, baseX, baseY, imW, imH2);

		/* TEXTO PRINCIPAL */
		baseY += imH2 / 2 - fontHeight / 2;
		baseX = (textW - imW * 3 / 2);
		GameView.drawWrapped(g, painter, GameView.texts
				.getLine(titleId), paintX, baseY, baseX, fuente,  GameView.fontPlainSmall,  true, true,
				textColor);
		
		int textYStart = maxY;

		/* TEXTO SECUNDARIO (PANEL DE DESPLAZAMIENTO) */
		int tempX = g.getClipX();
		int tempY = g.getClipY();
		int tempWidth = g.getClipWidth();
		int tempHeight = g.getClipHeight();

		// The help text is drawn shifted up by scrollPos and clipped to the panel. The saved clip
		// is restored afterwards so later drawing is not cut.
		g.setClip(paintX, maxY, 155 - 2 - 2 - 2 - 2, this.scrollLimit);
		GameView.drawWrapped(g, painter, GameView.texts.getLine(helpId),
				paintX + 3, textYStart + this.scrollPos, textW - 6, null,
				smallFont, true, true, 0x513698);

		g.setClip(tempX, tempY, tempWidth, tempHeight);

	}

	public void paintBubble(Graphics g, Painter painter, int paintY, int width,
			int height) {

		// iconImage is only loaded by enter, so nothing is drawn before the question screen has
		// been entered.
		if (this.iconImage == null) {
			return;
		}

		int w = iconImage.getWidth(), h = iconImage.getHeight();  

		g.setColor(0x513698);

		// The top strip spans the icon plus 8 pixels and half a plain font line; the bottom strip
		// fills bottomHeight.
		int textBottom = h + 8 + GameView.fontPlain.getHeight() / 2;
		
		g.fillRect(0, 0, width, textBottom);
		
		g.setColor(0x513698);

		g.fillRect(0, GameView.screenHeight - this.bottomHeight, width, this.bottomHeight);

		painter.drawRegion(g, iconImage, 0, 0, ICON_OFFSET,
				ICON_OFFSET, w, h);
		
		int paintX = ICON_OFFSET + w;
		// Text fits between the left icon and a same-size counter circle on the right; a 240-wide
		// screen with a 40-pixel icon leaves 152 pixels.
		int textWidth = width - 2 * (w + ICON_OFFSET);

		int textOHeight = GameView.fontBoldSmall.getHeight();

		GameView.drawWrapped(g, painter, text, paintX, 0, textWidth,
				null, GameView.fontBoldSmall, true, true, 0xffffff);

		/* PREGUNTA */
		GameView.drawWrapped(g, painter, GameView.texts.getLine(titleId),
				paintX, textOHeight, width - 2 * (w + ICON_OFFSET), null, GameView.fontPlain,
				true, true, 0xfff200);

		/* CÍRCULO DEL CONTADOR */
		int circleX = width - w;
		g.setColor(0);
		// A black disc with a white disc inset by 4 pixels forms the counter ring.
		g.fillArc(circleX, ICON_OFFSET, w, h, 180, 360);
		g.setColor(0xffffff);
		g.fillArc(circleX + 4, 8, w - 8, h - 8, 180, 360);

		/* INDICADOR DE TIEMPO RESTANTE */
		if (timed) {
			// Seconds left are shown truncated, so 17600 ms left reads 17. This path relies on
			// digitSprite, which is loaded in enter.
			long timeElapsed = System.currentTimeMillis() - startTime;
			long timeLeft = (timeLimit - timeElapsed);

			int charHeight = digitSprite.charHeight;

			int paintY2 = ICON_OFFSET + (h/2 - charHeight/2);
			
			textBuffer.setLength(0);

			textBuffer.append(timeLeft / 1000);

			GameView.drawWrapped(g, painter, textBuffer.toString(), circleX, paintY2, w, this.digitSprite, GameView.fontPlainSmall, true, false, 0x513698);
		}
	}

	

	public final void paintAnswer(Graphics g, Painter painter, int paintY,
			int width, int height) {

		final int imH = paintY;

		String boton;

		int w = bubbleImage.getWidth(), h = bubbleImage.getHeight();

		// The speech bubble is right-aligned and centered 10 pixels above the middle of the area.
		int paintX = width - w;
		paintY += height / 2 - h / 2 - 10;

		painter.drawRegion(g, bubbleImage, 0, 0, paintX, paintY, w, h);

		// checkTimeout sets timeLimit to 0 on expiry, so a timed round with a zero limit ran out
		// of time, and that message is chosen over the right or wrong one.
		if (timed && this.timeLimit == 0) {
			// fallo por tiempo
			boton = "57";
		} else {
			if (this.correct) {
				// acierto
				boton = "55";
			} else {
				// fallo por error
				boton = "56";
			}
		}
		int txt = 20;

		paintX += txt;
		paintY += 24;

		this.textBuffer.setLength(0);
		this.textBuffer.append(GameView.texts.getLine(Integer.parseInt(boton)));

		// The number is score times 10 times correctCount, divided by total in integer arithmetic,
		// so total must not be 0; a score of 24 with 3 of 5 gives 144.
		boton = String
				.valueOf(score * 10 * this.correctCount / this.total);
		this.textBuffer.append(' ').append(boton);
		boton = this.textBuffer.toString();

		// Impresion del texto en el panel de fallo
		int maxY;

		// Text shorter than 106 pixels is centered in a 106-pixel band, 53 being half of it.
		// Longer text gets a 102-pixel scroll panel whose offset is 102 minus its height, so a
		// 150-pixel text scrolls down to -48.
		if ((maxY = GameView.drawWrapped(null, painter, boton, 0, 0, w - txt
				- 10, null, GameView.fontBoldAlt, true, true, 0)) < 106) {
			GameView.drawWrapped(g, painter, boton, paintX, paintY + 53 - maxY / 2,
					w - txt - 10, null, GameView.fontBoldAlt, true, true, 0);
		} else {
			this.scrollLimit = 102;
			this.scrollOffset = (short) (this.scrollLimit - maxY);
			if (this.scrollOffset > 0) {
				this.scrollOffset = 0;
			}

			int tempX = g.getClipX();
			int tempY = g.getClipY();
			int tempWidth = g.getClipWidth();
			int tempHeight = g.getClipHeight();

			g.setClip(paintX, paintY + 2, w, this.scrollLimit);
			GameView.drawWrapped(g, painter, boton, paintX, paintY + 2
					+ this.scrollPos, w - txt - 10, null,
					GameView.fontBoldAlt, false, true, 0);

			g.setClip(tempX, tempY, tempWidth, tempHeight);
		}

		w = answerImage.getWidth();
		h = answerImage.getHeight();
		// The character image uses the original paintY, kept in imH, since paintY was moved for
		// the bubble.
		paintY = imH + height / 2 - h / 2;
		paintX = 0;

		painter.drawRegion(g, answerImage, 0, 0, paintX, paintY, w, h);

	}

	/* ACCIONES */
	public final void handleKey(int keyCode, int gameAction, int keyEventType) {
		switch (state) {
		case IMAGE:
			handleKeyIntro(keyCode, gameAction, keyEventType);
			break;
		case DIALOG:
			handleKeyDialog(keyCode, gameAction, keyEventType);
			break;
		case BUBBLE:
			this.onKey(keyCode, gameAction, keyEventType);
			break;
		case ANSWER:
			handleKeyAnswer(keyCode, gameAction, keyEventType);
			break;
		default:
			break;
		}
		
                // The back key on release only leaves the round while rightLabel is 5, which is the
                // value set by the IMAGE and DIALOG loaders.
                if (keyEventType == 1
                        && (Util.isBackKey(keyCode, gameAction) && this.rightLabel == 5)) {
                    // enter leaves rightLabel at 5, so the back key also moves the question screen
                    // to FINAL. showAnswer sets 85, which turns this off on the answer screen.
                    this.pendingState = FINAL;
                }
		
	}

	public final void handleKeyIntro(int keyCode, int gameAction, int keyEventType) {
		boolean key_ok = (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction)) ? true
				: false;

		// Only event type 1 of 5, FIRE or the select key moves on to the dialog.
		if (keyEventType == 1 && (key_ok)) {
			pendingState = DIALOG;
		}
	}
	
	public final void handleKeyDialog(int keyCode, int gameAction, int keyEventType) {

		boolean key_ok = (keyCode == Canvas.KEY_NUM5
				|| gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction)) ? true
				: false;

		// Confirming returns at once, so the same event never also changes the scroll flags.
		if (keyEventType == 1 && (key_ok)) {
			pendingState = BUBBLE;
			return;
		} 

		boolean up = (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) ? true
				: false, 
				down = (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) ? true
						: false;

		
		// An arrow with event type 1 starts continuous scrolling, and any other event type for it
		// stops it; scrollDialog reads the flags on each update.
		if (up) {
			if (keyEventType == 1) {
				this.upHeld = true;
			}
			else {
				this.upHeld = false;
			}
		} else if (down) {
			if (keyEventType == 1) {
				this.downHeld = true;
			}
			else {
				this.downHeld = false;
			}
		}
	
	}

	/**
	 * Handles keys on the question screen. correct must be set before queuing ANSWER, because
	 * showAnswer reads it on entry.
	 */
	public abstract void onKey(int keyCode, int gameAction, int keyEventType);

	public final void handleKeyAnswer(int keyCode, int gameAction, int keyEventType){
	
		boolean key_ok = (keyCode == Canvas.KEY_NUM5
				|| gameAction == Canvas.FIRE || Util.isSelectKey(keyCode,gameAction)) ? true
				: false;
		
		// Confirming only sets answered and leaves the state unchanged.
		if (keyEventType == 1 && (key_ok)) {
			this.answered = true; 
			return;
		} 

		// Unlike confirm, back reacts to any event type.
		if (Util.isBackKey(keyCode, gameAction)) {
			this.cancelled = true;
			return;
		} 

		boolean up = (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) ? true
				: false, down = (keyCode == Canvas.KEY_NUM8
				|| gameAction == Canvas.DOWN) ? true : false;
		if (up) {
			if (keyEventType == 1) {
				this.upHeld = true;
			}
			else {
				this.upHeld = false;
			}
		} else if (down) {
			if (keyEventType == 1) {
				this.downHeld = true;
			}
			else {
				this.downHeld = false;
			}
		}
        }

	/**
	 * Transitions only happen here, after the state's tick, so a key handler's change takes effect
	 * on the next update.
	 */
	public final void update() {
		switch (state) {
		case DIALOG:
			scrollDialog();
			break;
		case BUBBLE:
			checkTimeout();
			break;
		case ANSWER:
			scrollAnswer();
			break;
		case FINAL:
			// Once the question screen has been entered, the clock keeps running in FINAL, and
			// expiry there moves straight to ANSWER.
			if (initialized) {
				checkTimeout();
			}
			break;
		default:
			break;
		}
		if (pendingState != UNINITIALIZED) {
			setState(pendingState);
		}
	}

	public final void scrollDialog() {
		// Steps at most once per scrollInterval ms, and down wins when both flags are set. With
		// step 10, offset -25 and scrollPos -20, one down step gives -30, which is clamped to -25.
		if (System.currentTimeMillis() - this.lastTick > this.scrollInterval) {
			this.lastTick = System.currentTimeMillis();
			if (this.downHeld) {
				this.scrollPos -= this.scrollStep;
				if (this.scrollPos < this.scrollOffset) {
					this.scrollPos = this.scrollOffset;
				} 
				else {
					return;
				}
			} else if (this.upHeld) {
				this.scrollPos += this.scrollStep;
				if (this.scrollPos > 0) {
					this.scrollPos = 0;
				} 
				else {
					return;
				}
			}
		}
	}

	public void checkTimeout() {
		if (timed) {
			long timeElapsed = System.currentTimeMillis() - startTime;
			long timeLeft = (timeLimit - timeElapsed);

			// timeLimit is zeroed so paintAnswer can tell a timeout from a wrong answer; correct
			// keeps its value.
			if (timeLeft <= 0) {

				pendingState = ANSWER;

				timeLimit = 0;

			}

		}
	}

	/**
	 * Same stepping as scrollDialog, with the step and interval set in loadSmallImage;
	 * scrollOffset here comes from paintAnswer.
	 */
	public final void scrollAnswer() {

		
		if (System.currentTimeMillis() - lastTick > this.scrollInterval) {
			this.lastTick = System.currentTimeMillis();
			if (this.downHeld) {
				this.scrollPos -= this.scrollStep;
				if (this.scrollPos < this.scrollOffset) {
					this.scrollPos = this.scrollOffset;
				} 
				else {
					return;
				}
			} else if (this.upHeld) {
				this.scrollPos += this.scrollStep;
				if (this.scrollPos > 0) {
					this.scrollPos = 0;
				} 
				else {
					return;
				}
			}
		}
		

	}

	/* MANAGEMENT DE RECURSOS */
	private void setState(byte state) {

		// hidden keeps paint away while images are swapped. Stopping music before the entry step
		// lets showAnswer start its own sound.
		hidden = true;
		GameView.getInstance(null).stopMusic();
		
        // The exit step switches on the old this.state, before it is replaced.
        switch (this.state) {
        case IMAGE:
            clearMainImage();
            break;
        case DIALOG:
            clearSmallImage();
            break;
        case BUBBLE:
           this.onExit(state);
            break;
        case ANSWER:
            clearAnswerImages();
            break;
        default:
            break;
        }

		
		// Freed images are collected before the next state's images are loaded.
		Util.collectGarbage();

		// tempState lets enter tell a return from FINAL, and FINAL records it for restoreState.
		byte tempState = this.state;
		this.state = state;

		switch (state) {
		case IMAGE:
			loadMainImage();
			break;
		case DIALOG:
			loadSmallImage();
			break;
		case BUBBLE:
			enter(tempState);
			break;
		case ANSWER:
			showAnswer();
			break;
		case FINAL:
			previousState = tempState;
			break;
		default:
			break;
		}
		
        // Clearing the queued state last stops update from applying the same change again.
        pendingState = UNINITIALIZED;
        hidden = false;
	}
	

	public final void loadMainImage() {
		mainImage = Util.loadImage(imagePath);
		this.leftLabel = 6;
		this.rightLabel = 5;
	}

	public final void loadSmallImage() {
		smallImage = Util.loadImage(smallImagePath);
		this.leftLabel = 6;
		this.rightLabel = 5;
		
		// The dialog always opens unscrolled, stepping 10 pixels every 50 ms.
		this.scrollPos = 0;
		this.scrollStep = 10;
		this.scrollInterval = 50;
	}
	
	/**
	 * Coming back from FINAL keeps startTime, so time spent in FINAL counts against the limit.
	 */
	public void enter(byte tempState) {

		this.initialized = true;
		digitSprite = Util.loadSprite( "/digitos.png", (short) 1, "0123456789><", (short) 3);

		iconImage = Util.loadImage(iconPath);
		
		if(tempState != FINAL)
			startTime = System.currentTimeMillis();
	}
	
	public final void showAnswer() {

		GameView myview = GameView.getInstance(null);
		
		if (this.correct) {
			
			myview.playMusic("/acierto.mid");
			
	        // character must be a valid index into happyPaths and sadPaths.
	        answerImage = Util.loadImage(GameData.happyPaths[character]);
			
	        // The score is 5 plus whole seconds left plus the bonus. For example, 30000 ms with
	        // 12400 ms elapsed and a bonus of 2 gives 5 + 17 + 2 = 24. An untimed round has no
	        // seconds left to count.
	        this.score = 5 + (timed ? (int) ((this.timeLimit - (System.currentTimeMillis() - this.startTime)) / 1000) : 0) + this.bonusBase;
			// Counts this round's correct answer in the number paintAnswer shows.
			this.correctCount++;
		}else {
			
			myview.playMusic("/fallo.mid");
			
	        answerImage = Util.loadImage(GameData.sadPaths[character]);
			
	        this.score = this.bonusBase;
		}
		bubbleImage = Util.loadImage("/bocadillo.png");
		// 85 no longer matches the back-key check in handleKey, so back on this screen only sets
		// cancelled.
		this.rightLabel = 85;
		// The answer text starts unscrolled, with no key held over from the earlier states.
		this.scrollPos = 0;
		this.upHeld = this.downHeld = false;
	}


	public final void clearMainImage() {
		mainImage = null;
	}

	public final void clearSmallImage() {
		smallImage = null;
		
	}

    public abstract void loadResources() throws Exception;

    /**
     * Called from setState when leaving BUBBLE, with the state being entered.
     */
    public void onExit(byte state) {
        iconImage = null;

        // LIBERACIÓN DEL SPRITE DEL CONTADOR
        if (this.digitSprite != null) {
            this.digitSprite.dispose();
            this.digitSprite = null;
        }
    }

	public final void clearAnswerImages() {
		this.answerImage = null;
		this.bubbleImage = null;
	}

    public abstract byte getType();

	public final boolean isFinished() {
		return (this.state == FINAL ? true : false);
	}

	/**
	 * Re-runs the entry step of the state held before FINAL; for BUBBLE, enter gets FINAL as the
	 * old state and keeps startTime.
	 */
	public final void restoreState() {
		this.setState(previousState);
	}

	/**
	 * Margin in pixels of the icon from the top-left corner, also used as the top of the counter
	 * circle.
	 */
	private static final int ICON_OFFSET = 4;
}
