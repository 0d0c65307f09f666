/*
 * Runs the whole game on one full-screen canvas as a state machine: a byte state names the screen
 * now shown, and a ShortStack holds the screen that has been asked for on top. The run loop
 * repaints about every 66 ms, handles one queued key event, runs the timers of the current state
 * and polls the active Bubble match. When the top of the stack differs from state, it calls
 * enterState, which frees the images of the screen being left and loads those of the new one.
 * paint, the key handlers, confirmSelection and goBack all read state, and they push or pop the
 * stack to move between screens. The per-game data (players, objective cards, marks, dice pool and
 * question decks) lives in fields that confirmSelection sets up when a player count is chosen and
 * that clearGame drops.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;
import com.renrolia.games.common.midp20.SoundController;
import com.renrolia.games.party.PartyMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas
  implements Runnable
{
  /**
   * Single instance created lazily by getInstance; it stays null if construction threw.
   */
  private static GameView instance = null;
  /**
   * Shared scratch buffer. drawWrapped clears it on entry, so a caller that builds text here must
   * call toString before passing the text to drawWrapped, as drawNextPlayer and drawScores do.
   */
  private static StringBuffer textBuffer = new StringBuffer();
  private static StringBuffer lineBuffer = new StringBuffer();
  public static Painter painter;
  public Thread thread;
  private boolean finished;
  private long lastRepaint;
  private IntPairQueue keyQueue;
  /**
   * Screen currently entered and drawn. It only changes inside enterState, which run calls when
   * the top of stateStack differs from this value.
   */
  private byte state;
  /**
   * Screen requested by the input and timer code; pushing or popping here only takes effect on the
   * next pass of the run loop.
   */
  private ShortStack stateStack;
  private PartyMIDlet midlet;
  private SoundController sound;
  public byte soundId;
  public boolean soundOn;
  /**
   * screenWidth and screenHeight are set only by drawSplash, from the clip size and capped at 176
   * by 220, so every later layout depends on the splash having been painted first.
   */
  public static short screenWidth;
  public static short screenHeight;
  /**
   * Height of the background band below the title area, recomputed by each drawHeader call; it can
   * be smaller than the background image when the image is trimmed to fit.
   */
  public static short barHeight;
  public static TextLoader texts;
  private Image splashImage;
  private Image[] logoImages;
  private Image backgroundImage;
  private Image[] menuButtons;
  private Image menuCursor;
  private Image[] footerButtons;
  private Image compiBoard;
  private Image[] compiImages;
  private Image profilePanel;
  private Image profilePortrait;
  private Image characterImage;
  private Image speechBubble;
  private long stateStartTime;
  public static BitmapFont bigFontRed;
  public static BitmapFont bigFontWhite;
  public static BitmapFont bigFontYellow;
  public static BitmapFont fontRed;
  public static BitmapFont fontWhite;
  public static Font fontBold = Font.getFont(64, 0, 8);
  public static Font fontPlain = Font.getFont(64, 0, 0);
  public static Font fontBoldSmall = Font.getFont(64, 1, 0);
  public static Font fontBoldAlt = Font.getFont(64, 1, 8);
  public static Font fontPlainSmall = Font.getFont(64, 0, 16);
  public static Font fontMono = Font.getFont(64, 2, 0);
  /**
   * Cursor row to restore when the main menu (2) or the pause menu (15) is entered again; state 8
   * also seeds its cursor from it and then resets it to 0.
   */
  private byte lastMenuSelection;
  private byte selection;
  private String[] nameList;
  /**
   * Index in nameList of the name shown on the first button, so the visible name on button b is
   * nameList[pageOffset + b].
   */
  private byte pageOffset;
  /**
   * Height of the clipped text window on the profile and speech-bubble screens; scrollMin is the
   * lowest scrollY allowed there (zero or negative), so scrollY always stays between scrollMin and
   * 0.
   */
  private short clipHeight;
  private short scrollMin;
  private Image[] colorPanels;
  private boolean[] matchedColors;
  private Image loseOutline;
  /**
   * Multi-tap entry state shared by typeDigit and clearInput: inputSlot is the index of the last
   * character (-1 when empty), inputKey the digit being tapped, inputCount how many times it was
   * tapped, inputTime the time of the last tap and inputMax the number of characters allowed.
   */
  public static byte inputSlot;
  public static byte inputCount;
  public static byte inputKey;
  public static long inputTime;
  public static byte inputMax;
  public static StringBuffer inputText = new StringBuffer();
  private RecordStorage records;
  private short scrollY;
  private short panelHeight;
  private long lastScrollTick;
  private boolean scrollingUp;
  private boolean scrollingDown;
  private byte scrollStep;
  private long scrollInterval;
  /**
   * Filled by layoutLines for the instructions screen: the start y of each text line, plus one
   * final entry for the bottom of the text.
   */
  private short[] lineOffsets;
  /**
   * Credits animation: creditIndex is the block in GameData.creditBlocks (-1 for the opening
   * title), creditActive tells whether a block is on screen, charsShown and creditLine drive the
   * typewriter reveal, and lineDone marks a fully typed line.
   */
  private byte creditIndex;
  private boolean creditActive;
  private short charsShown;
  private short creditLine;
  private boolean lineDone;
  private Image handImage;
  private Image arrowImage;
  /**
   * Five hand slots, set to true once chosen on the hand screen so the cursor skips them; the
   * array is dropped when the dice screen is entered.
   */
  private boolean[] usedHands;
  private Image checkMark;
  private Image[] cardIcons;
  private Image objectiveCard;
  private byte remainingDeck;
  /**
   * Objective cards still undrawn; only the first remainingDeck rows hold cards.
   */
  private byte[][] objectiveDeck;
  /**
   * Six colour indices (0 to 3) per player, taken from the objective deck.
   */
  private byte[][] playerCards;
  /**
   * Per player and colour, how many more picks of that colour would check a card; it goes negative
   * for picks beyond the card.
   */
  private byte[][] marksLeft;
  /**
   * Per player: [0] holds the score of the last answered match and [1] counts correct answers.
   */
  private int[][] playerResults;
  /**
   * Per player, one entry per card slot: 1 when that slot is checked, 0 otherwise.
   */
  private byte[][] cardMarks;
  private Image[] diceImages;
  /**
   * Dice: rollPending is true while the face animation runs, rollStep indexes
   * GameData.diceSequence, rollResult is the settled face or -1 and rollStart times the steps.
   */
  private boolean rollPending;
  private byte rollStep;
  private byte rollResult;
  private long rollStart;
  /**
   * Outcome of a surprise result: outcome is the colour index it acts on and outcomeLoss tells
   * whether it removes a check instead of adding one.
   */
  private byte outcome;
  private boolean outcomeLoss;
  /**
   * Guards enterState(27) so the mark or unmark of an outcome is applied once, even when state 27
   * is entered again after the card view.
   */
  private boolean outcomeSeen;
  /**
   * Colour for which enterState(16) must create a new match; createMatch sets it back to -1, so
   * returning to state 16 resumes the existing match.
   */
  private byte outcomeKind;
  /**
   * Active minigame; run polls it on every pass and drops it once answered.
   */
  private Bubble match;
  private String[] playerNames;
  private byte[] playerCharacters;
  private boolean paused;
  private byte currentPlayer;
  /**
   * Starts at 1 for each player and grows after each answered match, so playerTurns - 1 is the
   * number of finished matches.
   */
  private byte[] playerTurns;
  /**
   * Question decks per kind: deckLeft counts undrawn cards and deckCards holds the card numbers;
   * nextFromDeck draws from them.
   */
  public short[] deckLeft;
  public short[][] deckCards;
  /**
   * Last two dice faces per player, oldest first, with -1 for none; resolveRoll uses them to spot
   * a face rolled twice in a row.
   */
  public byte[][] recentPicks;
  /**
   * Dice faces each player can roll; pickFromPool only draws from the first poolSize entries.
   */
  public byte[][] pool;
  public byte[] poolSize;
  /**
   * Per player and colour, the last two match types played, oldest first, with -1 for none;
   * createMatch reads it to avoid a third repeat.
   */
  public byte[][][] pairHistory;
  /**
   * Set once a finished match's correct answer has been applied, so run marks the colour only once
   * per match.
   */
  private boolean bubbleAnswered;
  /**
   * Rows from RecordStorage.loadScores; [0] is shown as the score and [1] as the name.
   */
  private Object[][] scoreRows;
  /**
   * Index of the first score row on screen.
   */
  private byte scrollRow;
  private long scrollTime;
  /**
   * Title-scroll state kept by drawHeader between frames: the offset added to the title x, the
   * direction and whether the first frame has been set up; enterState resets all of it.
   */
  private short scrollOffset;
  private boolean scrollReverse;
  private boolean scrollStarted;

  /**
   * Returns the shared view, building it on the first call. If construction throws, for instance
   * when the text resources fail to load, the field stays null, null is returned and the next call
   * tries again.
   */
  public static GameView getInstance(PartyMIDlet dlet) {
    if (instance == null) {
      try {
        instance = new GameView(dlet);
      } catch (Exception e) {
        instance = null;
      }
    }
    return instance;
  }

  private GameView(PartyMIDlet dlet) throws Exception {
    // false keeps key events flowing to keyPressed and keyReleased, which feed keyQueue.
    super(false);
    setFullScreenMode(true);
    this.midlet = dlet;
    this.keyQueue = new IntPairQueue((short)5);
    this.stateStack = new ShortStack((short)15);
    // Painter and SoundController are created by name through reflection; any failure throws out
    // of the constructor, and getInstance then returns null.
    painter = (Painter)Class.forName("com.renrolia.games.common.midp20.Painter").newInstance();
    this.sound = (SoundController)Class.forName("com.renrolia.games.common.midp20.SoundController").newInstance();
    this.sound.setCapacity((byte)1);
    texts = new TextLoader();
    InputStream inputStream = getClass().getResourceAsStream("/textos.txt");
    InputStream charDataStream = getClass().getResourceAsStream("/unicode.txt");
    // A false result from loadLines aborts construction, since every screen draws its labels from
    // texts.
    if (!texts.loadLines(inputStream, charDataStream, 2000, 132)) {
      throw new Exception();
    }
    // A failure to close the streams is ignored, as the text is already loaded.
    try {
      inputStream.close();
      charDataStream.close();
    } catch (Exception e) {
    }
    loadFooterImages();
    this.records = new RecordStorage(texts);
    this.records.loadOptions(this);
  }

  /**
   * Draws only a screen that is fully entered: while a state change is pending (stack top not
   * equal to state) or the loop has finished, the frame is skipped so a half-loaded screen is
   * never drawn. Each frame first fills the whole canvas, with its own colour for states 0, 1 and
   * 24, and then hands off to the drawer for the state.
   */
  public final void paint(Graphics g2) {
    try {
      if (this.finished || this.stateStack.peek() != this.state) {
        return;
      }
      // The splash states 0, 1 and 24 use a different fill from the game screens.
      if (this.state != 0 && this.state != 1 && this.state != 24) {
        g2.setColor(-11454824);
      } else {
        g2.setColor(0);
      }
      g2.fillRect(0, 0, getWidth(), getHeight());
      switch (this.state) {
      case 1:
        drawSplash(g2);
        break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 15:
      case 20:
      case 21:
        drawMenuScreen(g2);
        break;
      case 6:
        drawCharacterChoice(g2);
        break;
      case 7:
        drawProfile(g2);
        break;
      case 8:
        drawNameList(g2);
        break;
      case 9:
        drawNameEntry(g2);
        break;
      case 10:
        drawCredits(g2);
        break;
      case 11:
        drawTextRange(g2, 100, 129, false);
        break;
      case 12:
        drawHand(g2);
        break;
      case 13:
      case 22:
        drawCardGrid(g2);
        break;
      case 14:
        drawDice(g2);
        break;
      case 16:
        drawMatch(g2);
        break;
      case 17:
        drawPanelGrid(g2);
        break;
      case 18:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
        drawStatus(g2);
        break;
      case 19:
        drawLogos(g2);
        break;
      case 23:
        drawScores(g2);
        break;
      case 24:
        drawSplashAlt(g2);
        break;
      case 25:
        drawNextPlayer(g2);
        break;
      case 26:
        drawPanelGridMarked(g2);
        return;
      default:
        return;
      }
    } catch (Exception e) {
      if (this.state != 0 && this.state != 1) {
        g2.setColor(-11454824);
      } else {
        g2.setColor(0);
      }
      g2.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  private void drawNextPlayer(Graphics g2) {
    int top = drawHeader(g2, (short)-1, null, 0, true);
    textBuffer.setLength(0);
    textBuffer.append(texts.getLine(88));
    textBuffer.append(' ').append(this.currentPlayer + 1);
    String str = textBuffer.toString();
    // Measuring pass with a null Graphics: drawWrapped returns the y below the text, so
    // subtracting top gives the text height.
    int textHeight = drawWrapped(null, painter, str, 0, top, screenWidth, null, fontPlainSmall, false, true, -11454824) - top;
    // Centres the strip in the band: with top 25, barHeight 170 and textHeight 20, y = 25 + 85 -
    // 10 = 100, so the outer strip spans 96 to 124.
    int y = top + barHeight / 2 - textHeight / 2;
    g2.setColor(-11454824);
    g2.fillRect(0, y - 4, screenWidth, textHeight + 8);
    g2.setColor(-1);
    g2.fillRect(0, y, screenWidth, textHeight);
    drawWrapped(g2, painter, str, 0, y, screenWidth, null, fontPlainSmall, true, true, -11454824);
    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * The match paints itself inside the band; its rightLabel of -1 hides the right footer button.
   */
  private void drawMatch(Graphics g2) {
    int top = drawHeader(g2, (short)-1, null, 0, true);
    this.match.paint(g2, painter, top, screenWidth, barHeight);
    short rightLabel = this.match.rightLabel;
    drawFooter(g2, rightLabel != -1, this.match.leftLabel, rightLabel);
  }

  /**
   * Shared by the end screen (18), the surprise screens (27 to 29, 31) and the pause status (30):
   * a character picture on the left and a speech bubble on the right whose text depends on state
   * and outcome.
   */
  private void drawStatus(Graphics g2) {
    int top;
    if (this.state == 30) {
      top = drawHeader(g2, (short)98, fontWhite, -1, true);
    } else {
      top = drawHeader(g2, (short)-1, null, 0, true);
    }
    // Centres the picture vertically in the band; the bubble is placed 10 px higher than centred,
    // at the right edge.
    int imageY = top + (barHeight / 2 - this.characterImage.getHeight() / 2);
    painter.drawRegion(g2, this.characterImage, 0, 0, 0, imageY, this.characterImage.getWidth(), this.characterImage.getHeight());

    int bubbleWidth = this.speechBubble.getWidth();
    int bubbleHeight = this.speechBubble.getHeight();
    // The bubble is right-aligned, so the text starts at screenWidth - bubbleWidth, and the text
    // box is offset 20 px right and 24 px down inside it.
    int textX = screenWidth - bubbleWidth;
    int textY = imageY + (barHeight / 2 - bubbleHeight / 2 - 10);
    painter.drawRegion(g2, this.speechBubble, 0, 0, textX, textY, bubbleWidth, bubbleHeight);

    textBuffer.setLength(0);
    // Pause status shows the running score: with a last score of 300, 2 wins and playerTurns 3, it
    // is 300 * 10 * 2 / 2 = 3000.
    if (this.state == 30) {
      textBuffer.append(texts.getLine(99));
      int score = 0;
      // playerTurns starts at 1, so the score stays 0 until at least one match has been finished.
      if (this.playerTurns[this.currentPlayer] - 1 > 0) {
        score = this.playerResults[this.currentPlayer][0] * 10 * this.playerResults[this.currentPlayer][1] / (this.playerTurns[this.currentPlayer] - 1);
      }
      textBuffer.append(' ').append(score);
    } else if (this.state == 18) {
      textBuffer.append(texts.getLine(81));
      textBuffer.append(' ').append(texts.getLine(131));
      // As in advanceIfDone, the raw product is shown while playerTurns is still 1.
      int total = this.playerResults[this.currentPlayer][0] * 10 * this.playerResults[this.currentPlayer][1];
      if (this.playerTurns[this.currentPlayer] - 1 > 0) {
        total = total / (this.playerTurns[this.currentPlayer] - 1) + 2000 / (this.playerTurns[this.currentPlayer] - 1);
      }
      textBuffer.append(' ').append(total);
    } else if (this.state == 29) {
      textBuffer.append(texts.getLine(97));
    } else if (this.state == 31) {
      textBuffer.append(texts.getLine(130));
    } else {
      if (this.outcomeLoss) {
        textBuffer.append(texts.getLine(91));
      } else {
        textBuffer.append(texts.getLine(90));
      }
      if (this.state == 27) {
        textBuffer.append(' ');
        switch (this.outcome) {
        case 0:
          textBuffer.append(texts.getLine(95));
          break;
        case 1:
          textBuffer.append(texts.getLine(93));
          break;
        case 2:
          textBuffer.append(texts.getLine(92));
          break;
        case 3:
          textBuffer.append(texts.getLine(94));
          break;
        default:
          break;
        }
      } else {
        textBuffer.append(texts.getLine(96));
      }
    }
    textX += 20;
    textY += 24;
    String str = textBuffer.toString();
    // Measured from y 0, so the return value is the text height; the width leaves 20 px on the
    // left and 10 px on the right of the bubble.
    int textHeight = drawWrapped(null, painter, str, 0, 0, bubbleWidth - 20 - 10, null, fontBoldAlt, true, true, 0);
    // Text under 106 px is centred around textY + 53, the middle of the 106 px text area.
    if (textHeight < 106) {
      drawWrapped(g2, painter, str, textX, textY + 53 - textHeight / 2, bubbleWidth - 20 - 10, null, fontBoldAlt, true, true, 0);
    } else {
      // text too long for the bubble: scrollable clipped area
      this.clipHeight = 102;
      // With 150 px of text, scrollMin is 102 - 150 = -48, so updateSlide can move scrollY from 0
      // down to -48 to reveal the last line.
      this.scrollMin = (short)(this.clipHeight - textHeight);
      if (this.scrollMin > 0) this.scrollMin = 0;
      // The previous clip is saved and restored so the footer drawn next is not cut off.
      int clipX = g2.getClipX();
      int clipY = g2.getClipY();
      int clipWidth = g2.getClipWidth();
      int clipHeightOld = g2.getClipHeight();
      g2.setClip(textX, textY + 2, bubbleWidth, this.clipHeight);
      int scrolledY = textY + (this.scrollY + 2);
      drawWrapped(g2, painter, str, textX, scrolledY, bubbleWidth - 20 - 10, null, fontBoldAlt, false, true, 0);
      g2.setClip(clipX, clipY, clipWidth, clipHeightOld);
    }
    // The end screen and the pause status hide the right button, since confirm is their only way
    // out.
    drawFooter(g2, this.state != 18 && this.state != 30, (short)6, (short)85);
  }

  /**
   * Draws lines first to last of texts as a vertically scrolled page between y 20 and 25 px above
   * the bottom. It relies on lineOffsets having been built by layoutLines for the same range, and
   * on scrollY being kept in range by updateScrollPanel.
   */
  private void drawTextRange(Graphics g2, int first, int last, boolean centered) {
    Font font = g2.getFont();
    g2.setFont(fontBold);
    int lineHeight = fontBold.getHeight();
    // The panel height is stored because updateScrollPanel uses it to stop scrolling at the last
    // line.
    this.panelHeight = (short)(screenHeight - 20 - 25);
    int y = this.scrollY + 20;
    g2.setClip(0, 20, screenWidth - 0, this.panelHeight);
    // Even when a line is only measured, y still advances by its height, so the lines below land
    // at the same place as in layoutLines.
    for (int line = first; line < last + 1; line++) {
      // lines scrolled above the panel are only measured, not drawn
      Graphics target = this.lineOffsets[line - first + 1] + this.scrollY > -lineHeight ? g2 : null;
      String str = texts.getLine(line);
      if (str != null) {
        int color = line != 100 && line != 106 && line != 125 ? -1 : -3584;
        y = drawWrapped(target, painter, str, 0, y, screenWidth - 0, null, fontBold, centered, true, color);
      } else {
        y += lineHeight;
      }
      // Stops once a line ends below the panel, as nothing further can be visible.
      if (y > 20 + this.panelHeight) {
        break;
      }
    }
    // The clip is reset to the full screen rather than to the previous clip.
    g2.setClip(0, 0, screenWidth, screenHeight);
    g2.setFont(font);
    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * Shows the current player's name above the band and a die face in its centre.
   */
  private void drawDice(Graphics g2) {
    int top = drawHeader(g2, (short)-1, null, -256, true);
    short fontHeight = bigFontWhite.charHeight;
    drawWrapped(g2, painter, this.playerNames[this.currentPlayer], 0, top / 2 - fontHeight / 2, screenWidth, bigFontWhite, fontPlainSmall, true, false, -1);
    byte face;
    int leftLabel;
    int rightLabel;
    // While no face is settled, the animation face diceSequence[rollStep] is shown with labels 50
    // and 5; after the roll the result face is shown with labels 51 and 85.
    if (this.rollResult == -1) {
      face = GameData.diceSequence[this.rollStep];
      leftLabel = 50;
      rightLabel = 5;
    } else {
      face = this.rollResult;
      leftLabel = 51;
      rightLabel = 85;
    }
    int width = this.diceImages[face].getWidth();
    int height = this.diceImages[face].getHeight();
    int x = screenWidth / 2 - width / 2;
    int y = top + (barHeight / 2 - height / 2);
    painter.drawRegion(g2, this.diceImages[face], 0, 0, x, y, width, height);
    // The right button is hidden only while the animation runs.
    drawFooter(g2, this.rollResult != -1 || !this.rollPending, (short)leftLabel, (short)rightLabel);
  }

  /**
   * Shows the current player's objective card with its six colour icons, a check over each checked
   * slot and, per colour, a count of extra picks beyond the card; states 13 and 22 share it.
   */
  private void drawCardGrid(Graphics g2) {
    int top = drawHeader(g2, (short)86, fontWhite, -1, true);
    int cardY = top + barHeight / 2 - this.objectiveCard.getHeight() / 2;
    int cardX = screenWidth / 2 - this.objectiveCard.getWidth() / 2;
    // When the card is taller than the band, the extra rows are cut evenly from top and bottom: a
    // 180 px card in a 170 px band gives overflow 10, so rows 5 to 174 are drawn starting at cardY
    // + 5.
    int overflow = this.objectiveCard.getHeight() - barHeight;
    if (overflow < 0) overflow = 0;
    painter.drawRegion(g2, this.objectiveCard, 0, overflow / 2, cardX, cardY + overflow / 2, this.objectiveCard.getWidth(), this.objectiveCard.getHeight() - overflow);

    int iconHeight = this.cardIcons[0].getHeight();
    int iconWidth = this.cardIcons[0].getWidth();
    // Splits the card height left after a 16 px margin at top and bottom and two icon rows into
    // three equal gaps.
    int rowGap = (this.objectiveCard.getHeight() - 32 - iconHeight * 2) / 3;
    int firstRowY = cardY + rowGap + 16 + 2;
    int y = firstRowY;
    int columnStep = (this.objectiveCard.getWidth() - 30) / 3;
    int x = cardX + (15 + iconWidth / 2);
    // Three columns of two icons, with index 2 * column + row, so slots 0 and 1 fill the first
    // column top to bottom.
    for (int column = 0; column < 3; column++) {
      for (int row = 0; row < 2; row++) {
        int index = 2 * column + row;
        byte mark = this.cardMarks[this.currentPlayer][index];
        painter.drawRegion(g2, this.cardIcons[this.playerCards[this.currentPlayer][index]], 0, 0, x, y, iconWidth, iconHeight);
        if (mark == 1) {
          painter.drawRegion(g2, this.checkMark, 0, 0, x + iconWidth / 2 - this.checkMark.getWidth() / 2, y + iconHeight / 2 - this.checkMark.getHeight() / 2, this.checkMark.getWidth(), this.checkMark.getHeight());
        }
        y += iconHeight + rowGap;
      }
      y = firstRowY;
      x += columnStep;
    }

    int countY = cardY + 144;
    int countX = cardX + 50;
    // Each colour with a negative marksLeft gets a "+n" label drawn left to right; anchor 20 is
    // TOP | LEFT.
    for (byte color = 0; color < 4; color++) {
      g2.setFont(fontBoldSmall);
      g2.setColor(GameData.colors[color]);
      // marksLeft -2 means two picks beyond the card, shown as +2.
      int extra = -this.marksLeft[this.currentPlayer][color];
      if (extra > 0) {
        textBuffer.setLength(0);
        textBuffer.append('+');
        textBuffer.append(extra);
        String str = textBuffer.toString();
        g2.drawString(str, countX, countY, 20);
        countX += fontBoldSmall.stringWidth(str) + fontBoldSmall.charWidth(' ');
      }
    }

    // Only state 13 shows the right button; state 22 is a view reached from other screens.
    drawFooter(g2, this.state == 13, (short)6, (short)5);
  }

  /**
   * Draws the hand image centred in the band with the arrow under the selected slot.
   */
  private void drawHand(Graphics g2) {
    int top = drawHeader(g2, (short)49, fontWhite, -1, true);
    int y = top + barHeight / 2 - this.handImage.getHeight() / 2;
    int x = screenWidth / 2 - this.handImage.getWidth() / 2;
    painter.drawRegion(g2, this.handImage, 0, 0, x, y, this.handImage.getWidth(), this.handImage.getHeight());

    // Slots are 13 px apart: selection 0 puts the arrow at x - 7 and selection 4 at x + 45.
    int arrowX = x + (-14 + 13 * this.selection + 7);
    y += 40;
    painter.drawRegion(g2, this.arrowImage, 0, 0, arrowX, y, this.arrowImage.getWidth(), this.arrowImage.getHeight());

    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * Draws the title of the current credits block and, once typing has begun, the first charsShown
   * characters of the current line below it.
   */
  private void drawCredits(Graphics g2) {
    int margin = fontMono.getHeight();
    int y = drawHeader(g2, (short)-1, null, 0, false) + barHeight / 4;
    if (this.creditActive) {
      String title;
      if (this.creditIndex == -1) {
        title = texts.getLine(26);
      } else {
        title = texts.getLine(GameData.creditBlocks[this.creditIndex][0]);
      }
      int nextY = drawWrapped(g2, painter, title, margin, y, screenWidth - 2 * margin, null, fontMono, true, true, -256);
      if (this.creditIndex > -1) {
        short firstLine = GameData.creditBlocks[this.creditIndex][1];
        if (this.charsShown > 0) {
          // charsShown never exceeds the line length, because updateCredits stops typing once the
          // line is complete.
          String line = texts.getLine(firstLine + this.creditLine).substring(0, this.charsShown);
          drawWrapped(g2, painter, line, margin, nextY, screenWidth - 2 * margin, null, fontMono, true, true, -1);
        }
      }
    }
    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * Draws the character board with the selected character's picture on it and every character's
   * name at its board position, picked ones in the red font.
   */
  private void drawCharacterChoice(Graphics g2) {
    int top = drawHeader(g2, (short)15, fontWhite, -1, true);
    int y = top + barHeight / 2 - this.compiBoard.getHeight() / 2;
    int x = screenWidth / 2 - this.compiBoard.getWidth() / 2;
    painter.drawRegion(g2, this.compiBoard, 0, 0, x, y, this.compiBoard.getWidth(), this.compiBoard.getHeight());
    painter.drawRegion(g2, this.compiImages[this.selection], 0, 0, x + GameData.characterPositions[this.selection][0], y + GameData.characterPositions[this.selection][1], this.compiImages[this.selection].getWidth(), this.compiImages[this.selection].getHeight());

    for (int compi = 0; compi < GameData.characterNameIds.length; compi++) {
      short fontHeight = fontWhite.charHeight;
      BitmapFont font;
      int color;
      // Characters already taken by other players are drawn in red; the cursor code keeps the
      // selection off them.
      if (isCharacterPicked((byte)compi)) {
        font = fontRed;
        color = -65536;
      } else {
        font = fontWhite;
        color = -1;
      }
      // Names are drawn 30 px wide with the white font's height used for centring, whichever font
      // is chosen.
      drawWrapped(g2, painter, texts.getLine(GameData.characterNameIds[compi]), x + GameData.peanutPositions[compi][0], y + GameData.peanutPositions[compi][1] + 6 - fontHeight / 2, 30, font, fontPlain, true, false, color);
    }
    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * Draws the four colour icons as a 2 by 2 grid with 14 px gaps, framed by two filled rectangles,
   * with the arrow at the lower left of the selected icon.
   */
  private void drawPanelGrid(Graphics g2) {
    int top = drawHeader(g2, (short)87, fontWhite, -1, true);
    int width = this.colorPanels[0].getWidth();
    int height = this.colorPanels[0].getHeight();
    int gridWidth = width * 2 + 14;
    int gridHeight = height * 2 + 14;
    int x = screenWidth / 2 - gridWidth / 2;
    int y = top + (barHeight / 2 - gridHeight / 2);

    g2.setColor(-16777216);
    // Two fills give a 3 px outer frame around a 5 px margin.
    g2.fillRect(x - 5 - 3, y - 5 - 3, gridWidth + 16, gridHeight + 16);
    g2.setColor(-1);
    g2.fillRect(x - 5, y - 5, gridWidth + 10, gridHeight + 10);

    int startX = x;
    int selectedX = 0;
    int selectedY = 0;
    for (int row = 0; row < 2; row++) {
      for (int column = 0; column < 2; column++) {
        int index = row * 2 + column;
        painter.drawRegion(g2, this.colorPanels[index], 0, 0, x, y, this.colorPanels[index].getWidth(), this.colorPanels[index].getHeight());
        if (index == this.selection) {
          selectedX = x;
          selectedY = y;
        }
        x += width + 14;
      }
      x = startX;
      y += height + 14;
    }
    // The arrow overlaps the selected icon by 11 px on both axes.
    painter.drawRegion(g2, this.arrowImage, 0, 0, selectedX - this.arrowImage.getWidth() + 11, selectedY + height - 11, this.arrowImage.getWidth(), this.arrowImage.getHeight());

    drawFooter(g2, true, (short)6, (short)5);
  }

  /**
   * Same grid as drawPanelGrid but spaced 30 px across and 6 px down; on a loss, colours with
   * nothing to remove get an outline drawn behind them.
   */
  private void drawPanelGridMarked(Graphics g2) {
    int top = drawHeader(g2, (short)89, fontWhite, -1, true);
    int width = this.colorPanels[0].getWidth();
    int height = this.colorPanels[0].getHeight();
    int gridWidth = width * 2 + 30;
    int gridHeight = height * 2 + 6;
    int x = screenWidth / 2 - gridWidth / 2;
    int y = top + (barHeight / 2 - gridHeight / 2);

    g2.setColor(-16777216);
    g2.fillRect(x - 20 - 3, y - 5 - 3, gridWidth + 46, gridHeight + 16);
    g2.setColor(-1);
    g2.fillRect(x - 20, y - 5, gridWidth + 40, gridHeight + 10);

    int startX = x;
    int selectedX = 0;
    int selectedY = 0;
    for (int row = 0; row < 2; row++) {
      for (int column = 0; column < 2; column++) {
        int index = row * 2 + column;
        // matchedColors is null after a win, so no outline is drawn then.
        if (this.matchedColors != null && this.matchedColors[index]) {
          painter.drawRegion(g2, this.loseOutline, 0, 0, x + width / 2 - this.loseOutline.getWidth() / 2, y + height / 2 - this.loseOutline.getHeight() / 2, this.loseOutline.getWidth(), this.loseOutline.getHeight());
        }
        painter.drawRegion(g2, this.colorPanels[index], 0, 0, x, y, this.colorPanels[index].getWidth(), this.colorPanels[index].getHeight());
        if (index == this.selection) {
          selectedX = x;
          selectedY = y;
        }
        x += width + 30;
      }
      x = startX;
      y += height + 6;
    }
    painter.drawRegion(g2, this.arrowImage, 0, 0, selectedX - this.arrowImage.getWidth() + 11, selectedY + height - 11, this.arrowImage.getWidth(), this.arrowImage.getHeight());

    drawFooter(g2, true, (short)6, (short)85);
  }

  /**
   * Shows the chosen character's portrait on the left and its profile text scrolled inside the
   * right-aligned panel.
   */
  private void drawProfile(Graphics g2) {
    int top = drawHeader(g2, (short)17, fontWhite, -1, true);
    int portraitWidth = this.profilePortrait.getWidth();
    // Centres the portrait in the strip left of the panel.
    int portraitX = (screenWidth - this.profilePanel.getWidth()) / 2 - portraitWidth / 2;
    int portraitY = top + barHeight / 2 - this.profilePortrait.getHeight() / 2;
    painter.drawRegion(g2, this.profilePortrait, 0, 0, portraitX, portraitY, this.profilePortrait.getWidth(), this.profilePortrait.getHeight());

    int panelY = top + barHeight / 2 - this.profilePanel.getHeight() / 2;
    int panelX = screenWidth - this.profilePanel.getWidth();
    int panelWidth = this.profilePanel.getWidth();
    int panelImageHeight = this.profilePanel.getHeight();
    painter.drawRegion(g2, this.profilePanel, 0, 0, panelX, panelY, panelWidth, panelImageHeight);

    drawFooter(g2, true, (short)6, (short)22);

    int clipX = g2.getClipX();
    int clipY = g2.getClipY();
    int clipWidth = g2.getClipWidth();
    int clipHeightOld = g2.getClipHeight();
    // The text window starts a third of a line below the panel top and is clipHeight tall;
    // scrollY, set by updateSlide between scrollMin and 0, moves the text inside it.
    g2.setClip(panelX, panelY + fontBold.getHeight() / 3, panelWidth, this.clipHeight);
    int textY = panelY + this.scrollY;
    drawWrapped(g2, painter, texts.getLine(GameData.characterProfileIds[this.playerCharacters[this.currentPlayer]]), panelX + 10, textY + 10, this.profilePanel.getWidth() - 20, null, fontBold, false, true, 0);
    g2.setClip(clipX, clipY, clipWidth, clipHeightOld);
  }

  /**
   * Places each logo at its GameData position below the band top; logo 1 is centred horizontally
   * instead of using its x.
   */
  private void drawLogos(Graphics g2) {
    int top = drawHeader(g2, (short)-1, null, 0, true);
    for (int logo = 0; logo < this.logoImages.length; logo++) {
      int width = this.logoImages[logo].getWidth();
      int height = this.logoImages[logo].getHeight();
      int x = GameData.logoPositions[logo][0];
      if (logo == 1) {
        x = screenWidth / 2 - width / 2;
      }
      painter.drawRegion(g2, this.logoImages[logo], 0, 0, x, GameData.logoPositions[logo][1] + top, width, height);
    }
  }

  /**
   * Besides drawing, fixes the layout size: the clip gives the screen size, capped at 176 by 220,
   * and a zero size falls back to that cap.
   */
  private void drawSplash(Graphics g2) {
    screenWidth = (short)g2.getClipWidth();
    screenHeight = (short)g2.getClipHeight();
    if (176 < screenWidth || screenWidth == 0) screenWidth = 176;
    if (220 < screenHeight || screenHeight == 0) screenHeight = 220;

    if (this.splashImage != null) {
      int height = this.splashImage.getHeight();
      painter.drawRegion(g2, this.splashImage, 0, 0, 0, screenHeight / 2 - height / 2, this.splashImage.getWidth(), height);
    }
  }

  /**
   * Same drawing as drawSplash without touching the screen size, which state 1 has already set.
   */
  private void drawSplashAlt(Graphics g2) {
    if (this.splashImage != null) {
      int height = this.splashImage.getHeight();
      painter.drawRegion(g2, this.splashImage, 0, 0, 0, screenHeight / 2 - height / 2, this.splashImage.getWidth(), height);
    }
  }

  /**
   * Lays out the band and optionally draws the background and a title, returning the band's top y.
   * drawFooter and drawCredits also call it with drawBackground false just to get top and
   * barHeight.
   */
  private int drawHeader(Graphics g2, short titleId, BitmapFont font, int color, boolean drawBackground) {
    int top = screenHeight / 2 - this.backgroundImage.getHeight() / 2 + 0;
    short cut = 0;
    // The band is centred but kept at least 25 px from the top; when it would start higher, the
    // same number of rows is cut from both ends: a 200 px image on a 220 px screen gives top 10,
    // cut 15, top 25 and barHeight 170.
    if (top < 25) {
      cut = (short)(25 - top);
      top = 25;
    }
    barHeight = (short)(this.backgroundImage.getHeight() - 2 * cut);
    if (drawBackground) {
      painter.drawRegion(g2, this.backgroundImage, 0, cut, 0, top, this.backgroundImage.getWidth(), barHeight);
    }
    if (titleId != -1) {
      String title = texts.getLine(titleId);
      short fontHeight = font.charHeight;
      int titleWidth = font.measureText(title);
      int x = screenWidth / 2 - titleWidth / 2;
      // titles wider than the screen slide back and forth
      if (titleWidth > screenWidth) {
        // On the first frame of an over-wide title the offset starts at half the title width.
        if (!this.scrollStarted) {
          this.scrollStarted = true;
          x = 0;
          this.scrollOffset = (short)(titleWidth / 2);
        }
        // Every 50 ms the title moves 2 px; between steps it is drawn at the last offset.
        if (System.currentTimeMillis() - this.scrollTime > 50L) {
          if (this.scrollReverse) {
            this.scrollOffset = (short)(this.scrollOffset + 2);
          } else {
            this.scrollOffset = (short)(this.scrollOffset - 2);
          }
          x += this.scrollOffset;
          this.scrollTime = System.currentTimeMillis();
          // When the left edge passes x 0, it is pulled back to 0, the direction turns left and
          // the next step waits an extra second.
          if (x > 0) {
            this.scrollOffset -= x;
            x = 0;
            this.scrollReverse = false;
            this.scrollTime += 1000L;
          } else if (x + titleWidth < screenWidth) {
            this.scrollOffset += screenWidth - (x + titleWidth);
            x += screenWidth - (x + titleWidth);
            this.scrollReverse = true;
            this.scrollTime += 1000L;
          }
        } else {
          x += this.scrollOffset;
        }
      }
      // The title is centred in the area above the band; the width passed is twice the title width
      // so the title is never wrapped.
      drawWrapped(g2, painter, title, x, top / 2 - fontHeight / 2, titleWidth * 2, font, fontBoldSmall, false, false, color);
    }
    return top;
  }

  /**
   * Draws the text typed so far on a single button in the middle of the band.
   */
  private void drawNameEntry(Graphics g2) {
    int top = drawHeader(g2, (short)25, fontWhite, -1, true);
    drawFooter(g2, true, (short)6, (short)22);
    int width = this.menuButtons[0].getWidth();
    int height = this.menuButtons[0].getHeight();
    int x = screenWidth / 2 - width / 2;
    int y = top + (barHeight / 2 - height / 2);
    painter.drawRegion(g2, this.menuButtons[0], 0, 0, x, y, width, height);
    short fontHeight = bigFontWhite.charHeight;
    drawWrapped(g2, painter, inputText.toString(), 0, y + height / 2 - fontHeight / 2, screenWidth, bigFontWhite, fontPlain, true, false, -1);
  }

  /**
   * Lists up to five score rows from scrollRow: rank, name in the left three quarters and the
   * score centred in the last quarter.
   */
  private void drawScores(Graphics g2) {
    int top = drawHeader(g2, (short)8, fontWhite, -1, false);
    drawFooter(g2, false, (short)6, (short)-1);
    short rowHeight = bigFontWhite.charHeight;
    int rows = this.scoreRows.length;
    // The start y always leaves room for five rows, so shorter lists keep the same top.
    if (rows > 5) rows = 5;
    int column = (screenWidth - 20) / 4;
    int y = top + (barHeight / 2 - 5 * rowHeight / 2);
    // handleScoreKey keeps scrollRow + 5 within the row count when there are five or more rows.
    for (int row = this.scrollRow; row < this.scrollRow + rows; row++) {
      textBuffer.setLength(0);
      textBuffer.append(row + 1).append('.').append(' ');
      textBuffer.append(this.scoreRows[row][1]);
      drawWrapped(g2, painter, textBuffer.toString(), 10, y, column * 3, bigFontWhite, fontPlain, false, false, -1);
      int scoreX = 10 + column * 3;
      textBuffer.setLength(0);
      textBuffer.append(this.scoreRows[row][0]);
      drawWrapped(g2, painter, textBuffer.toString(), scoreX, y, column, bigFontWhite, fontPlain, true, false, -1);
      y += rowHeight;
    }
  }

  /**
   * Draws the saved names on the menu buttons, one name per button from pageOffset, with used
   * names in red and the cursor over the selected button.
   */
  private void drawNameList(Graphics g2) {
    int top = drawHeader(g2, (short)23, fontWhite, -1, true);
    drawFooter(g2, true, (short)6, (short)5);
    int count = this.menuButtons.length;
    int width = this.backgroundImage.getWidth();
    short areaHeight = barHeight;
    int buttonWidth = this.menuButtons[0].getWidth();
    int buttonHeight = this.menuButtons[0].getHeight();
    int x = width / 2 - buttonWidth / 2;
    // Spreads the buttons evenly: a 170 px band with four 30 px buttons gives a gap of (170 - 120)
    // / 5 = 10 px.
    int gap = (areaHeight - buttonHeight * count) / (count + 1);
    int y = top + gap;
    short fontHeight = bigFontWhite.charHeight;
    int cursorX = 0;
    int cursorY = 0;
    for (int button = 0; button < count; button++) {
      painter.drawRegion(g2, this.menuButtons[button], 0, 0, x, y, buttonWidth, buttonHeight);
      // Buttons past the end of the list are drawn empty.
      if (this.pageOffset + button < this.nameList.length) {
        BitmapFont font;
        int color;
        if (button == this.selection) {
          font = bigFontYellow;
          color = -256;
          cursorX = x + buttonWidth / 2 - this.menuCursor.getWidth() / 2;
          cursorY = y + buttonHeight / 2 - this.menuCursor.getHeight() / 2;
        } else {
          font = bigFontWhite;
          color = -1;
        }
        String name = this.nameList[this.pageOffset + button];
        // A name already used by another player is drawn in red even when selected.
        if (isNameUsed(name)) {
          color = -65536;
          font = bigFontRed;
        }
        drawWrapped(g2, painter, name, 0, y + buttonHeight / 2 - fontHeight / 2, screenWidth, font, fontPlain, true, false, color);
      }
      y += buttonHeight + gap;
    }
    // The cursor is drawn last, over the selected button.
    painter.drawRegion(g2, this.menuCursor, 0, 0, cursorX, cursorY, this.menuCursor.getWidth(), this.menuCursor.getHeight());
  }

  /**
   * Draws the option list of the menu states and a footer whose right button depends on the menu;
   * the main menu hides it.
   */
  private void drawMenuScreen(Graphics g2) {
    drawOptionList(g2, drawHeader(g2, (short)-1, fontWhite, -1, true));
    boolean showRight;
    short rightLabel;
    switch (this.state) {
    case 2:
      showRight = false;
      rightLabel = 5;
      break;
    case 3:
    case 4:
    case 5:
    case 20:
    case 21:
      showRight = true;
      rightLabel = 5;
      break;
    case 15:
      showRight = true;
      rightLabel = 22;
      break;
    default:
      return;
    }
    drawFooter(g2, showRight, (short)6, rightLabel);
  }

  /**
   * Picks the label list for the current menu and draws one button per label, spaced as in
   * drawNameList, with the selected label in yellow under the cursor.
   */
  private void drawOptionList(Graphics g2, int top) {
    short[] options = null;
    switch (this.state) {
    case 2:
      options = GameData.mainMenuIds;
      break;
    case 3:
      options = GameData.extrasMenuIds;
      break;
    case 4:
      options = GameData.soundMenuIds;
      break;
    case 5:
      options = GameData.playerCountIds;
      break;
    case 15:
      options = GameData.pauseMenuIds;
      break;
    case 20:
      options = GameData.continueMenuIds;
      break;
    case 21:
      options = GameData.confirmMenuIds;
      break;
    default:
      break;
    }
    // options stays null for any state not listed, so the method is only meant for the menu states
    // that drawMenuScreen passes on.
    int count = options.length;
    int width = this.backgroundImage.getWidth();
    short areaHeight = barHeight;
    int buttonWidth = this.menuButtons[0].getWidth();
    int buttonHeight = this.menuButtons[0].getHeight();
    int x = width / 2 - buttonWidth / 2;
    int gap = (areaHeight - buttonHeight * count) / (count + 1);
    int y = top + gap;
    short fontHeight = bigFontWhite.charHeight;
    int cursorX = 0;
    int cursorY = 0;
    for (int option = 0; option < count; option++) {
      painter.drawRegion(g2, this.menuButtons[option], 0, 0, x, y, buttonWidth, buttonHeight);
      BitmapFont font;
      int color;
      if (option == this.selection) {
        font = bigFontYellow;
        color = -256;
        cursorX = x + buttonWidth / 2 - this.menuCursor.getWidth() / 2;
        cursorY = y + buttonHeight / 2 - this.menuCursor.getHeight() / 2;
      } else {
        font = bigFontWhite;
        color = -1;
      }
      drawWrapped(g2, painter, texts.getLine(options[option]), 0, y + buttonHeight / 2 - fontHeight / 2, screenWidth, font, fontPlain, true, false, color);
      y += buttonHeight + gap;
    }
    painter.drawRegion(g2, this.menuCursor, 0, 0, cursorX, cursorY, this.menuCursor.getWidth(), this.menuCursor.getHeight());
  }

  /**
   * Draws the left footer button with its label and, if asked, the right one, directly below the
   * band.
   */
  private void drawFooter(Graphics g2, boolean showRight, short leftLabel, short rightLabel) {
    int buttonHeight = this.footerButtons[0].getHeight();
    int buttonWidth = this.footerButtons[0].getWidth();
    // drawHeader is called without a title or background only to get the band position.
    int y = drawHeader(g2, (short)-1, null, 0, false) + barHeight;
    short fontHeight = fontWhite.charHeight;
    painter.drawRegion(g2, this.footerButtons[0], 0, 0, 0, y, buttonWidth, buttonHeight);
    drawWrapped(g2, painter, texts.getLine(leftLabel), 0, y + 0 + buttonHeight / 2 - fontHeight / 2, buttonWidth, fontWhite, fontPlain, true, false, -1);
    if (showRight) {
      painter.drawRegion(g2, this.footerButtons[1], 0, 0, screenWidth - buttonWidth - 0, y, buttonWidth, buttonHeight);
      drawWrapped(g2, painter, texts.getLine(rightLabel), screenWidth - buttonWidth - 0, y + 0 + buttonHeight / 2 - fontHeight / 2, buttonWidth, fontWhite, fontPlain, true, false, -1);
    }
  }

  /**
   * Handles the back key on screens that are not plain menus by pushing or popping the stack.
   */
  private void goBack() {
    switch (this.state) {
    // From the setup and turn screens, the main menu is pushed on top of the game and paused is
    // set, so the menu's first option offers to continue the game.
    case 6:
    case 8:
    case 12:
    case 13:
    case 25:
      this.stateStack.push((short)2);
      this.paused = true;
      return;
    // Leaving the profile forgets the character just chosen, so it can be picked again on the
    // board below.
    case 7:
      this.playerCharacters[this.currentPlayer] = -1;
      this.stateStack.pop();
      return;
    case 9:
      this.stateStack.pop();
      return;
    // Instructions and credits return straight to the main menu.
    case 10:
    case 11:
      this.stateStack.popUntil((short)2);
      return;
    // Before a roll the pause menu opens; after a roll, the card view.
    case 14:
      if (this.rollResult == -1) {
        this.stateStack.push((short)15);
        return;
      }
      this.stateStack.push((short)22);
      break;
    case 17:
      this.stateStack.push((short)15);
      return;
    // The outcome screens open the card view on top of themselves; confirming there pops back to
    // them.
    case 26:
    case 27:
    case 28:
    case 29:
    case 31:
      this.stateStack.push((short)22);
      return;
    default:
      break;
    }
  }

  /**
   * Acts on fire in the current state, mostly by pushing or popping the stack. The outcome states
   * 26 and 27 break out of the switch to the shared end step, which ends the game if the card is
   * complete or else passes the turn and returns to the dice.
   */
  private void confirmSelection() {
    switch (this.state) {
    // Main menu: a new game, or with a game paused the continue menu, then sound, extras, and
    // quit, which ends the run loop.
    case 2:
      switch (this.selection) {
      case 0:
        if (!this.paused) {
          this.stateStack.push((short)5);
        } else {
          this.stateStack.push((short)20);
        }
        break;
      case 1:
        this.stateStack.push((short)4);
        break;
      case 2:
        this.stateStack.push((short)3);
        break;
      case 3:
        stopLoop();
        break;
      default:
        break;
      }
      this.lastMenuSelection = this.selection;
      return;
    // Extras: scores (only when loadScores returns rows), instructions or credits.
    case 3:
      switch (this.selection) {
      case 0:
        this.scoreRows = RecordStorage.loadScores();
        if (this.scoreRows != null) {
          this.stateStack.push((short)23);
          return;
        }
        break;
      case 1:
        this.stateStack.push((short)11);
        break;
      case 2:
        this.stateStack.push((short)10);
        return;
      default:
        break;
      }
      return;
    // Sound menu: sets soundOn and returns; lastMenuSelection 1 puts the main-menu cursor back on
    // the sound entry.
    case 4:
      switch (this.selection) {
      case 0:
        this.soundOn = true;
        this.lastMenuSelection = 1;
        this.stateStack.pop();
        return;
      case 1:
        this.soundOn = false;
        this.lastMenuSelection = 1;
        this.stateStack.pop();
        break;
      default:
        break;
      }
      return;
    // Player-count menu: rows 0 to 3 mean 1 to 4 players. All per-player arrays are sized here,
    // and playerNames must exist before initPicks reads its length.
    case 5: {
      int players = 0;
      switch (this.selection) {
      case 0:
        players = 1;
        break;
      case 1:
        players = 2;
        break;
      case 2:
        players = 3;
        break;
      case 3:
        players = 4;
        break;
      default:
        break;
      }
      this.currentPlayer = 0;
      this.playerCharacters = new byte[players];
      this.playerTurns = new byte[players];
      for (int player = 0; player < players; player++) {
        this.playerCharacters[player] = -1;
        this.playerTurns[player] = 1;
      }
      this.playerNames = new String[players];
      this.playerResults = new int[this.playerNames.length][2];
      // With several players each turn starts on the next-player screen; a single player goes
      // straight to the name list.
      if (players > 1) {
        this.stateStack.push((short)25);
      } else {
        this.stateStack.push((short)8);
      }
      // Resets the dice pool, match history and question decks for the new game.
      initPicks();
      initDeck();
      this.lastMenuSelection = 0;
      this.selection = 0;
      return;
    }
    // Only a free character is accepted.
    case 6:
      if (!isCharacterPicked(this.selection)) {
        this.playerCharacters[this.currentPlayer] = this.selection;
        this.stateStack.push((short)7);
        return;
      }
      return;
    case 7:
      this.stateStack.push((short)12);
      return;
    // Entry 0 of the name list opens new-name entry; a used name is ignored.
    case 8: {
      if (this.pageOffset + this.selection == 0) {
        this.stateStack.push((short)9);
        return;
      }
      String name = this.nameList[this.pageOffset + this.selection];
      if (!isNameUsed(name)) {
        this.playerNames[this.currentPlayer] = name;
        this.stateStack.push((short)6);
      }
      return;
    }
    // A result of 1 from saveNewName returns to the list with the cursor on row 1; any other
    // result clears the text so it can be typed again.
    case 9:
      if (this.records.saveNewName(inputText.toString(), this.playerNames) == 1) {
        this.lastMenuSelection = 1;
        this.stateStack.pop();
        return;
      }
      clearInput();
      return;
    // Confirming during the credits opens the extras menu on top of them.
    case 10:
      this.stateStack.push((short)3);
      return;
    case 11:
      this.stateStack.pop();
      return;
    // Marks the chosen hand as used and shows the player's objective card.
    case 12:
      this.usedHands[this.selection] = true;
      this.stateStack.push((short)13);
      return;
    // After the last player has seen their card, the dice start with player 0; otherwise the next
    // player gets the next-player screen.
    case 13:
      if (this.currentPlayer == this.playerNames.length - 1) {
        this.stateStack.push((short)14);
        this.currentPlayer = 0;
        return;
      }
      this.currentPlayer++;
      this.stateStack.popUntil((short)25);
      return;
    // The first fire starts the roll and its music, fire during the roll does nothing, and fire
    // after the result skips the 2-second wait.
    case 14:
      if (this.rollResult == -1) {
        if (!this.rollPending) {
          this.rollPending = true;
          playMusic("/dado.mid");
          this.rollStart = System.currentTimeMillis();
          return;
        }
        return;
      }
      // Only the shown face is still needed, so the other dice images are dropped before the
      // outcome screen loads.
      releaseDiceImages();
      resolveOutcome();
      return;
    // Pause menu: resume to the card view, show the status, or go to the main menu with the game
    // kept paused.
    case 15:
      switch (this.selection) {
      case 0:
        this.stateStack.push((short)22);
        this.lastMenuSelection = 0;
        break;
      case 1:
        this.stateStack.push((short)30);
        this.lastMenuSelection = 1;
        break;
      case 2:
        this.stateStack.pop();
        this.stateStack.push((short)2);
        this.lastMenuSelection = 0;
        break;
      default:
        return;
      }
      return;
    // The chosen colour drives the match; when randomInt(0, 99) is below 25 a surprise outcome is
    // shown instead.
    case 17:
      this.outcome = this.selection;
      this.outcomeKind = this.selection;
      if (Util.randomInt(0, 99) < 25) {
        rollOutcome();
        return;
      }
      this.stateStack.push((short)16);
      return;
    // End screen: back to the main menu with all game data dropped.
    case 18:
      this.stateStack.popUntil((short)2);
      this.selection = 0;
      clearGame();
      return;
    // Continue menu: row 0 pops down to the main menu and then pops the menu itself, uncovering
    // the paused game below it.
    case 20:
      switch (this.selection) {
      case 0:
        this.stateStack.popUntil((short)2);
        this.stateStack.pop();
        break;
      case 1:
        this.stateStack.push((short)21);
        break;
      default:
        break;
      }
      this.lastMenuSelection = this.selection;
      return;
    // Confirm menu: row 1 drops the game and rebuilds the stack as main menu then player count.
    case 21:
      switch (this.selection) {
      case 0:
        this.stateStack.popUntil((short)2);
        break;
      case 1:
        clearGame();
        this.stateStack.clear();
        this.stateStack.push((short)2);
        this.stateStack.push((short)5);
        break;
      default:
        break;
      }
      this.lastMenuSelection = this.selection;
      return;
    // Card view reached after a roll (dice state underneath, not paused) goes on to the outcome.
    case 22:
      if (this.stateStack.peekSecond() == 14 && !this.paused) {
        resolveOutcome();
        return;
      }
      // When returning from the outcome screens 26 to 31, or from a pause (paused set), the
      // state below is resumed as it is. Otherwise a match still in progress is re-entered at
      // state 16.
      if (!this.paused && this.stateStack.peekSecond() != 27 && this.stateStack.peekSecond() != 29 && this.stateStack.peekSecond() != 31 && this.stateStack.peekSecond() != 28 && this.stateStack.peekSecond() != 26) {
        this.stateStack.pop();
        if (this.match != null && this.match.state != 3) {
          this.stateStack.push((short)16);
        }
      } else {
        this.stateStack.pop();
      }
      if (this.match != null) {
        this.match.cancelled = false;
        return;
      }
      return;
    case 23:
      this.lastMenuSelection = 0;
      this.stateStack.pop();
      return;
    case 25:
      this.stateStack.push((short)8);
      return;
    // Applies the surprise to the chosen colour, then leaves the switch for the shared end step.
    case 26:
      this.outcome = this.selection;
      if (this.outcomeLoss) {
        unmarkColor(this.currentPlayer, this.outcome);
        break;
      }
      markColor(this.currentPlayer, this.outcome);
      break;
    // The mark or unmark for state 27 was already applied in enterState.
    case 27:
      break;
    // Replaces 28. On a loss, if the player has no check to lose in any colour (count - marksLeft
    // is 0 everywhere), state 29 is shown; otherwise state 26 lets them pick the colour.
    case 28: {
      this.stateStack.pop();
      boolean canLose = true;
      if (this.outcomeLoss) {
        canLose = false;
        byte color = 0;
        while (!canLose && color < this.marksLeft[this.currentPlayer].length) {
          if (countCard(this.currentPlayer, color) - this.marksLeft[this.currentPlayer][color] != 0) {
            canLose = true;
            continue;
          }
          color++;
        }
      }
      if (!canLose) {
        this.stateStack.push((short)29);
        return;
      }
      this.stateStack.push((short)26);
      return;
    }
    // Passes the turn, wrapping to player 0, and returns to the dice.
    case 29:
    case 31:
      this.currentPlayer++;
      if (this.currentPlayer == this.playerNames.length) {
        this.currentPlayer = 0;
      }
      this.stateStack.popUntil((short)14);
      return;
    // Returns to the pause menu with its cursor on the status row.
    case 30:
      this.stateStack.pop();
      this.lastMenuSelection = 1;
      return;
    default:
      return;
    }
    // Shared end step: when the card is complete, advanceIfDone has pushed the end screen;
    // otherwise the next player rolls.
    if (!advanceIfDone()) {
      this.currentPlayer++;
      if (this.currentPlayer == this.playerNames.length) {
        this.currentPlayer = 0;
      }
      this.stateStack.popUntil((short)14);
    }
  }

  /**
   * Common key handling for the list menus: back leaves the menu, up and down move the cursor with
   * wrap-around over count rows, and fire confirms.
   */
  private void handleMenuKey(int keyCode, int action, byte count) {
    if (this.state != 2 && Util.isBackKey(keyCode, action)) {
      if (this.state != 15) {
        if (this.state == 5) {
          this.lastMenuSelection = 0;
        }
        this.stateStack.popUntil((short)2);
        return;
      }
      this.stateStack.pop();
      return;
    }
    // The 2, 8 and 5 number keys act like up, down and fire.
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    boolean fire = keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action);
    // With count 4, moving up from row 0 wraps to row 3 and moving down from row 3 wraps to row 0.
    if (up) {
      this.selection--;
      if (this.selection < 0) {
        this.selection = (byte)(count - 1);
      }
    } else if (down) {
      this.selection++;
      if (this.selection == count) {
        this.selection = 0;
      }
    } else if (fire) {
      confirmSelection();
    }
  }

  /**
   * Takes at most one queued key event per loop pass and routes it by state. Presses go to every
   * handler; releases only go to the scrolling screens, which stop scrolling on them, and to the
   * active match.
   */
  private void dispatchKeys() {
    int[] event = this.keyQueue.pop();
    if (event == null) return;

    // Each event is {keyCode, type}, as queued by keyPressed and keyReleased.
    int type = event[1];
    int keyCode = event[0];
    int action = getGameAction(keyCode);

    // type 1 is a press, anything else a release
    if (type == 1) {
      switch (this.state) {
      case 2:
        handleMenuKey(keyCode, action, (byte)4);
        return;
      case 3:
        handleMenuKey(keyCode, action, (byte)3);
        return;
      case 4:
        handleMenuKey(keyCode, action, (byte)2);
        return;
      case 5:
        handleMenuKey(keyCode, action, (byte)4);
        return;
      case 6:
        moveCharacterCursor(keyCode, action);
        return;
      case 7:
      case 11:
      case 18:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
        handleKeyEvent(type, keyCode, action);
        return;
      case 8:
        moveNameCursor(keyCode, action);
        return;
      case 9:
        handleKeyText(keyCode, action);
        return;
      case 10:
        handleKeyConfirm(keyCode, action);
        return;
      case 12:
        moveHandCursor(keyCode, action);
        return;
      case 13:
      case 14:
      case 22:
      case 25:
        handleKeyConfirm(keyCode, action);
        return;
      case 15:
        handleMenuKey(keyCode, action, (byte)3);
        return;
      case 16:
        this.match.handleKey(keyCode, action, type);
        break;
      case 17:
      case 26:
        moveColorCursor(keyCode, action);
        return;
      case 20:
        handleMenuKey(keyCode, action, (byte)2);
        return;
      case 21:
        handleMenuKey(keyCode, action, (byte)2);
        return;
      case 23:
        handleScoreKey(keyCode, action);
        return;
      default:
        break;
      }
      return;
    }
    // Releases reach only the states that scroll while a key is held, and the match.
    switch (this.state) {
    case 7:
    case 11:
    case 18:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
      handleKeyEvent(type, keyCode, action);
      return;
    case 16:
      this.match.handleKey(keyCode, action, type);
      break;
    default:
      break;
    }
  }

  /**
   * Fire confirms, and up and down move the five-row window one row without going past either end.
   */
  private void handleScoreKey(int keyCode, int action) {
    if (action == FIRE || Util.isSelectKey(keyCode, action)) {
      confirmSelection();
      return;
    }
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    if (up) {
      this.scrollRow--;
      if (this.scrollRow < 0) this.scrollRow = 0;
    } else if (down) {
      this.scrollRow++;
      // With 7 rows, scrollRow stops at 2, showing rows 2 to 6; with fewer than five rows a step
      // down is always undone.
      if (this.scrollRow + 5 > this.scoreRows.length) this.scrollRow = (byte)(this.scrollRow - 1);
    }
  }

  /**
   * Used by the scrolling text screens: presses of fire or back act at once, while up and down set
   * a flag on press and clear it on release so the text scrolls as long as the key is held.
   */
  private void handleKeyEvent(int type, int keyCode, int action) {
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    if (type == 1 && (keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action))) {
      confirmSelection();
      return;
    }
    if (type == 1 && Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    // The flags are read by updateSlide and updateScrollPanel on each loop pass.
    if (up) {
      this.scrollingUp = type == 1;
      return;
    }
    if (down) {
      this.scrollingDown = type == 1;
    }
  }

  /**
   * Handles only confirm and back; the 5 key counts only when the device maps it to FIRE.
   */
  private void handleKeyConfirm(int keyCode, int action) {
    if (action == FIRE || Util.isSelectKey(keyCode, action)) {
      confirmSelection();
      return;
    }
    if (Util.isBackKey(keyCode, action)) {
      goBack();
    }
  }

  /**
   * Moves the cursor on the 2 by 2 character board and confirms or goes back.
   */
  private void moveCharacterCursor(int keyCode, int action) {
    if (keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action)) {
      confirmSelection();
      return;
    }
    if (Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    byte previous = this.selection;
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    boolean left = keyCode == KEY_NUM4 || action == LEFT;
    boolean right = keyCode == KEY_NUM6 || action == RIGHT;

    // 2x2 grid: 0 1 / 2 3
    switch (this.selection) {
    case 0:
      if (up || down) this.selection = 2;
      else if (left || right) this.selection = 1;
      break;
    case 1:
      if (up || down) this.selection = 3;
      else if (left || right) this.selection = 0;
      break;
    case 2:
      if (up || down) this.selection = 0;
      else if (left || right) this.selection = 3;
      break;
    case 3:
      if (up || down) this.selection = 1;
      else if (left || right) this.selection = 2;
      break;
    default:
      break;
    }

    // Landing on a taken character moves the cursor to the nearest free one, searched from the new
    // position and skipping the previous one.
    if (isCharacterPicked(this.selection)) this.selection = nextUnpicked(previous);
  }

  /**
   * Same 2 by 2 movement for the colour grids of states 17 and 26.
   */
  private void moveColorCursor(int keyCode, int action) {
    if (keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action)) {
      confirmSelection();
      return;
    }
    if (Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    byte previous = this.selection;
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    boolean left = keyCode == KEY_NUM4 || action == LEFT;
    boolean right = keyCode == KEY_NUM6 || action == RIGHT;

    switch (this.selection) {
    case 0:
      if (up || down) this.selection = 2;
      else if (left || right) this.selection = 1;
      break;
    case 1:
      if (up || down) this.selection = 3;
      else if (left || right) this.selection = 0;
      break;
    case 2:
      if (up || down) this.selection = 0;
      else if (left || right) this.selection = 3;
      break;
    case 3:
      if (up || down) this.selection = 1;
      else if (left || right) this.selection = 2;
      break;
    default:
      break;
    }

    // matchedColors is only set on a loss in state 26, so in state 17 and after a win every colour
    // can be chosen.
    if (this.matchedColors != null && this.matchedColors[this.selection]) this.selection = nextUnmarked(previous);
  }

  /**
   * Text entry: the 5 key types letters here, so it does not confirm.
   */
  private void handleKeyText(int keyCode, int action) {
    // FIRE confirms only when it does not come from the 5 key itself.
    if (action == FIRE && keyCode != KEY_NUM5 || Util.isSelectKey(keyCode, action)) {
      confirmSelection();
      return;
    }
    if (Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    typeDigit(keyCode, action, false);
  }

  // multi-tap text entry on the numeric keypad
  private static void typeDigit(int keyCode, int action, boolean numeric) {
    // Key codes 48 to 57 are the characters '0' to '9', the MIDP KEY_NUM0 to KEY_NUM9 codes.
    int digit = -1;
    switch (keyCode) {
    // In text mode 0 deletes the last character and resets the tap state.
    case 48:
      if (numeric) {
        digit = 0;
        break;
      }
      if (inputSlot != -1) {
        inputSlot--;
        inputText.setLength(inputSlot + 1);
        inputCount = 0;
        inputKey = 0;
      }
      break;
    case 49:
      if (numeric) digit = 1;
      break;
    case 50:
      digit = 2;
      break;
    case 51:
      digit = 3;
      break;
    case 52:
      digit = 4;
      break;
    case 53:
      digit = 5;
      break;
    case 54:
      digit = 6;
      break;
    case 55:
      digit = 7;
      break;
    case 56:
      digit = 8;
      break;
    case 57:
      digit = 9;
      break;
    // Any other key only acts if it is LEFT, which also deletes the last character.
    default:
      if (action == LEFT && inputSlot != -1) {
        inputSlot--;
        inputText.setLength(inputSlot + 1);
        inputCount = 0;
        inputKey = 0;
      }
      return;
    }

    if (digit != -1) {
      // The same key again within 800 ms cycles to the next character on that key; in text mode
      // the last entry of the key's list is left out of the cycle.
      if (digit == inputKey && System.currentTimeMillis() - inputTime <= 800L) {
        inputCount++;
        int length = GameData.multiTapChars[inputKey].length;
        if (!numeric) length--;
        if (inputCount == length) inputCount = 0;
      } else {
        // A new key starts a new character; at inputMax the slot stays on the last position, so
        // the last character is overwritten.
        inputSlot++;
        if (inputSlot == inputMax) {
          inputSlot--;
        } else if (inputText.length() < inputSlot + 1) {
          inputText.setLength(inputSlot + 1);
        }
        inputKey = (byte)digit;
        inputCount = 0;
      }
      // Pressing 2 twice within 800 ms leaves slot 0 holding multiTapChars[2][1].
      inputText.setCharAt(inputSlot, GameData.multiTapChars[inputKey][inputCount]);
      inputTime = System.currentTimeMillis();
    }
  }

  /**
   * Moves the arrow over the five hand slots, wrapping around and skipping used ones, or confirms
   * or goes back.
   */
  private void moveHandCursor(int keyCode, int action) {
    if (this.state != 2 && Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    boolean left = keyCode == KEY_NUM4 || action == LEFT;
    boolean right = keyCode == KEY_NUM6 || action == RIGHT;
    boolean fire = keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action);
    // The do-while always moves at least one slot before checking, so the cursor never stays on a
    // used slot.
    if (left) {
      do {
        this.selection--;
        if (this.selection < 0) this.selection = 4;
      } while (this.usedHands[this.selection]);
      return;
    }
    if (right) {
      do {
        this.selection++;
        if (this.selection == 5) this.selection = 0;
      } while (this.usedHands[this.selection]);
      return;
    }
    if (fire) {
      confirmSelection();
    }
  }

  /**
   * Moves through the name list one button at a time, paging the visible window and skipping names
   * already used; fire confirms and back leaves.
   */
  private void moveNameCursor(int keyCode, int action) {
    if (this.state != 2 && Util.isBackKey(keyCode, action)) {
      goBack();
      return;
    }
    boolean up = keyCode == KEY_NUM2 || action == UP;
    boolean down = keyCode == KEY_NUM8 || action == DOWN;
    boolean fire = keyCode == KEY_NUM5 || action == FIRE || Util.isSelectKey(keyCode, action);
    // Above the first button the page scrolls up; above the first page it jumps to the last page,
    // or to the last name when the list is shorter than the buttons.
    if (up) {
      do {
        this.selection--;
        if (this.selection < 0) {
          this.selection = 0;
          this.pageOffset--;
          if (this.pageOffset < 0) {
            this.pageOffset = (byte)(this.nameList.length - this.menuButtons.length);
            if (this.pageOffset < 0) {
              this.pageOffset = 0;
              this.selection = (byte)(this.nameList.length - 1);
            } else {
              this.selection = (byte)(this.menuButtons.length - 1);
            }
          }
        }
      } while (isNameUsed(this.nameList[this.pageOffset + this.selection]));
      return;
    }
    // Below the last button the page scrolls down, and past the last page it returns to the top:
    // with 6 names and 4 buttons, pageOffset runs 0 to 2 and then wraps to 0.
    if (down) {
      do {
        this.selection++;
        if (this.selection == this.nameList.length) {
          this.selection = 0;
          this.pageOffset = 0;
        } else if (this.selection == this.menuButtons.length) {
          this.selection--;
          this.pageOffset++;
          if (this.pageOffset > this.nameList.length - this.menuButtons.length) {
            this.selection = 0;
            this.pageOffset = 0;
          }
        }
      } while (isNameUsed(this.nameList[this.selection + this.pageOffset]));
      return;
    }
    if (fire) {
      confirmSelection();
    }
  }

  /**
   * Queues key presses for run. Keys are ignored on the splash states, and while a state change is
   * pending the queue is emptied so a press meant for the old screen is not applied to the new
   * one.
   */
  public final void keyPressed(int keyCode) {
    if (this.state != 0 && this.state != 1 && this.keyQueue != null && this.stateStack != null) {
      if (this.stateStack.peek() == this.state) {
        this.keyQueue.push(keyCode, 1);
        return;
      }
      this.keyQueue.clear();
    }
  }

  /**
   * Releases are queued only when no state change is pending.
   */
  public final void keyReleased(int keyCode) {
    if (this.state != 0 && this.state != 1 && this.keyQueue != null && this.stateStack != null && this.stateStack.peek() == this.state) {
      this.keyQueue.push(keyCode, 2);
    }
  }

  /**
   * Wraps getGameAction so a key the platform rejects gives Integer.MIN_VALUE, which matches none
   * of the game actions.
   */
  public final int getGameAction(int keyCode) {
    int action = Integer.MIN_VALUE;
    try {
      action = super.getGameAction(keyCode);
    } catch (Exception e) {
    }
    // A back key that the device also maps to FIRE gets action 0, so it goes back without also
    // confirming.
    if (Util.isBackKey(keyCode, action) && action == FIRE) {
      action = 0;
    }
    return action;
  }

  /**
   * Main loop on the game thread: repaint, input, per-state timers, match polling and state
   * switching, until stopLoop sets finished; then all resources are freed and the MIDlet is asked
   * to exit.
   */
  public final void run() {
    // state starts at 0, so the first pass sees a different stack top and enters the splash.
    this.stateStack.push((short)1);

    while (!this.finished) {
      // Repaints at most every 66 ms, about 15 frames a second; serviceRepaints waits for paint to
      // finish before input and state changes go on.
      if (System.currentTimeMillis() - this.lastRepaint > 66L) {
        this.lastRepaint = System.currentTimeMillis();
        repaint();
        serviceRepaints();
      }

      // Input is handled before the timers, so a key press acts before that pass's timed changes.
      dispatchKeys();

      switch (this.state) {
      case 1:
        updateSplash();
        break;
      case 7:
      case 18:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
        updateSlide();
        break;
      case 10:
        updateCredits();
        break;
      case 11:
        updateScrollPanel();
        break;
      case 14:
        updateRoll();
        break;
      case 19:
        updateLogos();
        break;
      case 24:
        updateTimedSplash();
        break;
      default:
        break;
      }

      // The match is polled once per loop. A finished match writes its score, counts a win, and
      // passes the turn, but only when no other state is waiting on the stack. While paused is
      // set (game paused), the match is only updated.
      if (this.match != null) {
        // Case order matters: an answered match is removed first, then a correct answer is applied
        // once, then a cancelled match opens the card view, then a finished one opens the pause
        // menu.
        if (!this.paused) {
          if (this.match.answered) {
            this.playerResults[this.currentPlayer][0] = this.match.score;
            if (this.match.correct) {
              this.playerResults[this.currentPlayer][1]++;
              advanceIfDone();
            }
            if (this.state == this.stateStack.peek()) {
              this.playerTurns[this.currentPlayer]++;
              this.currentPlayer++;
              if (this.currentPlayer == this.playerNames.length) this.currentPlayer = 0;
              this.stateStack.popUntil((short)14);
            }
            this.match.dispose();
            this.match = null;
          } else if (this.match.state == 3 && !this.bubbleAnswered) {
            this.bubbleAnswered = true;
            if (this.match.correct) {
              markColor(this.currentPlayer, this.match.getType());
            }
          } else if (this.state == 16 && this.match.cancelled) {
            this.stateStack.push((short)22);
          } else if (this.match.isFinished() && this.state == 16) {
            this.stateStack.push((short)15);
            this.paused = true;
          } else {
            this.match.update();
          }
        } else {
          this.match.update();
        }
      }

      short next = this.stateStack.peek();
      if (this.state != next) {
        enterState((byte)next);
      }
    }
    releaseAll();
    this.midlet.exit();
    this.thread = null;
  }

  /**
   * While rolling, the die moves one face every 100ms through diceSequence. At the end a face is
   * drawn from the pool. After it settles, the outcome follows 2 seconds later unless confirmed
   * earlier.
   */
  private void updateRoll() {
    // Each face step waits more than 100 ms; after the last step, the face is drawn from the
    // player's pool and recorded, and the animation stops.
    if (this.rollPending) {
      if (System.currentTimeMillis() - this.rollStart <= 100L) {
        return;
      }
      this.rollStep++;
      if (this.rollStep == GameData.diceSequence.length) {
        this.rollResult = pickFromPool();
        resolveRoll(this.rollResult);
        this.rollPending = false;
      }
    } else {
      if (this.rollResult == -1 || System.currentTimeMillis() - this.rollStart <= 2000L) {
        return;
      }
      resolveOutcome();
    }
    // Every path that gets here restarts the timer, so each step and the 2-second wait are
    // measured from the last change.
    this.rollStart = System.currentTimeMillis();
  }

  /**
   * Scrolls the instructions while up or down is held, one scrollStep every scrollInterval ms.
   */
  private void updateScrollPanel() {
    if (System.currentTimeMillis() - this.lastScrollTick > this.scrollInterval) {
      this.lastScrollTick = System.currentTimeMillis();
      if (this.scrollingDown) {
        this.scrollY -= this.scrollStep;
        // The lowest scrollY brings the text bottom to the panel bottom: with a last offset of 600
        // and panelHeight 175, the limit is -600 + 195 = -405.
        int limit = -this.lineOffsets[this.lineOffsets.length - 1] + (20 + this.panelHeight);
        if (this.scrollY < limit) {
          this.scrollY = (short)limit;
        }
        return;
      }
      if (this.scrollingUp) {
        this.scrollY += this.scrollStep;
        if (this.scrollY > 0) this.scrollY = 0;
      }
    }
  }

  /**
   * Scrolls the clipped text of the profile and speech-bubble screens between scrollMin and 0
   * while up or down is held.
   */
  private void updateSlide() {
    if (System.currentTimeMillis() - this.lastScrollTick > this.scrollInterval) {
      this.lastScrollTick = System.currentTimeMillis();
      if (this.scrollingDown) {
        this.scrollY -= this.scrollStep;
        if (this.scrollY < this.scrollMin) this.scrollY = this.scrollMin;
      } else if (this.scrollingUp) {
        this.scrollY += this.scrollStep;
        if (this.scrollY > 0) this.scrollY = 0;
      }
    }
  }

  /**
   * Runs the credits timeline: the opening title for 1.5 s, then a 0.5 s gap before each block,
   * 1.5 s before its first line is typed, one character every 100 ms and a 2.5 s hold after each
   * line, and after the last block it pushes the main menu.
   */
  private void updateCredits() {
    // The opening title is shown for 1.5 s, then hidden for 0.5 s before block 0 starts.
    if (this.creditIndex == -1) {
      if (!this.creditActive) {
        if (System.currentTimeMillis() - this.lastScrollTick > 500L) {
          this.creditActive = true;
          this.creditIndex = 0;
          this.lastScrollTick = System.currentTimeMillis();
          this.charsShown = 0;
          this.creditLine = 0;
          this.lineDone = false;
        }
        return;
      }
      if (System.currentTimeMillis() - this.lastScrollTick <= 1500L) {
        return;
      }
      this.creditActive = false;
    } else if (this.creditActive) {
      if (this.charsShown == 0 && this.creditLine == 0) {
        if (System.currentTimeMillis() - this.lastScrollTick > 1500L) {
          this.lastScrollTick = System.currentTimeMillis();
          this.charsShown = 1;
        }
        return;
      }
      // After the hold the next line starts; after the last line of the block the block is hidden.
      if (this.lineDone) {
        if (System.currentTimeMillis() - this.lastScrollTick > 2500L) {
          this.lastScrollTick = System.currentTimeMillis();
          short firstLine = GameData.creditBlocks[this.creditIndex][1];
          short lastLine = GameData.creditBlocks[this.creditIndex][2];
          this.creditLine++;
          if (this.creditLine > lastLine - firstLine) {
            this.creditActive = false;
            return;
          }
          this.charsShown = 0;
          this.lineDone = false;
        }
        return;
      }
      if (System.currentTimeMillis() - this.lastScrollTick <= 100L) {
        return;
      }
      // typewriter effect: reveal one more character
      this.charsShown++;
      short firstLine = GameData.creditBlocks[this.creditIndex][1];
      if (this.charsShown == texts.getLine(firstLine + this.creditLine).length()) {
        this.lineDone = true;
      }
    } else {
      if (System.currentTimeMillis() - this.lastScrollTick <= 500L) {
        return;
      }
      this.creditActive = true;
      this.creditIndex++;
      // Past the last block the index is kept on the last valid block so drawCredits stays in
      // range while the menu loads.
      if (this.creditIndex == GameData.creditBlocks.length) {
        this.creditIndex--;
        this.stateStack.push((short)2);
      } else {
        this.charsShown = 0;
        this.creditLine = 0;
        this.lineDone = false;
      }
    }
    // Reached on every branch that did not return, so each wait is measured from the last change.
    this.lastScrollTick = System.currentTimeMillis();
  }

  /**
   * The first splash lasts more than 1.5 s, then the second splash is pushed.
   */
  private void updateSplash() {
    if (System.currentTimeMillis() - this.stateStartTime > 1500L) {
      this.stateStack.push((short)24);
    }
  }

  /**
   * After the logos the stack is cleared so the main menu is its only entry and back cannot return
   * to the splashes.
   */
  private void updateLogos() {
    if (System.currentTimeMillis() - this.stateStartTime > 1500L) {
      this.stateStack.clear();
      this.stateStack.push((short)2);
    }
  }

  /**
   * The second splash lasts more than 1.5 s before the logos screen.
   */
  private void updateTimedSplash() {
    if (System.currentTimeMillis() - this.stateStartTime > 1500L) {
      this.stateStack.push((short)19);
    }
  }

  /**
   * Switches screens in a fixed order: stop music, drop queued keys, free what the old state
   * loaded, collect garbage, set state, then load the new state. Since state is already set when
   * loading, checks of this.state in the loading switch see the new state.
   */
  private void enterState(byte newState) {
    // Music is per screen, so it stops on every change; only a few states start it again.
    stopMusic();
    this.keyQueue.clear();
    // release what the state being left has loaded
    switch (this.state) {
    case 1:
      this.splashImage = null;
      break;
    // Leaving the name list also frees the menu images through the following case.
    case 8:
      this.nameList = null;
      if (bigFontRed != null) {
        bigFontRed.dispose();
        bigFontRed = null;
      }
      // fall through
    case 2:
    case 3:
    case 4:
    case 5:
    case 9:
    case 20:
    case 21:
      this.menuButtons = null;
      this.menuCursor = null;
      break;
    case 6:
      this.compiBoard = null;
      this.compiImages = null;
      if (fontRed != null) {
        fontRed.dispose();
        fontRed = null;
      }
      break;
    case 7:
      this.profilePanel = null;
      this.profilePortrait = null;
      this.scrollingDown = false;
      this.scrollingUp = false;
      break;
    case 11:
      this.lineOffsets = null;
      this.scrollingDown = false;
      this.scrollingUp = false;
      break;
    case 12:
      this.handImage = null;
      this.arrowImage = null;
      break;
    case 13:
    case 22:
      this.cardIcons = null;
      this.objectiveCard = null;
      this.checkMark = null;
      break;
    case 14:
      this.diceImages = null;
      break;
    case 15:
      this.menuButtons = null;
      this.menuCursor = null;
      // Leaving the pause menu ends the pause, except when going to the main menu, which keeps the
      // game resumable, or to the card view.
      if (newState != 2 && newState != 22) {
        this.paused = false;
      }
      break;
    case 26:
      this.matchedColors = null;
      this.loseOutline = null;
      // fall through
    case 17:
      this.colorPanels = null;
      this.arrowImage = null;
      break;
    case 18:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
      this.characterImage = null;
      this.speechBubble = null;
      this.scrollingDown = false;
      this.scrollingUp = false;
      break;
    case 19:
      this.logoImages = null;
      break;
    case 23:
      this.scoreRows = null;
      break;
    case 24:
      this.splashImage = null;
      break;
    default:
      break;
    }

    // The old images are collected before the new ones load, keeping the peak memory lower.
    Util.collectGarbage();

    // From here this.state is the new state.
    this.state = newState;

    switch (newState) {
    case 1:
      this.splashImage = Util.loadImage("/renrolia.png");
      this.stateStartTime = System.currentTimeMillis();
      break;
    case 4:
    case 15:
      // Entering the pause menu sets paused, which makes run only update the match without acting
      // on it.
      if (this.state == 15) {
        this.paused = true;
      }
      // fall through
    case 2:
      if (this.state == 2) {
        playMusic("/menu.mid");
      }
      // fall through
    case 3:
    case 5:
    case 20:
    case 21: {
      // Background and bitmap fonts are loaded once and kept; bigFontWhite is the only one of them
      // that entering a match frees.
      if (this.backgroundImage == null) {
        this.backgroundImage = Util.loadImage("/fondogeneral.png");
      }
      if (bigFontYellow == null) {
        bigFontYellow = Util.loadSprite("/bigfont_yellow.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      }
      if (bigFontWhite == null) {
        bigFontWhite = Util.loadSprite("/bigfont_white.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      }
      if (fontWhite == null) {
        fontWhite = Util.loadSprite("/font_white.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)3);
      }
      // Extras and pause menus have three buttons; the others load four.
      int buttons;
      switch (this.state) {
      case 3:
        buttons = 3;
        break;
      case 15:
        buttons = 3;
        break;
      default:
        buttons = 4;
        break;
      }
      loadMenuImages(buttons);
      this.selection = 0;
      // The main and pause menus restore their last row, the sound menu points at the current
      // setting and the other menus start at row 0.
      if (this.state == 2 || this.state == 15) {
        this.selection = this.lastMenuSelection;
        break;
      }
      if (this.state != 4) {
        break;
      }
      if (!this.soundOn) {
        this.selection = 1;
        break;
      }
      this.selection = 0;
      break;
    }
    // Starts on character 0, or on the nearest free one when 0 is taken.
    case 6:
      if (isCharacterPicked((byte)0)) {
        this.selection = nextUnpicked((byte)-1);
      } else {
        this.selection = 0;
      }
      this.compiBoard = Util.loadImage("/selectcompi.png");
      if (fontRed == null) {
        fontRed = Util.loadSprite("/font_red.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)3);
      }
      loadCompiImages();
      break;
    case 7:
      this.profilePanel = Util.loadImage("/panel_perfil.png");
      this.profilePortrait = Util.loadImage(GameData.neutralPaths[this.playerCharacters[this.currentPlayer]]);
      // clipHeight is the panel height less one line; the text must scroll by its height beyond
      // that, plus a third of a line for the top offset used in drawProfile.
      this.clipHeight = (short)(this.profilePanel.getHeight() - fontBold.getHeight());
      this.scrollY = 0;
      // scrollMin is clamped to 0 below, so short text cannot scroll.
      this.scrollMin = (short)(this.clipHeight - drawWrapped(null, painter, texts.getLine(GameData.characterProfileIds[this.playerCharacters[this.currentPlayer]]), 0, 0, this.profilePanel.getWidth() - 20, null, fontBold, false, true, 0) - fontBold.getHeight() / 3);
      if (this.scrollMin > 0) this.scrollMin = 0;
      this.scrollStep = 10;
      this.scrollInterval = 50L;
      break;
    case 8:
      loadMenuImages(4);
      this.pageOffset = 0;
      // After a new name is saved, lastMenuSelection is 1, putting the cursor on the first saved
      // name.
      this.selection = this.lastMenuSelection;
      this.lastMenuSelection = 0;
      if (bigFontRed == null) {
        bigFontRed = Util.loadSprite("/bigfont_red.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      }
      this.nameList = this.records.loadNames();
      break;
    case 9:
      loadMenuImages(1);
      clearInput();
      break;
    case 10:
      this.creditIndex = -1;
      this.lastScrollTick = System.currentTimeMillis();
      this.creditActive = true;
      this.charsShown = 0;
      this.creditLine = 0;
      this.lineDone = false;
      break;
    case 11:
      layoutLines(100, 129);
      this.scrollStep = 10;
      this.scrollInterval = 50L;
      break;
    case 12:
      this.handImage = Util.loadImage("/manoobj.png");
      this.arrowImage = Util.loadImage("/flecha.png");
      // The hand slots survive re-entry, so returning to this screen keeps earlier players'
      // choices.
      if (this.usedHands == null) {
        this.usedHands = new boolean[5];
      }
      this.selection = 0;
      while (this.usedHands[this.selection]) {
        this.selection++;
      }
      break;
    case 13:
    case 22:
      loadCardImages();
      this.checkMark = Util.loadImage("/check_mark.png");
      this.objectiveCard = Util.loadImage("/carta_objetivo_cara.png");
      // The deck and the hands are created once per game; clearGame drops them for the next game.
      if (this.objectiveDeck == null) {
        fillObjectiveDeck();
      }
      if (this.playerCards == null) {
        dealObjectiveCards();
      }
      break;
    case 14:
      // The hand phase is over, so its flags are freed.
      if (this.usedHands != null) {
        this.usedHands = null;
        Util.collectGarbage();
      }
      loadDiceImages();
      if (bigFontWhite == null) {
        bigFontWhite = Util.loadSprite("/bigfont_white.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      }
      // A roll still running, for instance after the pause menu, continues instead of restarting.
      if (!this.rollPending) {
        this.rollResult = -1;
        this.rollStep = 0;
        this.rollStart = System.currentTimeMillis();
      }
      break;
    case 16:
      this.lastMenuSelection = 0;
      // A new match is created only when a colour is waiting in outcomeKind; coming back from the
      // card view resumes the existing match.
      if (this.outcomeKind != -1) {
        this.match = createMatch();
      }
      if (bigFontWhite != null) {
        bigFontWhite.dispose();
        bigFontWhite = null;
      }
      // A match that had finished before a pause gets its state restored so it can go on.
      if (this.match != null && this.match.isFinished()) {
        this.match.restoreState();
      }
      this.paused = false;
      break;
    case 17:
      loadIconImages();
      this.arrowImage = Util.loadImage("/flecha.png");
      if (this.state == 17) {
        this.selection = 0;
      }
      break;
    case 18:
      playMusic("/over.mid");
      // fall through
    case 27:
    case 28:
    case 29:
    case 30:
    case 31: {
      // Applies the outcome once on the first entry to state 27, which can be entered again after
      // the card view.
      if (this.state == 27 && !this.outcomeSeen) {
        this.outcomeSeen = true;
        if (this.outcomeLoss) {
          unmarkColor(this.currentPlayer, this.outcome);
        } else {
          markColor(this.currentPlayer, this.outcome);
        }
      }
      String[] images;
      // The end screen uses the happy picture; 27 and 28 use the sad or happy picture by
      // outcomeLoss; the others use the neutral one.
      if (this.state == 18) {
        images = GameData.happyPaths;
      } else if (this.state != 27 && this.state != 28) {
        images = GameData.neutralPaths;
      } else if (this.outcomeLoss) {
        images = GameData.sadPaths;
      } else {
        images = GameData.happyPaths;
      }
      this.characterImage = Util.loadImage(images[this.playerCharacters[this.currentPlayer]]);
      this.speechBubble = Util.loadImage("/bocadillo.png");
      this.scrollY = 0;
      this.scrollStep = 10;
      this.scrollInterval = 50L;
      break;
    }
    case 19:
      // The logos screen also reloads the background, which drawHeader needs.
      this.logoImages = new Image[GameData.logoPaths.length];
      for (int logo = 0; logo < GameData.logoPaths.length; logo++) {
        this.logoImages[logo] = Util.loadImage(GameData.logoPaths[logo]);
      }
      this.backgroundImage = Util.loadImage("/fondogeneral.png");
      this.stateStartTime = System.currentTimeMillis();
      break;
    case 23:
      this.scrollRow = 0;
      break;
    case 24:
      this.splashImage = Util.loadImage("/diset.png");
      this.stateStartTime = System.currentTimeMillis();
      break;
    case 26:
      // On a loss the colours with nothing to remove are flagged and the cursor starts on the
      // first free one; on a win it starts on colour 0.
      computeMatchedColors();
      if (this.outcomeLoss) {
        this.selection = nextUnmarked((byte)-1);
      } else {
        this.selection = 0;
      }
      this.arrowImage = Util.loadImage("/flecha.png");
      this.loseOutline = Util.loadImage("/contorno_perder.png");
      loadPeanutImages();
      break;
    default:
      break;
    }

    // Each new screen starts its title scroll from the beginning.
    this.scrollTime = System.currentTimeMillis();
    this.scrollOffset = 0;
    this.scrollReverse = true;
    this.scrollStarted = false;
  }

  /**
   * Draws word-wrapped text with a system font or a bitmap font; with a null
   * Graphics it only measures. Returns the y below the last line.
   */
  public static int drawWrapped(Graphics g2, Painter p2, String str, int x, int y, int width, BitmapFont bitmapFont, Font font, boolean centered, boolean useSystemFont, int color) {
    if (g2 != null && useSystemFont) {
      g2.setFont(font);
      g2.setColor(color);
    }

    // Line height comes from the system font or the bitmap font, whichever useSystemFont picks.
    int lineHeight;
    if (useSystemFont) {
      lineHeight = font.getHeight();
      y += 0;
    } else {
      lineHeight = bitmapFont.charHeight;
    }

    int lineX = x;
    int lineY = y;
    int length = str.length();

    // Both shared buffers are reset, so text a caller had built in textBuffer is lost.
    textBuffer.setLength(0);
    lineBuffer.setLength(0);

    // A string without spaces is drawn as a single line, whatever its width.
    if (str.indexOf(32) != -1) {
      for (int pos = 0; pos < length; pos++) {
        boolean inWord;
        // Collects one word in textBuffer; the loop stops at a space, leaving pos one past it.
        do {
          char ch = str.charAt(pos++);
          inWord = ch != ' ';
          if (inWord) {
            textBuffer.append(ch);
          }
        } while (inWord && pos < length);

        if (textBuffer.length() > 0) {
          String word = textBuffer.toString();
          int wordWidth = useSystemFont ? font.stringWidth(word) : bitmapFont.measureText(word);
          // A word that would pass the right edge first flushes the current line, trimmed, and
          // then starts the next line.
          if (lineX + wordWidth > x + width) {
            lineX = x;
            int drawX = x;
            int anchor = 0;
            // Centred system-font lines use anchor 17, HCENTER | TOP; bitmap lines get a computed
            // left x.
            String line = lineBuffer.toString().trim();
            if (centered) {
              if (useSystemFont) {
                drawX = x + width / 2;
                anchor = 17;
              } else {
                int lineWidth = bitmapFont.measureText(line);
                drawX = width / 2 + x - (lineWidth >> 1);
              }
            }
            if (g2 != null) {
              if (useSystemFont) {
                g2.drawString(line, drawX, lineY, anchor);
              } else {
                bitmapFont.drawText(g2, p2, drawX, lineY, line);
              }
            }
            lineY += lineHeight;
            lineBuffer.setLength(0);
          }
          lineBuffer.append(textBuffer);
          lineX += wordWidth;
        }

        // A space that would pass the right edge also flushes the line; a space at the start of a
        // line is dropped.
        if (!inWord) {
          int spaceWidth = useSystemFont ? font.charWidth(' ') : bitmapFont.charWidth;
          if (lineX + spaceWidth > x + width) {
            lineX = x;
            int drawX = x;
            int anchor = 0;
            String line = lineBuffer.toString();
            if (centered) {
              if (useSystemFont) {
                drawX = x + width / 2;
                anchor = 17;
              } else {
                int lineWidth = bitmapFont.measureText(line);
                drawX = width / 2 + x - (lineWidth >> 1);
              }
            }
            if (g2 != null) {
              if (useSystemFont) {
                g2.drawString(line, drawX, lineY, anchor);
              } else {
                bitmapFont.drawText(g2, p2, drawX, lineY, line);
              }
            }
            lineY += lineHeight;
            lineBuffer.setLength(0);
          }
          // Width 50, three 20 px words and 5 px spaces: after "aa bb" lineX is 50, so "cc"
          // flushes "aa bb" and the call returns y plus two line heights.
          if (lineX != x) {
            lineX += spaceWidth;
            lineBuffer.append(' ');
          }
          // Steps back so the for loop's increment lands right after the space.
          pos--;
        }

        textBuffer.setLength(0);
      }
    }

    int drawX = x;
    int anchor = 0;
    // What is left in lineBuffer is the last line; it is drawn or measured the same way as the
    // others.
    String line = str.indexOf(32) != -1 ? lineBuffer.toString() : str;
    if (centered) {
      if (useSystemFont) {
        anchor = 17;
        drawX = x + width / 2;
      } else {
        int lineWidth = bitmapFont.measureText(line);
        drawX = width / 2 + x - (lineWidth >> 1);
      }
    }
    if (g2 != null) {
      if (useSystemFont) {
        g2.drawString(line, drawX, lineY, anchor);
      } else {
        bitmapFont.drawText(g2, p2, drawX, lineY, line);
      }
    }
    // The result is the y below the last line, which callers use as a height when they pass y 0.
    return lineY + lineHeight;
  }

  /**
   * On a loss, flags each colour whose marksLeft still equals the number of cards of that colour,
   * that is, with no pick left to undo; those colours cannot be chosen in state 26.
   */
  private void computeMatchedColors() {
    if (this.outcomeLoss) {
      this.matchedColors = new boolean[4];
      for (byte color = 0; color < 4; color++) {
        this.matchedColors[color] = this.marksLeft[this.currentPlayer][color] == countCard(this.currentPlayer, color);
      }
    }
  }

  /**
   * Per player: clears the last two rolls, fills the dice pool with the five faces 6, 7, 5, 8 and
   * 9 and clears the match history for the four colours.
   */
  private void initPicks() {
    this.recentPicks = new byte[this.playerNames.length][];
    this.poolSize = new byte[this.playerNames.length];
    this.pool = new byte[this.playerNames.length][];
    this.pairHistory = new byte[this.playerNames.length][][];
    for (int player = 0; player < this.playerNames.length; player++) {
      this.recentPicks[player] = new byte[2];
      for (int i = 0; i < 2; i++) {
        this.recentPicks[player][i] = -1;
      }
      this.poolSize[player] = 5;
      this.pool[player] = new byte[this.poolSize[player]];
      this.pool[player][0] = 6;
      this.pool[player][1] = 7;
      this.pool[player][2] = 5;
      this.pool[player][3] = 8;
      this.pool[player][4] = 9;
      this.pairHistory[player] = new byte[4][2];
      for (int color = 0; color < 4; color++) {
        for (int i = 0; i < 2; i++) {
          this.pairHistory[player][color][i] = -1;
        }
      }
    }
  }

  /**
   * Builds one deck per question kind holding the card numbers 0 to count - 1, all undrawn.
   */
  private void initDeck() {
    this.deckLeft = new short[8];
    this.deckCards = new short[8][];
    for (int kind = 0; kind < 8; kind++) {
      this.deckLeft[kind] = GameData.questionCounts[kind];
      this.deckCards[kind] = new short[GameData.questionCounts[kind]];
      for (short card = 0; card < this.deckCards[kind].length; card++) {
        this.deckCards[kind][card] = card;
      }
    }
  }

  private void loadCompiImages() {
    this.compiImages = new Image[GameData.characterPaths.length];
    for (int i = 0; i < GameData.characterPaths.length; i++) {
      this.compiImages[i] = Util.loadImage(GameData.characterPaths[i]);
    }
  }

  private void loadPeanutImages() {
    this.colorPanels = new Image[4];
    for (int i = 0; i < 4; i++) {
      this.colorPanels[i] = Util.loadImage(GameData.peanutPaths[i]);
    }
  }

  private void loadIconImages() {
    this.colorPanels = new Image[4];
    for (int i = 0; i < 4; i++) {
      this.colorPanels[i] = Util.loadImage(GameData.iconPaths[i]);
    }
  }

  /**
   * Reloads the menu buttons for the current state. The old images are freed and collected first;
   * the name screens reuse one image for every button, while other menus load one image per row.
   */
  private void loadMenuImages(int count) {
    this.menuButtons = null;
    this.menuCursor = null;
    Util.collectGarbage();
    this.menuButtons = new Image[count];
    Image violetButton = null;
    if (this.state == 8 || this.state == 9) {
      violetButton = Util.loadImage("/boton_menu_violeta.png");
    }
    for (int i = 0; i < count; i++) {
      if (this.state != 8 && this.state != 9) {
        this.menuButtons[i] = Util.loadImage(GameData.menuButtonPaths[i]);
      } else {
        this.menuButtons[i] = violetButton;
      }
    }
    this.menuCursor = Util.loadImage("/contorno_menu.png");
  }

  /**
   * Loads the two footer button images kept for the whole run.
   */
  private void loadFooterImages() {
    this.footerButtons = null;
    Util.collectGarbage();
    this.footerButtons = new Image[GameData.generalButtonPaths.length];
    for (int i = 0; i < this.footerButtons.length; i++) {
      this.footerButtons[i] = Util.loadImage(GameData.generalButtonPaths[i]);
    }
  }

  /**
   * Measures lines first to last of texts with the bold font and stores where each one starts,
   * starting at y 20, for drawTextRange and updateScrollPanel.
   */
  private void layoutLines(int first, int last) {
    this.scrollY = 0;
    int lineHeight = fontBold.getHeight();
    int y = this.scrollY + 20;
    // One more entry than lines, so drawTextRange can read the start of the following line for
    // every line it draws.
    this.lineOffsets = new short[last - first + 2];
    for (int line = 0; line < last - first + 1; line++) {
      this.lineOffsets[line] = (short)y;
      String str = texts.getLine(line + first);
      y = str != null ? drawWrapped(null, null, str, 0, y, screenWidth - 0, null, fontBold, false, true, -1) : y + lineHeight;
    }
    // The final entry adds one spare line height below the last line.
    this.lineOffsets[this.lineOffsets.length - 1] = (short)(y + lineHeight);
  }

  /**
   * Empties the typed text; inputSlot -1 means no character yet, and inputMax limits the text to
   * eight characters.
   */
  private static void clearInput() {
    inputText.setLength(0);
    inputCount = 0;
    inputSlot = -1;
    inputKey = 0;
    inputMax = 8;
  }

  private void loadCardImages() {
    this.cardIcons = new Image[4];
    for (int i = 0; i < 4; i++) {
      this.cardIcons[i] = Util.loadImage(GameData.peanutPaths[i]);
    }
  }

  private void loadDiceImages() {
    this.diceImages = new Image[GameData.dicePaths.length];
    for (int i = 0; i < GameData.dicePaths.length; i++) {
      this.diceImages[i] = Util.loadImage(GameData.dicePaths[i]);
    }
  }

  /**
   * Only creates the game thread with this view as its Runnable; the caller starts it through the
   * public field.
   */
  public final void startThread() {
    this.thread = new Thread(this);
  }

  /**
   * Keeps only the image of the settled face, which drawDice still shows.
   */
  private void releaseDiceImages() {
    for (int i = 0; i < this.diceImages.length; i++) {
      if (i != this.rollResult) {
        this.diceImages[i] = null;
      }
    }
    Util.collectGarbage();
  }

  /**
   * run finishes its current pass, then frees everything and exits; paint stops drawing at once.
   */
  public final void stopLoop() {
    this.finished = true;
  }

  /**
   * Frees everything on exit: enterState(0) releases the current screen, then the shared images,
   * fonts, queues, sound and texts are dropped. The options are saved before records is dropped.
   */
  private void releaseAll() {
    enterState((byte)0);
    painter = null;
    this.backgroundImage = null;
    if (this.keyQueue != null) {
      this.keyQueue.releaseEntries();
      this.keyQueue = null;
    }
    if (this.stateStack != null) {
      this.stateStack.release();
      this.stateStack = null;
    }
    if (this.sound != null) {
      this.sound.releaseAll();
      this.sound = null;
    }
    if (texts != null) {
      texts.clear();
      texts = null;
    }
    if (bigFontWhite != null) {
      bigFontWhite.dispose();
      bigFontWhite = null;
    }
    if (bigFontRed != null) {
      bigFontRed.dispose();
      bigFontRed = null;
    }
    if (bigFontYellow != null) {
      bigFontYellow.dispose();
      bigFontYellow = null;
    }
    if (fontWhite != null) {
      fontWhite.dispose();
      fontWhite = null;
    }
    this.menuButtons = null;
    this.menuCursor = null;
    this.footerButtons = null;
    fontPlainSmall = null;
    fontPlain = null;
    fontBold = null;
    fontMono = null;
    if (this.records != null) {
      RecordStorage.saveOptions(this);
      this.records = null;
    }
  }

  /**
   * Only with sound on: frees the previous sound, then loads, prefetches and plays the new one
   * under soundId.
   */
  public final void playMusic(String path) {
    if (this.soundOn) {
      this.sound.release(this.soundId);
      this.soundId = this.sound.load(getClass().getResourceAsStream(path));
      this.sound.prefetch(this.soundId);
      this.sound.play(this.soundId);
    }
  }

  /**
   * Frees the current sound; with sound off nothing was loaded, so nothing is done.
   */
  public final void stopMusic() {
    if (this.soundOn) {
      this.sound.release(this.soundId);
    }
  }

  /**
   * Gives each player a random objective card of six colour indices with no slot checked, then
   * counts the cards of each colour into marksLeft: a card {0, 0, 1, 2, 3, 3} gives {2, 1, 1, 2}.
   */
  private void dealObjectiveCards() {
    this.playerCards = new byte[this.playerNames.length][];
    this.cardMarks = new byte[this.playerNames.length][6];
    for (int player = 0; player < this.playerNames.length; player++) {
      this.playerCards[player] = takeObjectiveCard();
      for (int i = 0; i < 6; i++) {
        this.cardMarks[player][i] = 0;
      }
    }
    this.marksLeft = new byte[this.playerNames.length][4];
    for (int player = 0; player < this.playerNames.length; player++) {
      for (int i = 0; i < this.playerCards[player].length; i++) {
        this.marksLeft[player][this.playerCards[player][i]]++;
      }
    }
  }

  /**
   * Copies every objective card from GameData into a fresh deck so drawing can reorder it.
   */
  private void fillObjectiveDeck() {
    this.remainingDeck = (byte)GameData.objectiveCards.length;
    this.objectiveDeck = new byte[this.remainingDeck][6];
    for (int i = 0; i < this.remainingDeck; i++) {
      System.arraycopy(GameData.objectiveCards[i], 0, this.objectiveDeck[i], 0, 6);
    }
  }

  // draws a random objective card without putting it back
  private byte[] takeObjectiveCard() {
    byte[] card = null;
    if (this.remainingDeck > 0) {
      // Decrements first, so the index is drawn from the undrawn range, and the drawn slot is
      // filled with the last card: with 10 cards, remainingDeck becomes 9 and the card at 9 moves
      // into the gap. An empty deck returns null.
      int index = Util.randomInt(0, --this.remainingDeck);
      card = this.objectiveDeck[index];
      this.objectiveDeck[index] = this.objectiveDeck[this.remainingDeck];
      this.objectiveDeck[this.remainingDeck] = null;
    }
    return card;
  }

  /**
   * marksLeft[player][color] starts at the number of objective cards of that color and is decremented on
   * every pick. A value at or below -1 means the pick is an extra beyond the card, so nothing is
   * checked. drawCardGrid shows these extras as "+n".
   */
  private void markColor(byte player, byte color) {
    boolean marked = false;
    byte[] cards = this.playerCards[player];
    byte[] marks = this.cardMarks[player];
    this.marksLeft[player][color]--;
    if (this.marksLeft[player][color] > -1) {
      for (int i = 0; i < cards.length && !marked; i++) {
        if (cards[i] == color && marks[i] == 0) {
          marks[i] = 1;
          marked = true;
        }
      }
    }
  }

  /**
   * Counts how many of the player's six card slots hold the colour.
   */
  private byte countCard(byte player, byte color) {
    byte count = 0;
    byte[] cards = this.playerCards[player];
    for (int i = 0; i < cards.length; i++) {
      if (cards[i] == color) {
        count++;
      }
    }
    return count;
  }

  /**
   * This undoes one markColor. The marksLeft count is put back, but it never rises above the number of
   * cards of that color the player holds, and in that case the step is reverted. Otherwise the
   * first checked card of that color is unchecked.
   */
  private void unmarkColor(byte player, byte color) {
    boolean unmarked = false;
    byte[] cards = this.playerCards[player];
    byte[] marks = this.cardMarks[player];
    this.marksLeft[player][color]++;
    if (this.marksLeft[this.currentPlayer][color] > countCard(player, color)) {
      this.marksLeft[player][color]--;
      return;
    }
    if (this.marksLeft[this.currentPlayer][color] > 0) {
      for (int i = 0; i < cards.length && !unmarked; i++) {
        if (cards[i] == color && marks[i] == 1) {
          marks[i] = 0;
          unmarked = true;
        }
      }
    }
  }

  /**
   * True only when all six slots are checked.
   */
  private boolean allMarked(byte player) {
    boolean all = true;
    byte[] marks = this.cardMarks[player];
    int i = 0;
    while (i < marks.length && all) {
      if (marks[i++] == 0) {
        all = false;
      }
    }
    return all;
  }

  // picks one of the two minigames of the chosen color, avoiding a third repeat
  private Bubble createMatch() {
    Bubble created = null;
    this.bubbleAnswered = false;
    int roll = Util.randomInt(0, 99);
    // A repeat means both history entries of this colour hold the same type, so that type was
    // played twice in a row.
    boolean repeated = true;
    byte lastType = this.pairHistory[this.currentPlayer][this.outcomeKind][0];
    if (lastType == -1) {
      repeated = false;
    } else {
      for (int i = 1; repeated && i < 2; i++) {
        repeated = this.pairHistory[this.currentPlayer][this.outcomeKind][1] == lastType;
      }
    }
    // Without a repeat, each of the colour's two match types is chosen when randomInt(0, 99) falls
    // on its side of 50.
    int chance = 50;
    switch (this.outcomeKind) {
    case 0: {
      BitmapFont font = Util.loadSprite("/bigfont_blue.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      // After a repeat the chance is forced to 0 or 100, so the other type of the colour is
      // picked.
      if (repeated) {
        chance = lastType == 0 ? 0 : 100;
      }
      if (roll < chance) {
        created = new WhichScreen(this.playerNames[this.currentPlayer], "/azul.png", "/azul_peque.png", "/icono_azul.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
        recordMatchType((byte)0, (byte)0);
        break;
      }
      created = new ScrollingTextPanel(this.playerNames[this.currentPlayer], "/azul.png", "/azul_peque.png", "/icono_azul.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
      recordMatchType((byte)0, (byte)1);
      break;
    }
    case 1: {
      BitmapFont font = Util.loadSprite("/bigfont_yellow.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      if (repeated) {
        chance = lastType == 2 ? 0 : 100;
      }
      if (roll < chance) {
        created = new TextChoiceScreen(this.playerNames[this.currentPlayer], "/amarillo.png", "/amarillo_peque.png", "/icono_amarillo.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
        recordMatchType((byte)1, (byte)2);
        break;
      }
      created = new HowToBubble(this.playerNames[this.currentPlayer], "/amarillo.png", "/amarillo_peque.png", "/icono_amarillo.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
      recordMatchType((byte)1, (byte)3);
      break;
    }
    case 2: {
      BitmapFont font = Util.loadSprite("/bigfont_red.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      if (repeated) {
        chance = lastType == 4 ? 0 : 100;
      }
      if (roll < chance) {
        created = new WhoScreen(this.playerNames[this.currentPlayer], "/rojo.png", "/rojo_peque.png", "/icono_rojo.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
        recordMatchType((byte)2, (byte)4);
        break;
      }
      created = new KaraokeScreen(this.playerNames[this.currentPlayer], "/rojo.png", "/rojo_peque.png", "/icono_rojo.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
      recordMatchType((byte)2, (byte)5);
      break;
    }
    case 3: {
      BitmapFont font = Util.loadSprite("/bigfont_green.png", (short)6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789&.,:!?", (short)2);
      if (repeated) {
        chance = lastType == 6 ? 0 : 100;
      }
      if (roll < chance) {
        created = new DrawingScreen(this.playerNames[this.currentPlayer], "/verde.png", "/verde_peque.png", "/icono_verde.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
        recordMatchType((byte)3, (byte)6);
        break;
      }
      created = new ShapePuzzleScreen(this.playerNames[this.currentPlayer], "/verde.png", "/verde_peque.png", "/icono_verde.png", this.playerCharacters[this.currentPlayer], font, (byte)this.playerResults[this.currentPlayer][1], this.playerTurns[this.currentPlayer], this.playerResults[this.currentPlayer][0]);
      recordMatchType((byte)3, (byte)7);
      break;
    }
    default:
      break;
    }
    // After a forced switch the colour's history is cleared, so it starts again from two open
    // choices.
    if (repeated) {
      for (int i = 0; i < 2; i++) {
        this.pairHistory[this.currentPlayer][this.outcomeKind][i] = -1;
      }
    }
    this.bubbleAnswered = false;
    // outcomeKind -1 stops enterState(16) from creating another match when state 16 is entered
    // again.
    this.outcomeKind = -1;
    return created;
  }

  /**
   * Drops all per-game data so the next game, set up through the player-count menu, starts fresh.
   */
  private void clearGame() {
    this.playerNames = null;
    this.playerCharacters = null;
    this.playerCards = null;
    this.marksLeft = null;
    this.cardMarks = null;
    this.objectiveDeck = null;
    if (this.match != null) {
      this.match.dispose();
      this.match = null;
    }
    this.playerResults = null;
    this.playerTurns = null;
    this.paused = false;
    this.deckLeft = null;
    this.pairHistory = null;
    this.recentPicks = null;
    this.poolSize = null;
    this.pool = null;
    this.deckCards = null;
  }

  /**
   * True when any player's character equals compi; needs playerCharacters to be set, which the
   * player-count menu does.
   */
  private boolean isCharacterPicked(byte compi) {
    boolean picked = false;
    int i = 0;
    while (!picked && i < this.playerCharacters.length) {
      if (this.playerCharacters[i++] == compi) {
        picked = true;
      }
    }
    return picked;
  }

  /**
   * True when another player already uses the name; empty entries are skipped.
   */
  private boolean isNameUsed(String name) {
    boolean used = false;
    for (int i = 0; !used && i < this.playerNames.length; i++) {
      if (this.playerNames[i] != null && this.playerNames[i].equals(name)) {
        used = true;
      }
    }
    return used;
  }

  /**
   * Turns the settled face into the next screen: face 9 lets the player choose a colour, and faces
   * 5 to 8 choose colours 1, 0, 2 and 3.
   */
  private void resolveOutcome() {
    // Face 9 is not removed from play: the colour screen decides on confirm.
    if (this.rollResult == 9) {
      this.stateStack.push((short)17);
    } else {
      this.outcome = -1;
      switch (this.rollResult) {
      case 5:
        this.outcome = 1;
        break;
      case 6:
        this.outcome = 0;
        break;
      case 7:
        this.outcome = 2;
        break;
      case 8:
        this.outcome = 3;
        break;
      default:
        break;
      }
      // When randomInt(0, 99) is below 25 the colour triggers a surprise outcome instead of a
      // match.
      if (Util.randomInt(0, 99) < 25) {
        rollOutcome();
      } else {
        this.outcomeKind = this.outcome;
        this.stateStack.push((short)16);
      }
    }
    // Clears the roll so the dice screen starts a fresh roll next turn.
    this.rollResult = -1;
    this.rollPending = false;
    this.rollStep = 0;
  }

  // draws a card of the given kind; the deck is refilled once empty
  public final short nextFromDeck(byte kind) {
    short left = this.deckLeft[kind];
    // Draws a random card among the left undrawn ones and moves the last undrawn card into its
    // place.
    int index = Util.randomInt(0, left - 1);
    short card = this.deckCards[kind][index];
    this.deckCards[kind][index] = this.deckCards[kind][left - 1];
    this.deckLeft[kind]--;
    // With 3 questions, the third draw brings deckLeft to 0 and the deck is rebuilt as 0, 1, 2
    // before returning.
    if (this.deckLeft[kind] == 0) {
      this.deckLeft[kind] = GameData.questionCounts[kind];
      for (short i = 0; i < GameData.questionCounts[kind]; i++) {
        this.deckCards[kind][i] = i;
      }
    }
    return card;
  }

  // a face rolled twice in a row is moved out of the pool
  private void resolveRoll(byte face) {
    for (int i = 1; i > 0; i--) {
      this.recentPicks[this.currentPlayer][0] = this.recentPicks[this.currentPlayer][1];
    }
    this.recentPicks[this.currentPlayer][1] = face;
    // Compares the new face with the one before it.
    boolean repeated = true;
    byte previous = this.recentPicks[this.currentPlayer][0];
    for (int i = 1; repeated && i < 2; i++) {
      repeated = this.recentPicks[this.currentPlayer][1] == previous;
    }
    // With pool {6, 7, 5, 8, 9} and 7 rolled twice, 7 swaps with the last entry, giving {6, 9, 5,
    // 8, 7} with poolSize 4, so the next draw cannot give 7.
    if (repeated) {
      int index = 0;
      while (index < this.pool[this.currentPlayer].length && this.pool[this.currentPlayer][index] != previous) {
        index++;
      }
      this.pool[this.currentPlayer][index] = this.pool[this.currentPlayer][this.pool[this.currentPlayer].length - 1];
      this.pool[this.currentPlayer][this.pool[this.currentPlayer].length - 1] = previous;
      this.poolSize[this.currentPlayer]--;
      for (int i = 0; i < this.recentPicks[this.currentPlayer].length; i++) {
        this.recentPicks[this.currentPlayer][i] = -1;
      }
    }
  }

  /**
   * Shifts the colour's match history and appends the type just created.
   */
  private void recordMatchType(byte color, byte type) {
    for (int i = 1; i > 0; i--) {
      this.pairHistory[this.currentPlayer][color][0] = this.pairHistory[this.currentPlayer][color][1];
    }
    this.pairHistory[this.currentPlayer][color][1] = type;
  }

  /**
   * The draw is limited to the first poolSize pool entries. A count of 4 means one face was moved
   * out on the previous roll, so it is raised back to 5 here and that face is only held back for a
   * single roll.
   */
  private byte pickFromPool() {
    int index = Util.randomInt(0, this.poolSize[this.currentPlayer] - 1);
    byte face = this.pool[this.currentPlayer][index];
    if (this.poolSize[this.currentPlayer] == 4) {
      this.poolSize[this.currentPlayer]++;
    }
    return face;
  }

  /**
   * Finds the nearest free colour from the current selection, looking step by step at selection +
   * step, then selection - step, both wrapping over 0 to 3, and skipping previous. When previous
   * is given and only one colour is free, previous is kept.
   */
  private byte nextUnmarked(byte previous) {
    byte found = -1;
    int step = 1;
    // previous -1 means no prior position, used when the screen is entered.
    if (previous != -1) {
      int free = 4;
      for (byte color = 0; color < 4; color++) {
        if (this.matchedColors[color]) {
          free--;
        }
      }
      if (free == 1) {
        return previous;
      }
    }
    // From selection 0, the order is 1, 3, then 2.
    while (found == -1) {
      byte before = (byte)(this.selection - step);
      if (before < 0) {
        before = (byte)(4 + before);
      }
      byte after = (byte)(this.selection + step);
      if (after > 3) {
        after -= 4;
      }
      if (previous != after && !this.matchedColors[after]) {
        found = after;
        continue;
      }
      if (previous != before && !this.matchedColors[before]) {
        found = before;
        continue;
      }
      step++;
    }
    return found;
  }

  /**
   * Same search as nextUnmarked, over characters already taken instead of flagged colours.
   */
  private byte nextUnpicked(byte previous) {
    byte found = -1;
    int step = 1;
    if (previous != -1) {
      int free = 4;
      for (byte compi = 0; compi < 4; compi++) {
        if (isCharacterPicked(compi)) {
          free--;
        }
      }
      if (free == 1) {
        return previous;
      }
    }
    while (found == -1) {
      byte before = (byte)(this.selection - step);
      if (before < 0) {
        before = (byte)(4 + before);
      }
      byte after = (byte)(this.selection + step);
      if (after > 3) {
        after -= 4;
      }
      if (previous != after && !isCharacterPicked(after)) {
        found = after;
        continue;
      }
      if (previous != before && !isCharacterPicked(before)) {
        found = before;
        continue;
      }
      step++;
    }
    return found;
  }

  /**
   * Chooses a surprise outcome with a roll from randomInt(1, 100) and pushes its screen, setting
   * outcomeLoss; outcomeSeen is cleared so state 27 applies it once.
   */
  private void rollOutcome() {
    short current = this.stateStack.peek();
    int roll = Util.randomInt(1, 100);
    this.outcomeSeen = false;
    // After the colour screen, below 50 is a gain and the rest a loss; state 31 replaces 27 when
    // the colour has no pick to undo yet.
    if (current == 17) {
      if (roll < 50) {
        if (countCard(this.currentPlayer, this.outcome) - this.marksLeft[this.currentPlayer][this.outcome] == 0) {
          this.stateStack.push((short)31);
        } else {
          this.stateStack.push((short)27);
        }
        this.outcomeLoss = false;
        return;
      }
      if (countCard(this.currentPlayer, this.outcome) - this.marksLeft[this.currentPlayer][this.outcome] == 0) {
        this.stateStack.push((short)31);
      } else {
        this.stateStack.push((short)27);
      }
      this.outcomeLoss = true;
      return;
    }
    // After the dice: below 35 a gain, below 70 a loss, below 85 a gain with colour choice (28),
    // and 85 or more a loss with colour choice.
    if (roll < 35) {
      this.stateStack.push((short)27);
      this.outcomeLoss = false;
      return;
    }
    if (roll < 70) {
      if (countCard(this.currentPlayer, this.outcome) - this.marksLeft[this.currentPlayer][this.outcome] == 0) {
        this.stateStack.push((short)31);
      } else {
        this.stateStack.push((short)27);
      }
      this.outcomeLoss = true;
      return;
    }
    // A roll of 80 gives state 28 with a gain; confirming there leads to the colour choice.
    if (roll < 85) {
      this.stateStack.push((short)28);
      this.outcomeLoss = false;
      return;
    }
    this.outcomeLoss = true;
    this.stateStack.push((short)28);
  }

  /**
   * Called on a win and after a card choice. If all six cards are checked it pushes the end state
   * and stores the score. For example, with a score of 300, 2 wins and playerTurns 3, the result is
   * 300*10*2/2 + 2000/2 = 4000. While playerTurns is 1 the divisor would be zero, so the raw
   * product is kept.
   */
  private boolean advanceIfDone() {
    boolean done = false;
    if (allMarked(this.currentPlayer)) {
      this.stateStack.push((short)18);
      int score = this.playerResults[this.currentPlayer][0] * 10 * this.playerResults[this.currentPlayer][1];
      if (this.playerTurns[this.currentPlayer] - 1 > 0) {
        score = score / (this.playerTurns[this.currentPlayer] - 1) + 2000 / (this.playerTurns[this.currentPlayer] - 1);
      }
      // The score is saved under the current player's name when the card is complete.
      this.records.saveScore(this.playerNames[this.currentPlayer], score);
      done = true;
    }
    return done;
  }
}
