/*
 * Runs a quiz screen that shows a three-line question and three lettered answers, with an arrow
 * beside the highlighted answer. loadResources reads seven consecutive lines from two text
 * resources: three question lines and a pool of four answers. It drops one wrong answer and
 * shuffles the other three into random slots, tracking where the correct one lands. checkTimeout
 * scrolls the question upward one pixel at a time when it is taller than its area. onKey moves the
 * cursor and, on select, records whether the choice was right.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextChoiceScreen extends Bubble {
    private String[] headerLines;
    private String[] optionValues;
    private String[] poolLines;
    /**
     * Index of the correct answer: first a position in the four-entry pool, then a slot among the
     * three shown options.
     */
    private byte answerIndex;
    /**
     * Highlighted option, kept within 0..2 by the wrap-around in onKey.
     */
    private byte cursorIndex;
    /**
     * Zero or negative; shifts the header text upward as checkTimeout decrements it.
     */
    private short scrollOffset;
    /**
     * Summed wrapped height of the three header lines, measured once at load time.
     */
    private short totalTextHeight;
    /**
     * Can hold a time in the future, which delays the next scroll step until that time plus 150 ms
     * has passed.
     */
    private long lastScrollTime;

    public TextChoiceScreen(String text, String imagePath, String smallImagePath, String iconPath, byte character, BitmapFont titleFont, byte correctCount, byte total, int bonusBase) {
        super(text, imagePath, smallImagePath, iconPath, 30000L, (short) 77, (short) 78, titleFont, 0xfffff200, character, correctCount, total, bonusBase);
    }

    @Override
    public final void enter(byte fromState) {
        super.enter(fromState);
        // Setting the stamp 1500 ms ahead holds the text still for about 1.65 s before the first
        // scroll step.
        this.lastScrollTime = System.currentTimeMillis() + 1500;
    }

    @Override
    public final void onExit(byte state) {
        super.onExit(state);
    }

    @Override
    public final void paintBubble(Graphics graphics, Painter painter, int paintY, int width, int height) {
        super.paintBubble(graphics, painter, paintY, width, height);
        // Throws when the icon failed to load, as the other screens do when they measure with it,
        // so the rest of the screen is not painted.
        iconImage.getHeight();
        int textWidth = width - 20;
        int headerY = this.topY;
        // With null graphics this pass only measures; drawWrapped returns the y just below the
        // last wrapped line.
        for (int line = 0; line < this.headerLines.length; line++) {
            headerY = GameView.drawWrapped(null, painter, this.headerLines[line], 10, headerY, textWidth, null, boldFont, false, true, -11454824);
        }
        int headerHeight = headerY - this.topY;
        int boxHeight = this.areaHeight > headerHeight ? headerHeight : this.areaHeight;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clipping hides scrolled header text that falls outside the area. The previous clip is
        // restored once the header is drawn.
        graphics.setClip(0, this.topY, GameView.screenWidth, this.areaHeight);
        // Centres the box in the area; e.g. topY 40, areaHeight 100 and boxHeight 60 give boxY 40
        // + 50 - 30 = 60.
        int boxY = (this.topY + (this.areaHeight / 2)) - (boxHeight / 2);
        graphics.setColor(-11454824);
        // A 4-pixel band in the header colour frames the white box above and below.
        graphics.fillRect(0, boxY - 4, GameView.screenWidth, boxHeight + 8);
        graphics.setColor(-1);
        graphics.fillRect(0, boxY, GameView.screenWidth, boxHeight);
        // A negative scrollOffset starts the text above the box, so clipping cuts off its top
        // lines.
        int lineY = boxY + this.scrollOffset;
        for (int line = 0; line < this.headerLines.length; line++) {
            lineY = GameView.drawWrapped(graphics, painter, this.headerLines[line], 10, lineY, textWidth, null, boldFont, true, true, -11454824);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        int rowHeight = smallFont.getHeight();
        int optionY = this.topY + this.areaHeight + 1;
        // the arrow " <" is two characters wide
        int arrowWidth = digitSprite.charWidth * 2;
        int arrowHeight = digitSprite.charHeight;
        for (int option = 0; option < this.optionValues.length; option++) {
            textBuffer.setLength(0);
            textBuffer.append(GameData.letterLabels[option]).append('-').append(' ');
            textBuffer.append(this.optionValues[option]);
            int rowY = optionY;
            String text = textBuffer.toString();
            // Options wrap at full screen width; the returned y becomes the top of the next
            // option.
            optionY = GameView.drawWrapped(graphics, painter, text, 10, optionY, GameView.screenWidth, null, smallFont, false, true, -1);
            if (this.cursorIndex == option) {
                int arrowX = 10 + smallFont.stringWidth(text);
                // Keeps the whole arrow on screen when the option text reaches the right edge.
                if (arrowX + arrowWidth > GameView.screenWidth) {
                    arrowX = GameView.screenWidth - arrowWidth;
                }
                // Centres the arrow on the option's first row, not on all its wrapped lines.
                digitSprite.drawText(graphics, painter, arrowX, (rowY + (rowHeight / 2)) - (arrowHeight / 2), " <");
            }
        }
    }

    @Override
    public final void onKey(int keyCode, int gameAction, int type) {
        // Only events of type 1 are handled; all other types are ignored.
        if (type == 1) {
            boolean up = keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
            boolean down = keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
            boolean select = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction);
            if (up) {
                // Wraps around three options: up from 0 goes to 2, and down from 2 goes back to 0.
                this.cursorIndex--;
                if (this.cursorIndex < 0) {
                    this.cursorIndex = 2;
                    return;
                }
                return;
            }
            if (down) {
                this.cursorIndex++;
                if (this.cursorIndex == 3) {
                    this.cursorIndex = 0;
                    return;
                }
                return;
            }
            if (select) {
                this.correct = this.cursorIndex == this.answerIndex;
                this.pendingState = 3;
            }
        }
    }

    @Override
    public final void loadResources() {
        try {
            TextLoader textLoader = new TextLoader();
            InputStream resourceAsStream = getClass().getResourceAsStream("/what.txt");
            InputStream resourceAsStream2 = getClass().getResourceAsStream("/what_u.txt");
            // A failed load throws, and the outer catch rethrows the exception to the caller.
            if (!textLoader.loadLines(resourceAsStream, resourceAsStream2, 2000, 350)) {
                throw new Exception();
            }
            try {
                resourceAsStream.close();
                resourceAsStream2.close();
            } catch (Exception e) {
            }
            int line = (GameView.getInstance(null).nextFromDeck((byte) 2) * 350) / GameData.questionCounts[2];
            this.headerLines = new String[3];
            this.optionValues = new String[3];
            this.poolLines = new String[4];
            this.totalTextHeight = (short) 0;
            for (byte i = 0; i < this.headerLines.length; i++) {
                this.headerLines[i] = textLoader.getLine(line);
                // Measuring from y = 0 with null graphics makes the returned y equal to the line's
                // wrapped height.
                this.totalTextHeight = (short) (this.totalTextHeight + GameView.drawWrapped(null, null, this.headerLines[i], 0, 0, GameView.screenWidth - 20, null, boldFont, true, true, 0));
                line++;
            }
            for (byte i = 0; i < this.poolLines.length; i++) {
                this.poolLines[i] = textLoader.getLine(line);
                line++;
            }
            // The pool entry that holds the correct answer depends on the character. A character
            // outside 0..3 leaves answerIndex at its previous value.
            switch (this.character) {
                case 0:
                    this.answerIndex = (byte) 0;
                    break;
                case 1:
                    this.answerIndex = (byte) 2;
                    break;
                case 2:
                    this.answerIndex = (byte) 3;
                    break;
                case 3:
                    this.answerIndex = (byte) 1;
                    break;
            }
            // Drop one wrong answer from the pool of four
            int dropped = Util.randomInt(0, 3);
            if (dropped == this.answerIndex) {
                // A clash moves to a neighbour: 0 becomes 1, and any other value drops by one, so
                // answer 3 with a draw of 3 drops entry 2.
                dropped = dropped == 0 ? dropped + 1 : dropped - 1;
            }
            // Shifting left removes the dropped entry; the last slot keeps a duplicate, but only
            // the first three entries are read.
            for (byte i = (byte) dropped; i < this.poolLines.length - 1; i++) {
                this.poolLines[i] = this.poolLines[i + 1];
            }
            // An answer after the dropped entry moves down one, e.g. answer 3 with entry 1 dropped
            // becomes 2.
            if (dropped < this.answerIndex) {
                this.answerIndex--;
            }
            // Place the remaining three answers into random free slots, tracking the correct one
            boolean remap = true;
            for (byte i = 0; i < this.poolLines.length - 1; i++) {
                int slot = Util.randomInt(0, 2);
                if (this.optionValues[slot] == null) {
                    this.optionValues[slot] = this.poolLines[i];
                    // Once answerIndex is rewritten to a slot number, a later i could equal it by
                    // chance. remap makes sure only the first match, the real answer, is remapped.
                    if (i == this.answerIndex && remap) {
                        this.answerIndex = (byte) slot;
                        remap = false;
                    }
                } else {
                    // A taken slot repeats the same i with a new draw, so the loop ends only once
                    // three distinct slots are filled.
                    i--;
                }
            }
            // Only the three options are kept; the pool and the loader's lines are released.
            this.poolLines = null;
            textLoader.clear();
        } catch (Throwable thrown) {
            // The original throwable propagates unchanged, with no wrapping and no throws clause
            // needed.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.headerLines = null;
        // After this, paintBubble and loadResources state are gone until loadResources runs again.
        this.optionValues = null;
    }

    @Override
    public final void checkTimeout() {
        super.checkTimeout();
        // Scrolls only when the text is taller than the area, by at most one pixel per 150 ms.
        if (this.totalTextHeight > this.areaHeight && System.currentTimeMillis() - this.lastScrollTime > 150) {
            // The end is reached when the text's bottom meets the area's bottom. After a further 3
            // s it jumps back to the top and holds there again.
            if (this.scrollOffset + this.totalTextHeight <= this.areaHeight) {
                if (System.currentTimeMillis() - this.lastScrollTime > 3000) {
                    this.scrollOffset = 0;
                    this.lastScrollTime = System.currentTimeMillis() + 1500;
                    return;
                }
                return;
            }
            this.lastScrollTime = System.currentTimeMillis();
            this.scrollOffset--;
        }
    }

    @Override
    public final byte getType() {
        return 1;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
