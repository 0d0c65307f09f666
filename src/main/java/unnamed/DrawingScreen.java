package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The DrawingScreen class is a "Bubble" type question where a pencil draws a
 * picture step by step and the user picks one of three possible answers.
 */
public final class DrawingScreen extends Bubble
{

    //array of strings that represent the possible answers
    private String[] options;

    //integer that identifies which possible answer is correct
    private byte answerIndex;

    //integer that identifies the currently selected answer
    private byte selection;

    //path/route to be drawn onscreen
    private short[][] drawRoute;

    //offscreen image to draw onscreen.
    private Image offscreen;

    //graphics used to draw on the image
    private Graphics g;

    //image for the pencil icon
    private Image pencilIcon;

    //is the pencil walking forward or backward?
    private boolean forward;

    //time of the last automatic pen movement
    private long lastMoveTime;

    //how long does the pen need to wait between moves?
    private long waitMove;

    //path point we're currently displaying
    private byte pointIndex;

    //width and height of the square drawing
    private short size;

    /**
     * Constructs a new Drawing Screen: one where we have to describe what the pencil icon is drawing.
     */
    public DrawingScreen(String text, String imagePath, String smallImagePath, String iconPath, byte character,
            BitmapFont titleFont, byte correctCount, byte total, int bonusBase)
    {
        // The 30000 is timeLimit, from which the pen's step interval is derived.
        super(text, imagePath, smallImagePath, iconPath, 30000, (short) 68,
                (short) 69, titleFont, 0xFF00A650, character, correctCount, total, bonusBase);
    }

