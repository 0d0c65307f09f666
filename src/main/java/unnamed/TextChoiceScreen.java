package unnamed;

import com.renrolia.games.common.midp20.Painter;
import com.renrolia.games.party.PartyMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TextChoiceScreen extends Bubble {
    private String[] headerLines;
    private String[] optionValues;
    private String[] poolLines;
    private byte answerIndex;
    private byte cursorIndex;
    private short scrollOffset4;
    private short totalTextHeight;
    private long lastScrollTime;

    public TextChoiceScreen(String text, String imagePath, String smallImagePath, String iconPath, byte character, BitmapFont titleFont, byte correctCount, byte total, int bonusBase) {
        super(text, imagePath, smallImagePath, iconPath, 30000L, (short) 77, (short) 78, titleFont, 0xfffff200, character, correctCount, total, bonusBase);
    }

    @Override // unnamed.Bubble
    public final void enter(byte b) {
        super.enter(b);
        // Setting the time in the future delays the first scroll step by 1.5 s plus the 150 ms
        // step.
        this.lastScrollTime = System.currentTimeMillis() + 1500;
    }

    @Override // unnamed.Bubble
    public final void onExit(byte b) {
        super.onExit(b);
    }

    @Override // unnamed.Bubble
    public final void paintBubble(Graphics graphics, Painter painter, int i, int i2, int i3) {
        super.paintBubble(graphics, painter, i, i2, i3);
        iconImage.getHeight();
        smallFont.getHeight();
        int i5 = i2 - 20;
        short s = this.topY;
        int i6 = this.topY;
        // This is a measuring pass: null Graphics draws nothing and only returns the end y, giving
        // the header height.
        for (int i7 = 0; i7 < this.headerLines.length; i7++) {
            i6 = GameView.drawWrapped(null, painter, this.headerLines[i7], 10, i6, i5, null, boldFont, false, true, -11454824);
        }
        int i8 = i6 - s;
        // The white box shrinks to short text but never grows past the area.
        int i9 = this.areaHeight > i8 ? i8 : this.areaHeight;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clipping hides scrolled header text that falls outside the area. The previous clip is
        // restored at 63.
        graphics.setClip(0, this.topY, GameView.screenWidth, this.areaHeight);
        // The box is centred vertically in the area. It gets a 4-pixel coloured band above and
        // below.
        int i10 = (this.topY + (this.areaHeight / 2)) - (i9 / 2);
        graphics.setColor(-11454824);
        graphics.fillRect(0, i10 - 4, GameView.screenWidth, i9 + 8);
        graphics.setColor(-1);
        graphics.fillRect(0, i10, GameView.screenWidth, i9);
        int i11 = i10 + this.scrollOffset4;
        for (int i12 = 0; i12 < this.headerLines.length; i12++) {
            i11 = GameView.drawWrapped(graphics, painter, this.headerLines[i12], 10, i11, i5, null, boldFont, true, true, -11454824);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        int height3 = smallFont.getHeight();
        int i13 = this.topY + this.areaHeight + 1;
        // the arrow " <" is two characters wide
        int i14 = digitSprite.charWidth * 2;
        int i15 = digitSprite.charHeight;
        for (int i16 = 0; i16 < this.optionValues.length; i16++) {
            textBuffer.setLength(0);
            textBuffer.append(GameData.letterLabels[i16]).append('-').append(' ');
            textBuffer.append(this.optionValues[i16]);
            int i17 = i13;
            String text = textBuffer.toString();
            i13 = GameView.drawWrapped(graphics, painter, text, 10, i13, GameView.screenWidth, null, smallFont, false, true, -1);
            if (this.cursorIndex == i16) {
                int stringWidth = 10 + smallFont.stringWidth(text);
                // The arrow is pulled left so that it stays on screen when the option text is
                // wide.
                if (stringWidth + i14 > GameView.screenWidth) {
                    stringWidth = GameView.screenWidth - i14;
                }
                digitSprite.drawText(graphics, painter, stringWidth, (i17 + (height3 / 2)) - (i15 / 2), " <");
            }
        }
    }

    @Override // unnamed.Bubble
    public final void onKey(int i, int i2, int i3) {
        if (i3 == 1) {
            // The keys 50, 56 and 53 are the keypad digits 2, 8 and 5. They act as up, down and
            // select next to the game-action codes.
            boolean z2 = i == 50 || i2 == 1;
            boolean z3 = i == 56 || i2 == 6;
            boolean z4 = i == 53 || i2 == 8 || Util.isSelectKey(i, i2);
            if (z2) {
                // The cursor wraps within the three options, 0..2.
                this.cursorIndex = (byte) (this.cursorIndex - 1);
                if (this.cursorIndex < 0) {
                    this.cursorIndex = (byte) 2;
                    return;
                }
                return;
            }
            if (z3) {
                this.cursorIndex = (byte) (this.cursorIndex + 1);
                if (this.cursorIndex == 3) {
                    this.cursorIndex = (byte) 0;
                    return;
                }
                return;
            }
            if (z4) {
                // Confirming records the result and sets pendingState to 3.
                this.correct = this.cursorIndex == this.answerIndex;
                this.pendingState = (byte) 3;
            }
        }
    }

    @Override // unnamed.Bubble
    public final void loadResources() {
        try {
            TextLoader textLoader = new TextLoader();
            InputStream resourceAsStream = getClass().getResourceAsStream("/what.txt");
            InputStream resourceAsStream2 = getClass().getResourceAsStream("/what_u.txt");
            if (!textLoader.loadLines(resourceAsStream, resourceAsStream2, 2000, 350)) {
                throw new Exception();
            }
            try {
                resourceAsStream.close();
                resourceAsStream2.close();
            } catch (Exception e) {
            }
            // This is the first line of this screen's text. Seven consecutive lines are read from
            // it: three header lines, then four candidate answers.
            int scale = (GameView.getInstance((PartyMIDlet) null).nextFromDeck((byte) 2) * 350) / GameData.questionCounts[2];
            this.headerLines = new String[3];
            this.optionValues = new String[3];
            this.poolLines = new String[4];
            this.totalTextHeight = (short) 0;
            for (byte b = 0; b < this.headerLines.length; b = (byte) (b + 1)) {
                this.headerLines[b] = textLoader.getLine(scale);
                // With a null Graphics and a start y of 0, the returned y is the wrapped height.
                // It is summed so that checkTimeout can tell whether scrolling is needed.
                this.totalTextHeight = (short) (this.totalTextHeight + GameView.drawWrapped(null, null, this.headerLines[b], 0, 0, GameView.screenWidth - 20, null, boldFont, true, true, 0));
                scale++;
            }
            for (byte b2 = 0; b2 < this.poolLines.length; b2 = (byte) (b2 + 1)) {
                this.poolLines[b2] = textLoader.getLine(scale);
                scale++;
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
            int randomInt = Util.randomInt(0, 3);
            if (randomInt == this.answerIndex) {
                // The correct answer must never be dropped. On a collision the neighbour is
                // dropped instead: 0 becomes 1, and any other value moves down by one.
                randomInt = randomInt == 0 ? randomInt + 1 : randomInt - 1;
            }
            for (byte b3 = (byte) randomInt; b3 < this.poolLines.length - 1; b3 = (byte) (b3 + 1)) {
                this.poolLines[b3] = this.poolLines[b3 + 1];
            }
            // The correct answer keeps up with the shift. For example, if the answer is 2 and slot
            // 0 is dropped, the answer is now at 1.
            if (randomInt < this.answerIndex) {
                this.answerIndex = (byte) (this.answerIndex - 1);
            }
            // Place the remaining three answers into random free slots, tracking the correct one
            boolean z = true;
            for (byte b4 = 0; b4 < this.poolLines.length - 1; b4 = (byte) (b4 + 1)) {
                int randomInt2 = Util.randomInt(0, 2);
                if (this.optionValues[randomInt2] == null) {
                    this.optionValues[randomInt2] = this.poolLines[b4];
                    // Once answerIndex is rewritten to a slot number, a later b4 could equal it by
                    // chance. z makes sure only the first match, the real answer, is remapped.
                    if (b4 == this.answerIndex && z) {
                        this.answerIndex = (byte) randomInt2;
                        z = false;
                    }
                } else {
                    // If the slot is already taken, this entry is tried again. The loop ends only
                    // after all three free slots have been filled.
                    b4 = (byte) (b4 - 1);
                }
            }
            // Only the three chosen answers are kept after loading.
            this.poolLines = null;
            textLoader.clear();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // unnamed.Bubble
    public final void dispose() {
        super.dispose();
        this.headerLines = null;
        this.optionValues = null;
    }

    @Override // unnamed.Bubble
    public final void checkTimeout() {
        super.checkTimeout();
        // Scrolling runs only when the text is taller than the area. It moves up one pixel every
        // 150 ms.
        if (this.totalTextHeight > this.areaHeight && System.currentTimeMillis() - this.lastScrollTime > 150) {
            // At the bottom the text holds for 3 seconds, then jumps back to the top. The
            // timestamp is set 1.5 s ahead, which gives a pause before scrolling starts again.
            if (this.scrollOffset4 + this.totalTextHeight <= this.areaHeight) {
                if (System.currentTimeMillis() - this.lastScrollTime > 3000) {
                    this.scrollOffset4 = (short) 0;
                    this.lastScrollTime = System.currentTimeMillis() + 1500;
                    return;
                }
                return;
            }
            this.lastScrollTime = System.currentTimeMillis();
            this.scrollOffset4 = (short) (this.scrollOffset4 - 1);
        }
    }

    @Override // unnamed.Bubble
    public final byte getType() {
        return (byte) 1;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
