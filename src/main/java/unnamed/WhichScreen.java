package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The WhichScreen class is a "Bubble" type question that shows a scrolling prompt
 * and three possible answers.
 */
public final class WhichScreen extends Bubble
{

    //string representing the question
    private String prompt;

    //array of strings that represent the possible answers
    private String[] options;

    //integer that identifies which possible answer is correct
    private byte answerIndex;

    //integer that identifies the currently selected answer
    private byte selection;

    //vertical scroll offset of the prompt
    private short scrollOffset;

    //height in pixels of the prompt text
    private short textHeight;

    //time to scroll
    private long scrollTimer;

    /**
     * Constructs a brand new which question object.
     */
    public WhichScreen(String text, String imagePath, String smallImagePath, String iconPath, byte character,
            BitmapFont titleFont, byte correctCount, byte total, int bonusBase)
    {
        super(text, imagePath, smallImagePath, iconPath, 30000, (short) 58,
                (short) 59, titleFont, 0xFF02C4FF, character, correctCount, total, bonusBase);
    }

    /**
     * Overwrites the parent method to start the scroll timer with a pause.
     * @param fromState Previous state of the game view.
     */
    public void enter(byte fromState)
    {
        super.enter(fromState);
        // The scroll timer is set 1.5 seconds ahead, so the prompt rests before scrolling starts.
        this.scrollTimer = System.currentTimeMillis() + 1500;
    }

    /**
     * Leaves the screen.
     * @param state State of the game view.
     */
    public void onExit(byte state)
    {
        super.onExit(state);
    }

    /** Overwrites the parent method to paint the question, then lines that represent the answers,
     * and an arrow symbol next to the current answer in the selection menu.
     */
    public void paintBubble(Graphics g, Painter painter, int paintY, int width, int height)
    {
        super.paintBubble(g, painter, paintY, width, height);
        //measure the question text; painter object automatically wraps text.
        int textHeight = iconImage.getHeight() + Bubble.smallFont.getHeight() / 2;
        int textOffset = paintY + textHeight;
        int textAreaWidth = width - 20; //leaves 10 pixels of margin on both sides
        int calculatedHeight = GameView.drawWrapped(null, painter, this.prompt, 10, textOffset, textAreaWidth, null,
                Bubble.boldFont, false, true, 0xFF513698);
        int textHeightOnScreen = calculatedHeight - textOffset;
        // The colored band never grows taller than the bubble area; longer text scrolls inside it.
        if (textHeightOnScreen > this.areaHeight)
        {
            textHeightOnScreen = this.areaHeight;
        }
        //paint top text using clipping and a scrolling value
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        //assign the clip rectangle
        g.setClip(0, this.topY, GameView.screenWidth, this.areaHeight);
        // This local topY hides the field of the same name for the rest of the method.
        int topY = this.topY + this.areaHeight / 2 - textHeightOnScreen / 2;
        g.setColor(0xFF513698);
        g.fillRect(0, topY - 4, GameView.screenWidth, textHeightOnScreen + 8);
        g.setColor(0xFFffffff);
        g.fillRect(0, topY, GameView.screenWidth, textHeightOnScreen);
        // scrollOffset is zero or negative, moving the prompt up within the clip.
        GameView.drawWrapped(g, painter, this.prompt, 10, topY + this.scrollOffset, textAreaWidth, null,
                Bubble.boldFont, true, true, 0xFF513698);
        // The saved clip must be restored before the answers are drawn.
        g.setClip(cx, cy, cw, ch);
        //display answers with the selection arrow
        int rowOffset = Bubble.smallFont.getHeight();
        int baseCoords = this.topY + this.areaHeight + 1;
        //loop through answers and paint each of them, and the arrow
        short arrowIconWidth, arrowIconHeight;
        // the arrow " <" is two characters wide
        arrowIconWidth = (short) (digitSprite.charWidth * 2);
        arrowIconHeight = digitSprite.charHeight;
        for (int i = 0; i < this.options.length; i++)
        {
            Bubble.textBuffer.setLength(0);
            Bubble.textBuffer.append(GameData.letterLabels[i]);
            Bubble.textBuffer.append('-');
            Bubble.textBuffer.append(' ');
            Bubble.textBuffer.append(options[i]);
            int oldX = baseCoords;
            String finalText = Bubble.textBuffer.toString();
            baseCoords = GameView.drawWrapped(g, painter, finalText, 10, baseCoords, GameView.screenWidth * 2, null,
                    Bubble.smallFont, false, true, 0xFFFFFFFF);
            if (this.selection == i)
            {
                int xCoord = 10 + Bubble.smallFont.stringWidth(
                        finalText);
                //if the arrow icon goes off the screen, keep it at the right edge
                if ((xCoord + arrowIconWidth) > GameView.screenWidth)
                {
                    xCoord = GameView.screenWidth - arrowIconWidth;
                }
                digitSprite.drawText(g, painter, xCoord, oldX + rowOffset / 2 - arrowIconHeight / 2, " <");
            }
        }
    }

