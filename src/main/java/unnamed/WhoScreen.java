package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The WhoScreen class is a "Bubble" type question that reveals five dialog lines,
 * one character at a time, and lets the user pick one of three possible answers.
 */
public final class WhoScreen extends Bubble
{

    //array of strings to store the dialog
    private String[] texts;

    //array of the strings that represent the possible answers
    private String[] options;

    //integer that identifies which possible answer is correct
    private byte answerIndex;

    //integer that identifies the currently selected answer
    private byte selection;

    //idx for current text line
    private byte lineIndex;

    //time value that stores when this line was started
    private long lineStartTime;

    //number of characters of the current line that are shown
    private short visibleChars;

    //time when the last character was revealed
    private long charTime;

    //how long to stay in this line
    private long lineDuration;

    /**
     * Constructs a new Who Screen.
     */
    public WhoScreen(String text, String imagePath, String smallImagePath, String iconPath, byte character,
            BitmapFont titleFont, byte correctCount, byte total, int bonusBase)
    {
        // The 30000 passed up is used as timeLimit, which loadResources splits into five line
        // durations.
        super(text, imagePath, smallImagePath, iconPath, 30000, (short) 73,
                (short) 74, titleFont, 0xFFED1C24, character, correctCount, total, bonusBase);
    }

    /**
     * Enters the screen.
     * 
     * @param fromState Previous state of the game view.
     */
    public void enter(byte fromState)
    {
        super.enter(fromState);
    }

    /**
     * Leaves the screen.
     * 
     * @param state State of the game view.
     */
    public void onExit(byte state)
    {
        super.onExit(state);
    }

    /** Overwrites the parent method to paint the current dialog line,
     * then lines that represent the answers, and an arrow symbol next
     * to the current answer in the selection menu.
     */
    public void paintBubble(Graphics g, Painter painter, int paintY, int width, int height)
    {
        super.paintBubble(g, painter, paintY, width, height);
        //measure the visible piece of dialog text
        int textHeight = iconImage.getHeight() + Bubble.smallFont.getHeight() / 2;
        int textOffset = paintY + textHeight;
        int textAreaWidth = width - 20; //leaves 10 pixels of margin on both sides
        // This pass has no Graphics and only measures where the wrapped visible prefix would end,
        // giving the height of the band.
        int yBottom = GameView.drawWrapped(null, painter, texts[lineIndex].substring(0, visibleChars), 10, textOffset, textAreaWidth, null,
                Bubble.boldFont, false, true, 0xFF513698);

        int textHeightOnScreen = yBottom - textOffset;

        // The band is centered vertically inside the bubble area.
        int clipX = topY + areaHeight / 2 - textHeightOnScreen / 2;

        g.setColor(0xFF513698);
        // The purple rectangle is four pixels larger on each side than the white one, leaving a
        // border.
        g.fillRect(0, clipX - 4, GameView.screenWidth, textHeightOnScreen + 8);

        g.setColor(0xFFffffff);
        g.fillRect(0, clipX, GameView.screenWidth, textHeightOnScreen);

        //draw the actual dialog line
        GameView.drawWrapped(g, painter, texts[lineIndex].substring(0, visibleChars), 10, clipX, textAreaWidth, null,
                Bubble.boldFont, true, true, 0xFF513698);
        //display answers with the selection arrow
        int rowOffset = Bubble.smallFont.getHeight();
        int baseCoords = topY + areaHeight + 1;
        //loop through answers and paint each of them, and the arrow
        short arrowIconWidth, arrowIconHeight;
        // the arrow " <" is two characters wide
        arrowIconWidth = (short) (digitSprite.charWidth * 2);
        arrowIconHeight = digitSprite.charHeight;
        for (int i = 0; i < options.length; i++)
        {
            Bubble.textBuffer.setLength(0);
            Bubble.textBuffer.append(GameData.letterLabels[i]);
            Bubble.textBuffer.append('-');
            Bubble.textBuffer.append(' ');
            Bubble.textBuffer.append(options[i]);
            int oldX = baseCoords;
            String finalText = Bubble.textBuffer.toString();
            // The answer width is twice the screen so an answer never wraps onto a second row.
            baseCoords = GameView.drawWrapped(g, painter, finalText, 10, baseCoords, GameView.screenWidth * 2, null,
                    Bubble.smallFont, false, true, 0xFFFFFFFF);
            if (selection == i)
            {
                int xCoord = 10 + Bubble.smallFont.stringWidth(finalText);
                //if the arrow icon goes off the screen, keep it at the right edge
                if ((xCoord + arrowIconWidth) > GameView.screenWidth)
                {
                    xCoord = GameView.screenWidth - arrowIconWidth;
                }
                // oldX is the row's top, so the arrow is centered on the answer it marks.
                digitSprite.drawText(g, painter, xCoord, oldX + rowOffset / 2 - arrowIconHeight / 2, " <");
            }
        }
    }