    /**
     * Overwrites the parent method to load the pencil icon.
     * @param fromState Previous state of the game view.
     */
    public void enter(byte fromState)
    {
        super.enter(fromState);
        this.pencilIcon = Util.loadImage("/lapiz.png");
        // Coming back from state 4 keeps the old move time so the drawing resumes where it
        // stopped.
        if (fromState != 4)
        {
            this.lastMoveTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites the parent method to release the pencil icon.
     * @param state State of the game view.
     */
    public void onExit(byte state)
    {
        super.onExit(state);
        this.pencilIcon = null;
    }

    /** 
     * Overwrites the parent method to paint the drawing image using the current status of it.
     */
    public void paintBubble(Graphics g, Painter painter, int paintY, int width, int height)
    {
        super.paintBubble(g, painter, paintY, width, height);
        int textAreaWidth = width - 20; //leaves 10 pixels of margin on both sides
        //draw the image
        short imageWidth = this.size;
        short imageHeight = this.size;
        byte margin = 2;
        int imageX = 10 + textAreaWidth / 2 - imageWidth / 2;
        int imageY = topY + areaHeight / 2 - imageHeight / 2;
        //draw black borders
        g.setColor(0xFF000000);
        g.fillRect(imageX - margin, imageY - margin, imageWidth + margin * 2,
                imageHeight + margin * 2);
        //draw the drawing so far
        painter.drawRegion(g, this.offscreen, 0, 0, imageX, imageY, imageWidth, imageHeight);
        //display the pencil
        int iconWidth = this.pencilIcon.getWidth();
        int iconHeight = this.pencilIcon.getHeight();
        //get current position of the pen
        short penX = this.drawRoute[this.pointIndex][0];
        short penY = this.drawRoute[this.pointIndex][1];
        // A -1 pair marks a pen lift, so the pencil is shown at the previous point instead; a
        // route must not start with such a pair.
        if ((penX == -1) || (penY == -1))
        {
            penX = this.drawRoute[this.pointIndex - 1][0];
            penY = this.drawRoute[this.pointIndex - 1][1];
        }
        // The icon is raised by its height so its lower-left corner sits on the pen position.
        painter.drawRegion(g, this.pencilIcon, 0, 0, imageX + penX, imageY + penY
                - iconHeight, iconWidth, iconHeight);
        //display answers with the selection arrow
        int rowOffset = Bubble.smallFont.getHeight();
        int baseCoords = topY + areaHeight + 1;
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
            if (selection == i)
            {
                int xCoord = 10 + Bubble.smallFont.stringWidth(finalText);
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
                this.pendingState = 3;
            }
        }
    }

    /**
     * Overwrites the parent method to load the answers from a txt file,
     * the path of the drawing, and to prepare the drawing image.
     */
    public void loadResources()
    {
        // The drawing is square and never larger than 75 pixels or the bubble area height.
        this.size = this.areaHeight < 75 ? this.areaHeight : 75;
        //load the answers from a text file
        TextLoader loader = new TextLoader();
        InputStream file = getClass().getResourceAsStream("/drawing.txt");
        InputStream upFile = getClass().getResourceAsStream("/drawing_u.txt");
        // Three answer lines are read per drawing, for questionCounts[6] drawings.
        boolean success = loader.loadLines(file, upFile, 2000, GameData.questionCounts[6] * 3);
        if (success == false)
        {
            throw DrawingScreen.<RuntimeException>rethrow(new Exception());
        }
        try
        {
            file.close();
            upFile.close();
        } catch (Exception e)
        {
        }
        GameView game = GameView.getInstance(null);
        short drawingID = game.nextFromDeck((byte) 6);
        // Each drawing owns three consecutive lines, so drawing 2 starts at line 6.
        int index = drawingID * 3;
        this.options = new String[3];
        for (byte i = 0; i < this.options.length; i++, index++)
        {
            String line = loader.getLine(index);
            // The answer marked with '@' is the correct one; the marker is cut off before display.
            if (line.charAt(0) == '@')
            {
                this.answerIndex = i;
                line = line.substring(1, line.length());
            }
            this.options[i] = line;
        }
        loader.clear();
        //also load the path
        this.drawRoute = PathLoader.readPairs(getClass().getResourceAsStream(GameData.drawingPaths[drawingID]),
                this.size);
        //now prepare the image the path is drawn in
        this.offscreen = Image.createImage(this.size, this.size);
        this.g = this.offscreen.getGraphics();
        //fill background with white for enhanced contrast
        this.g.setColor(0xFFFFFFFF);
        this.g.fillRect(0, 0, this.size, this.size);
        //spread the drawing so it ends 5 seconds before the time limit
        this.waitMove = (this.timeLimit - 5000) / this.drawRoute.length;
        //pick a random drawing direction
        if (Util.randomInt(1, 100) < 50)
        {
            this.forward = true;
            this.pointIndex = (byte) (this.drawRoute.length - 1);
        } else
        {
            this.forward = false;
            this.pointIndex = 0;
        }
    }

    /**
     * Overwrites the parent method to release all resources.
     */
    public void dispose()
    {
        super.dispose();
        this.options = null;
        this.drawRoute = null;
        this.g = null;
        this.offscreen = null;
        this.pencilIcon = null;
    }

    /**
     * Overwrites the parent method to make the drawing automatically.
     */
    public void checkTimeout()
    {
        //call the parent
        super.checkTimeout();
        //draw!
        if ((System.currentTimeMillis() - this.lastMoveTime) > this.waitMove)
        {
            boolean draw = false;
            short x1 = 0, y1 = 0, x2 = 0, y2 = 0;
            if (this.forward == false)
            {
                // At the end of the route the pen stops and nothing more is drawn.
                if (this.pointIndex < (this.drawRoute.length - 1))
                {
                    x1 = this.drawRoute[this.pointIndex][0];
                    y1 = this.drawRoute[this.pointIndex][1];
                    x2 = this.drawRoute[this.pointIndex + 1][0];
                    y2 = this.drawRoute[this.pointIndex + 1][1];
                    this.pointIndex++;
                    draw = true;
                }
            } else
            {
                if (this.pointIndex > 0)
                {
                    x1 = this.drawRoute[this.pointIndex][0];
                    y1 = this.drawRoute[this.pointIndex][1];
                    x2 = this.drawRoute[this.pointIndex - 1][0];
                    y2 = this.drawRoute[this.pointIndex - 1][1];
                    this.pointIndex--;
                    draw = true;
                }
            }
            // Segments that touch a pen-lift pair are skipped, which breaks the drawing into
            // separate strokes.
            if (draw && (x1 != -1) && (x2 != -1) && (y1 != -1) && (y2 != -1))
            {
                this.g.setColor(0xFF513698);
                this.g.drawLine(x1, y1, x2, y2);
                // The sound is restarted for each segment drawn.
                GameView.getInstance(null).playMusic("/art.mid");
            }
            // The timer resets even when nothing was drawn, so the pen keeps its pace.
            this.lastMoveTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites the parent method to return the appropriate type of question.
     * @return The question type.
     */
    public byte getType()
    {
        return 3;
    }

    /**
     * Throws the given exception without the compiler requiring it to be declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