    /**
     * Overwrites the parent method to move the arrow or answer a question.
     * @param key
     * @param action
     * @param type
     */
    public void onKey(int key, int action, int type)
    {
        if (type == 1)
        {
            boolean up = (key == Canvas.KEY_NUM2) || (action == Canvas.UP);
            boolean down = (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);
            boolean select = (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || Util.isSelectKey(key, action);
            if (up)
            {
                this.selection--;
                if (this.selection < 0)
                {
                    this.selection = 2;
                }
            } else if (down)
            {
                this.selection++;
                if (this.selection == 3)
                {
                    this.selection = 0;
                }
            } else if (select)
            {
                //check if this answer is the correct one and quit screen
                this.correct = (this.selection == this.answerIndex);
                this.pendingState = 3;
            }
        }
    }

    /**
     * Overwrites the parent method to load the text of the question and its three possible answers.
     * Each question takes four lines: the prompt followed by the answers.
     * The correct answer starts with '@'.
     */
    public void loadResources()
    {
        //load the question and answers from a text file
        TextLoader loader = new TextLoader();
        InputStream file = this.getClass().getResourceAsStream("/which.txt");
        InputStream upFile = getClass().getResourceAsStream("/which_u.txt");
        // At four lines per question, 200 lines hold up to 50 questions.
        boolean success = loader.loadLines(file, upFile, 2000, 200);
        if (success == false)
        {
            // A failed load is rethrown unchecked so loadResources keeps its signature.
            throw WhichScreen.<RuntimeException>rethrow(new Exception());
        }
        try
        {
            // One of these streams may be null, so a close throws and is swallowed, possibly
            // leaving the other open.
            file.close();
            upFile.close();
        } catch (Exception e)
        {
        }
        GameView game = GameView.getInstance(null);
        // Question 3 starts at line 12, with its answers at lines 13 to 15.
        int index = game.nextFromDeck((byte) 0) * 4;
        this.prompt = loader.getLine(index); //"prompt"
        // The height is measured once at load so checkTimeout knows whether the prompt needs to
        // scroll.
        this.textHeight = (short) GameView.drawWrapped(null, null, this.prompt, 0, 0,
                GameView.screenWidth - 20, //leaves 10 pixels of margin on both sides
                null, Bubble.boldFont, true, true, 0);
        this.options = new String[3];
        for (byte i = 0; i < this.options.length; i++)
        {
            String line = loader.getLine(++index);
            // A null or empty answer line makes charAt fail.
            if (line.charAt(0) == '@')
            {
                this.answerIndex = i;
                line = line.substring(1, line.length());
            }
            this.options[i] = line;
        }
        loader.clear();
    }

    /**
     * Overwrites the parent method to release all resources.
     */
    public void dispose()
    {
        super.dispose();
        this.prompt = null;
        this.options = null;
    }

    /**
     * Overwrites the parent method to make it possible to scroll down the rest of the text.
     */
    public void checkTimeout()
    {
        super.checkTimeout();
        // Only prompts taller than the area scroll, one pixel every 150 ms.
        if ((this.textHeight > this.areaHeight) && ((System.currentTimeMillis() - this.scrollTimer) > 150))
        {
            if ((this.scrollOffset + this.textHeight) > this.areaHeight)
            {
                this.scrollTimer = System.currentTimeMillis();
                this.scrollOffset--;
            } else if ((System.currentTimeMillis() - this.scrollTimer) > 3000)
            {
                //enter the pause
                this.scrollOffset = 0;
                this.scrollTimer = System.currentTimeMillis() + 1500;
            }
        }
    }

    /**
     * Overwrites the parent method to return the appropriate type of question.
     * @return The question type.
     */
    public byte getType()
    {
        return 0;
    }

    /**
     * Throws the given exception without the compiler requiring it to be declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