    /**
     * Overwrites the parent method to change the currently selected answer
     * or go to "answered" state when the user selects an answer.
     * @param key
     * @param action
     * @param type
     */
    public void onKey(int key, int action, int type)
    {
        if (type == 1)
        {
            //which way is the user trying to go?
            boolean up = (key == Canvas.KEY_NUM2) || (action == Canvas.UP);
            boolean down = (key == Canvas.KEY_NUM8) || (action == Canvas.DOWN);
            boolean select = (key == Canvas.KEY_NUM5) || (action == Canvas.FIRE) || Util.isSelectKey(key, action);
            //move
            if (up)
            {
                // Selection wraps within three answers: up from 0 gives 2 and down from 2 gives 0.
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
                correct = (this.selection == this.answerIndex);
                // The answer is fixed once; pendingState 3 is picked up elsewhere to leave the
                // question.
                this.pendingState = 3;
            }
        }
    }

    /**
     * Overwrites the parent method to load a set of dialog lines and the answers
     * from a txt file. Also times the line transition.
     */
    public void loadResources()
    {
        //load the dialog lines and answers from a text file
        TextLoader loader = new TextLoader();
        InputStream file = getClass().getResourceAsStream("/who.txt");
        InputStream upFile = getClass().getResourceAsStream("/who_u.txt");
        // Up to 400 lines are read; reading from who_u.txt is only tried when who.txt is missing.
        boolean success = loader.loadLines(file, upFile, 2000, 400);
        if (success == false)
        {
            // A failed load is rethrown unchecked so loadResources keeps its signature; only the
            // byte-value fallback can report failure.
            throw WhoScreen.<RuntimeException>rethrow(new Exception());
        }
        try
        {
            // One of these streams may be null, in which case the close throws and the exception
            // is swallowed here, so the other stream may stay open.
            file.close();
            upFile.close();
        } catch (Exception e)
        {
        }
        GameView game = GameView.getInstance(null);
        short whoID = game.nextFromDeck((byte) 4);
        // The file holds eight lines per entry, five dialog lines then three answers, so this
        // index is only aligned when whoID * 400 / questionCounts[4] is a multiple of eight.
        int index = whoID * 400 / GameData.questionCounts[4];
        this.texts = new String[5];
        this.options = new String[3];
        for (byte i = 0; i < this.texts.length; i++, index++)
        {
            String line = loader.getLine(index);
            this.texts[i] = line;
        }
        for (byte i = 0; i < this.options.length; i++, index++)
        {
            String line = loader.getLine(index);
            // A null or empty answer line makes charAt fail, so every answer line must hold at
            // least one character.
            if (line.charAt(0) == '@')
            {
                this.answerIndex = i;
                line = line.substring(1, line.length());
            }
            this.options[i] = line;
        }
        loader.clear();
        this.lineIndex = 0;
        this.visibleChars = 0;
        this.lineStartTime = System.currentTimeMillis();
        // With timeLimit 30000: 30000 / 5 = 6000, * 4 = 24000, / 5 = 4800 ms per line, so all five
        // lines take 24000 ms and the last one stays on screen for the remaining time.
        this.lineDuration = timeLimit / 5 * 4 / 5;
    }

    /**
     * Overwrites the parent method to release all resources.
     */
    public void dispose()
    {
        super.dispose();
        this.texts = null;
        this.options = null;
    }

    /**
     * Overwrites the parent method to make text appear on time.
     */
    public void checkTimeout()
    {
        //call the parent
        super.checkTimeout();
        // One more character appears every 150 ms.
        if (System.currentTimeMillis() - this.charTime > 150)
        {
            this.visibleChars++;
            // visibleChars stops at the line length so substring never reaches past the end.
            if (this.visibleChars == this.texts[this.lineIndex].length() + 1)
            {
                this.visibleChars--;
            }
            this.charTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - this.lineStartTime > this.lineDuration)
        {
            this.lineIndex++;
            // After the last line the index stays on it and its text stays fully revealed instead
            // of restarting.
            if (this.lineIndex >= this.texts.length)
            {
                this.lineIndex = (byte) (this.texts.length - 1);
            } else
            {
                this.visibleChars = 0;
            }
            this.lineStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites the parent method to return the appropriate type of question.
     * @return The question type.
     */
    public byte getType()
    {
        return 2;
    }

    /**
     * Throws the given exception without the compiler requiring it to be declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception leave without a throws clause; the return
        // type only allows writing "throw rethrow(...)".
        throw (T) thrown;
    }
}
