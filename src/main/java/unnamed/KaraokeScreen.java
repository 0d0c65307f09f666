/*
 * Runs a lyric quiz round: loadResources draws a scene for type 5 from GameView.nextFromDeck,
 * reads three verses and three answer choices, and resets the timers. checkTimeout then widens a
 * word-by-word highlight every 300 ms and cycles through the verses, while paintBubble draws the
 * current verse in a band centred between topY and topY + areaHeight, with the labelled choices
 * below. onKey moves the selection around the three choices and, on select, records whether it
 * matches the marked answer and sets pendingState to 3. loadResources has to run before painting
 * or timing, since both read verses.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KaraokeScreen extends Bubble {
    private String[] verses;
    private String[] choices;
    private byte answerIndex;
    private byte selectedIndex;
    private byte verseIndex;
    private long verseStartTime;
    private short highlightedChars;
    private long charStepTime;
    private long verseDuration;

    public KaraokeScreen(final String text, final String imagePath, final String smallImagePath, final String iconPath,
                          final byte character, final BitmapFont titleFont, final byte correctCount, final byte total, final int bonusBase) {
        // Passes a 30000 ms time limit and the same int as GameData.colors[2] to the base class.
        super(text, imagePath, smallImagePath, iconPath, 30000L, (short) 75, (short) 76, titleFont, -1237980, character, correctCount, total, bonusBase);
    }

    public final void enter(final byte direction) {
        super.enter(direction);
    }

    public final void onExit(final byte direction) {
        super.onExit(direction);
    }

    public final void paintBubble(
            final Graphics graphics,
            final Painter painter,
            int paintY,
            int width,
            int height
    ) {
        super.paintBubble(graphics, painter, paintY, width, height);
        final int textY = paintY + (this.iconImage.getHeight() + Bubble.smallFont.getHeight() / 2);
        final int textWidth = width - 20;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // The old clip is saved first and restored after the lyric, so the band and lyric stay
        // within the strip from topY to topY + areaHeight, while the choices below still draw.
        graphics.setClip(0, this.topY, GameView.screenWidth, this.areaHeight);
        // Called with a null graphics; only its returned bottom Y is used, to find the verse
        // height before the band is placed.
        final int lyricBottom = GameView.drawWrapped(null, painter, this.verses[this.verseIndex], 10, textY, textWidth, null, Bubble.boldFont, false, true, -11454824);
        final int lyricHeight = lyricBottom - textY;
        // Centres the band in the area: with topY 20, areaHeight 100 and a lyric 30 high, lyricY
        // is 20 + 50 - 15 = 55.
        final int lyricY = this.topY + this.areaHeight / 2 - lyricHeight / 2;
        graphics.setColor(-11454824);
        // This fill reaches 4 pixels above and below the inner fill drawn next, leaving a border
        // around it.
        graphics.fillRect(0, lyricY - 4, GameView.screenWidth, lyricHeight + 8);
        graphics.setColor(-1);
        graphics.fillRect(0, lyricY, GameView.screenWidth, lyricHeight);
        GameView.drawWrapped(graphics, painter, this.verses[this.verseIndex], 10, lyricY, textWidth, null, Bubble.boldFont, false, true, -11454824);
        // Redraws the first highlightedChars characters over the full verse in a second colour;
        // checkTimeout keeps that count no larger than the verse length.
        GameView.drawWrapped(graphics, painter, this.verses[this.verseIndex].substring(0, this.highlightedChars), 10, lyricY, textWidth, null, Bubble.boldFont, false, true, -65536);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        final int rowHeight = Bubble.smallFont.getHeight();
        // Choices start one pixel below the area, and each row's Y is the bottom that drawWrapped
        // returned for the row before it.
        int optionY = this.topY + this.areaHeight + 1;
        // the arrow " <" is two characters wide
        final int arrowWidth = this.digitSprite.charWidth * 2;
        final short arrowHeight = this.digitSprite.charHeight;

        for (int i = 0; i < this.choices.length; i++) {
            Bubble.textBuffer.setLength(0);
            Bubble.textBuffer.append(GameData.letterLabels[i]).append('-').append(' ');
            Bubble.textBuffer.append(this.choices[i]);
            final int rowY = optionY;
            final String line = Bubble.textBuffer.toString();
            // The wrap width is twice the screen width, so an option wraps only when it is longer
            // than that; the arrow is placed from the single-line width.
            optionY = GameView.drawWrapped(graphics, painter, line, 10, optionY, GameView.screenWidth * 2, null, Bubble.smallFont, false, true, -1);
            if (this.selectedIndex == i) {
                int arrowX = 10 + Bubble.smallFont.stringWidth(line);
                // Keeps the arrow on screen: with screenWidth 176, arrowWidth 16 and a 170-pixel
                // label, arrowX would be 180, so it becomes 160.
                if (arrowX + arrowWidth > GameView.screenWidth) {
                    arrowX = GameView.screenWidth - arrowWidth;
                }

                this.digitSprite.drawText(graphics, painter, arrowX, rowY + rowHeight / 2 - arrowHeight / 2, " <");
            }
        }
    }

    public final void onKey(final int keyCode, final int gameAction, final int type) {
        // Only events of type 1 are handled; all other types are ignored.
        if (type == 1) {
            final boolean isUp = keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
            final boolean isDown = keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
            final boolean isSelect = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction);
            if (isUp) {
                // The selection wraps across the three choices: up from 0 goes to 2, and down from
                // 2 goes to 0.
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 2;
                    return;
                }
            } else if (isDown) {
                this.selectedIndex++;
                if (this.selectedIndex == 3) {
                    this.selectedIndex = 0;
                    return;
                }
            } else if (isSelect) {
                // Compares the highlighted choice with the one marked by '@' during loading.
                this.correct = this.selectedIndex == this.answerIndex;
                this.pendingState = 3;
            }
        }
    }

    /**
     * Reads the verses and answer choices, initialises timing fields.
     */
    public final void loadResources() throws Exception {
        final TextLoader loader = new TextLoader();
        final InputStream inputStream = this.getClass().getResourceAsStream("/karaoke.txt");
        final InputStream inputStream2 = this.getClass().getResourceAsStream("/karaoke_u.txt");
        // Both streams go to TextLoader with the limits 2000 and 300; a false result aborts with a
        // plain Exception, leaving verses and choices unset.
        if (!loader.loadLines(inputStream, inputStream2, 2000, 300)) {
            throw new Exception();
        }

        // Close failures are ignored, since the lines are already held by the loader.
        try {
            inputStream.close();
            inputStream2.close();
        } catch (Exception ignored) {
        }

        final GameView view = GameView.getInstance(null);

        int line = view.nextFromDeck((byte) 5);
        // Scales the scene index by 300 lines over the question count for type 5; scene 2 with
        // a count of 50 starts at line 12, six lines per scene.
        line = line * 300 / GameData.questionCounts[5];
        this.verses = new String[3];
        this.choices = new String[3];

        byte i;
        for (i = 0; i < this.verses.length; ++i) {
            // Each scene takes six consecutive lines: three verses, then three choices.
            this.verses[i] = loader.getLine(line++);
        }

        // A leading '@' marks the correct choice
        for (i = 0; i < this.choices.length; ++i) {
            String choice = loader.getLine(line);
            // If no choice starts with '@', answerIndex keeps its earlier value, which is 0 for a
            // new screen.
            if (choice.charAt(0) == '@') {
                this.answerIndex = i;
                choice = choice.substring(1, choice.length());
            }

            this.choices[i] = choice;
            ++line;
        }

        loader.clear();
        this.verseIndex = 0;
        this.highlightedChars = 0;
        this.verseStartTime = System.currentTimeMillis();
        // Gives each verse a third of the time limit scaled by 5/9; with a 30000 ms limit that is
        // 10000 * 5 / 9 = 5555 ms. charStepTime is not reset here, so its starting value of 0 lets
        // the first checkTimeout step the highlight at once.
        this.verseDuration = this.timeLimit / 3L * 5L / 9L;
    }

    /**
     * Releases base resources, then clears the text arrays.
     */
    public final void dispose() {
        super.dispose();
        this.verses = null;
        this.choices = null;
    }

    /**
     * Reveals the lyric one word at a time and rolls verses.
     */
    public final void checkTimeout() {
        super.checkTimeout();
        if (System.currentTimeMillis() - this.charStepTime > 300L) {
            final int length = this.verses[this.verseIndex].length();

            // Always steps at least one character, then stops at the next space or at the end; for
            // the verse "la la" it goes from 0 to 2, then from 2 to 5.
            do {
                ++this.highlightedChars;
            } while (this.highlightedChars < length && this.verses[this.verseIndex].charAt(this.highlightedChars) != 32);

            // A step taken when already at the end overshoots by one; clamping keeps the substring
            // in paintBubble within the verse.
            if (this.highlightedChars > length) {
                this.highlightedChars = (short) length;
            }

            this.charStepTime = System.currentTimeMillis();
        }

        // When a verse's time runs out the highlight starts over and the next verse shows,
        // wrapping from the third back to the first.
        if (System.currentTimeMillis() - this.verseStartTime > this.verseDuration) {
            this.highlightedChars = 0;
            ++this.verseIndex;
            if (this.verseIndex >= 3) {
                this.verseIndex = 0;
            }

            this.verseStartTime = System.currentTimeMillis();
        }

    }

    /**
     * Type code 2 for this screen kind; ShapePuzzleScreen returns 3.
     */
    public final byte getType() {
        return 2;
    }
}
