/*
 * Shows a true-or-false question. loadResources picks a line from the question files; its first
 * character says whether the statement is true, and the rest is kept as the statement text.
 * paintBubble draws the statement in a clipped band with two answer choices below it and an arrow
 * beside the selected one. onKey toggles the selection and, on select, records whether the answer
 * matched and sets pendingState to 3. enter and checkTimeout together scroll statements taller
 * than the area upward, pause, and start over.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextPanel extends Bubble {

    private String statement;

    /**
     * True when the loaded line starts with 'T'; the first choice stands for "true".
     */
    private boolean statementTrue;

    private boolean firstSelected;

    /**
     * Vertical pixel offset for the statement text, either 0 or negative; each scroll step lowers
     * it by one.
     */
    private short scrollOffset;

    /**
     * Full wrapped height of the statement, measured in loadResources and compared with areaHeight
     * in checkTimeout.
     */
    private short textHeight;

    /**
     * Time of the last scroll step in ms, or a future time that holds off the next step.
     */
    private long nextScrollTime;

    public ScrollingTextPanel(String text, String imagePath,
                              String smallImagePath, String iconPath, byte character,
                              BitmapFont titleFont, byte correctCount, byte total,
                              int bonusBase) {
        super(text, imagePath, smallImagePath, iconPath,
                30000, (short) 64, (short) 65,
                titleFont, 0xff02c4ff, character, correctCount, total,
                bonusBase);

        // The small font's height is taken off bottomHeight, and the area then spans from topY
        // down to that bottom edge.
        bottomHeight  -= smallFont.getHeight();
        areaHeight     = (short) (GameView.screenHeight - (bottomHeight + topY));
    }

    public final void enter(byte transitionType) {
        super.enter(transitionType);

        // Holds off scrolling: because a step also needs more than 150 ms to pass, the first step
        // comes more than 1650 ms after entering.
        nextScrollTime = System.currentTimeMillis() + 1500;
    }

    public final void onExit(byte transitionType) {
        super.onExit(transitionType);
    }

    public final void paintBubble(Graphics g, Painter p, int paintY, int width, int panelHeight) {
        super.paintBubble(g, p, paintY, width, panelHeight);

        int y = paintY + 4 + iconImage.getHeight() + 10;

        // With a null Graphics, drawWrapped only measures and returns the bottom y, so subtracting
        // y gives the text height, which is then capped at areaHeight.
        int height = GameView.drawWrapped(null, p, statement, 10, y, width - 20,
                                       null, boldFont, false, true, 0xff513698) - y;

        if (height > areaHeight)
            height = areaHeight;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int clipW = g.getClipWidth();
            g.setClip  ( 0, topY, GameView.screenWidth, areaHeight );

        // Centres the band in the area: with areaHeight 100 and height 40, the band starts 30
        // pixels below topY.
        y = topY + (areaHeight / 2 - height / 2);

        // paint scrolling text background
        g.setColor(0xff513698);
        // The outer band reaches 4 pixels above and below the white inner band, which leaves a
        // border around the text.
        g.fillRect(0, y - 4, GameView.screenWidth, height + 8);
        g.setColor(0xffffffff);
        g.fillRect(0, y, GameView.screenWidth, height);

        // The text is drawn at y + scrollOffset inside the clip set above, so a negative offset
        // slides it up and lines past the area are hidden.
        GameView.drawWrapped(g, p, statement, 10, y + scrollOffset, width - 20, null, boldFont,
                          true, true, 0xff513698);

        g.setClip( clipX, clipY, clipW, clipH );

        y = topY + areaHeight + 1;

        // the arrow " <" is two characters wide
        int aw         = digitSprite.charWidth * 2;
        int ah         = digitSprite.charHeight;
        int charHeight = smallFont.getHeight();

        String value = GameView.texts.getLine(66);

        textBuffer.setLength( 0 );
        textBuffer.append(GameData.letterLabels[0]).append('-').append(' ');
        textBuffer.append(value);

        // The first choice's returned bottom y becomes the second choice's top, so a first choice
        // that wraps pushes the second one down.
        int drawY = GameView.drawWrapped(g, p, textBuffer.toString(), 10, y, GameView.screenWidth,
                                      null, smallFont, false, true, 0xffffffff);

        if (firstSelected) {
            // Arrow sits after the whole choice, letter prefix included, and is pulled back so it
            // never runs past the right edge.
            int arrowX = 10 + smallFont.stringWidth(textBuffer.toString());
            if (arrowX + aw > GameView.screenWidth)
                arrowX = GameView.screenWidth - aw;

            // Centres the arrow vertically on the first line of the choice.
            digitSprite.drawText( g, p, arrowX, y + charHeight / 2 - ah / 2, " <" );
        }

        y = drawY;

        value = GameView.texts.getLine(67);

        textBuffer.setLength( 0 );
        textBuffer.append(GameData.letterLabels[1]).append('-').append(' ');
        textBuffer.append(value);

        GameView.drawWrapped(g, p, textBuffer.toString(), 10, y, GameView.screenWidth,
                          null, smallFont, false, true, 0xffffffff);

        if (!firstSelected) {
            int arrowX = 10 + smallFont.stringWidth(textBuffer.toString());
            if (arrowX + aw > GameView.screenWidth)
                arrowX = GameView.screenWidth - aw;

            digitSprite.drawText( g, p, arrowX, y + charHeight / 2 - ah / 2, " <" );
        }
    }

    public final void onKey(int keyCode, int gameAction, int type) {
        // Only events of type 0x01 are handled; any other type returns at once.
        if (type != 0x01)
            return;

        boolean up    = ( keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP );
        boolean down  = ( keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN );
        boolean press = ( keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction) );

        if (up || down) {
            // Up and down both flip between the only two choices.
            firstSelected = !firstSelected;
        } else if (press) {
            // Choosing the first choice means answering "true", so the answer is correct exactly
            // when that choice matches statementTrue.
            this.correct = (firstSelected == statementTrue);

            this.pendingState = 3;
        }
    }

    public final void loadResources() {
        try {
            TextLoader l = new TextLoader();
            InputStream in  = super.getClass().getResourceAsStream("/tof.txt");
            InputStream in2 = super.getClass().getResourceAsStream("/tof_u.txt");

            // A failed load throws, and the catch below passes the failure on to the caller.
            if (l.loadLines(in, in2, 2000, GameData.questionCounts[1])) {
                // fine - do nothing
            } else
                throw new Exception();

            try {
                in.close();
                in2.close();
            } catch (Exception e) {}

            GameView g = GameView.getInstance(null);

            String line = l.getLine(g.nextFromDeck((byte) 1));

            // Any first character other than 'T' marks the statement as false.
            this.statementTrue = (line.charAt(0) == 'T');
            this.statement         = line.substring(1, line.length());

            // The wrapped text's bottom y from a measuring pass, which is its height;
            // checkTimeout compares it with areaHeight.
            this.textHeight = (short) GameView.drawWrapped(null, null, this.statement, 0, 0, GameView.screenWidth - 20,
                                                       null, boldFont, true, true, 0);

            l.clear();

            this.firstSelected = true;
        } catch (Throwable t) {
            // Every failure, checked ones included, reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    public final void dispose() {
        super.dispose();

        this.statement = null;
    }

    public final byte getType() {
        return 0;
    }

    /**
     * Only statements taller than areaHeight scroll. Each call made more than 150 ms after the
     * last step moves the text up one pixel until its bottom meets the bottom of the area. Once
     * more than 3000 ms have passed since the last step, the offset resets to 0 and another 1.5 s
     * wait begins. For example, textHeight 120 with areaHeight 100 stops at an offset of -20.
     */
    public final void checkTimeout() {
        super.checkTimeout();

        if (this.textHeight > areaHeight) {
            long current = System.currentTimeMillis();
            if (current - nextScrollTime > 150) {
                if (scrollOffset + textHeight > areaHeight) {
                    nextScrollTime = System.currentTimeMillis();
                    scrollOffset -= 1;
                } else {
                    current = System.currentTimeMillis();
                    if (current - nextScrollTime > 3000) {
                        scrollOffset = 0;

                        nextScrollTime = System.currentTimeMillis() + 1500;
                    }
                }
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return lets callers write "throw sneakyThrow(t)". The cast
        // to the erased T is never checked at run time, so the original throwable propagates as it
        // is.
        throw (T) thrown;
    }
}
