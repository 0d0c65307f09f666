/*
 * Runs a picture-guess round: loadResources draws a scene for type 7, reads its three options,
 * draws that scene's line path from GameData.shapePaths into a square image, and cuts the image
 * into nine tiles in shuffled order. checkTimeout moves one random not-yet-placed tile into its
 * home slot every updateInterval and plays a sound each time, so the picture assembles over the
 * round. paintBubble draws the 3x3 grid through tileOrder, centred in the area, with the labelled
 * options below; onKey handles selection as KaraokeScreen does. tileOrder maps grid positions to
 * tiles, and the first remainingTiles entries of tileSlots are the tiles still to place.
 */
package unnamed;

import com.renrolia.games.common.midp20.Painter;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShapePuzzleScreen extends Bubble {
    private String[] options;
    private byte correctIndex;
    private byte selectedIndex;
    private short[][] points;
    private Image[] tiles;
    private Graphics[] tileGraphics;
    private long lastUpdateTime;
    private long updateInterval;
    private byte[] tileOrder;
    private byte[] tileSlots;
    private byte remainingTiles;
    private short tileSize;

    public ShapePuzzleScreen(String text, String imagePath, String smallImagePath, String iconPath,
            byte character, BitmapFont titleFont, byte correctCount, byte total, int bonusBase) {
        // Passes a 15000 ms time limit and the int equal to GameData.colors[3] to the base class.
        super(text, imagePath, smallImagePath, iconPath, 15000L, (short) 71, (short) 72,
                titleFont, -16734640, character, correctCount, total, bonusBase);
    }

    @Override
    public final void enter(byte direction) {
        super.enter(direction);
        // For any direction but 4 the reveal clock restarts; with 4 the earlier lastUpdateTime is
        // kept, so time already elapsed still counts toward the next tile.
        if (direction != 4) {
            this.lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onExit(byte direction) {
        super.onExit(direction);
    }

    @Override
    public final void paintBubble(Graphics graphics, Painter painter, int paintY,
                               int width, int height) {
        super.paintBubble(graphics, painter, paintY, width, height);
        // width becomes the width left after a 10-pixel margin on each side, and is used to centre
        // the grid.
        width -= 20;
        short gridWidth = this.tileSize;
        short gridHeight = this.tileSize;
        int gridY = this.topY + this.areaHeight / 2 - gridHeight / 2;
        // With width 156 after the subtraction and tileSize 75, x = 10 + 78 - 37 = 51.
        int x = 10 + width / 2 - gridWidth / 2;
        graphics.setColor(-16777216);
        // The frame is 2 pixels wider than tileSize on each side; tiles are tileSize / 3 wide, so
        // a tileSize of 74 leaves a 72-pixel grid and 2 more pixels of fill on the right and
        // bottom.
        graphics.fillRect(x - 2, gridY - 2, gridWidth + 4, gridHeight + 4);
        int xPos = x;
        int yPos = gridY;
        byte tileIndex = 0;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // tileOrder[row * 3 + col] names the tile at that grid position, so a shuffled
                // order draws a scrambled picture.
                tileIndex = this.tileOrder[row * 3 + col];
                painter.drawRegion(graphics, this.tiles[tileIndex], 0, 0, xPos, yPos,
                        this.tiles[tileIndex].getWidth(), this.tiles[tileIndex].getHeight());
                xPos += this.tiles[tileIndex].getWidth();
            }
            xPos = x;
            // Row height comes from the last tile drawn; buildTiles gives all tiles the same size,
            // so any tile would give the same value.
            yPos += this.tiles[tileIndex].getHeight();
        }

        int rowHeight = Bubble.smallFont.getHeight();
        // Options start one pixel below the area, as in KaraokeScreen, with the arrow kept inside
        // the screen's right edge.
        int optionY = this.topY + this.areaHeight + 1;
        // the arrow " <" is two characters wide
        short arrowWidth = (short) (this.digitSprite.charWidth * 2);
        short arrowHeight = this.digitSprite.charHeight;

        for (int i = 0; i < this.options.length; i++) {
            Bubble.textBuffer.setLength(0);
            Bubble.textBuffer.append(GameData.letterLabels[i]).append('-').append(' ');
            Bubble.textBuffer.append(this.options[i]);
            int rowY = optionY;
            String line = Bubble.textBuffer.toString();
            optionY = GameView.drawWrapped(graphics, painter, line, 10, optionY,
                    GameView.screenWidth * 2, null, Bubble.smallFont, false, true, -1);
            
            if (this.selectedIndex == i) {
                int arrowX = 10 + Bubble.smallFont.stringWidth(line);
                if (arrowX + arrowWidth > GameView.screenWidth) {
                    arrowX = GameView.screenWidth - arrowWidth;
                }
                this.digitSprite.drawText(graphics, painter, arrowX,
                        rowY + rowHeight / 2 - arrowHeight / 2, " <");
            }
        }
    }

    @Override
    public final void onKey(int keyCode, int gameAction, int type) {
        // Only type 1 events are handled; the selection wraps between 0 and 2.
        if (type == 1) {
            boolean isUp = keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
            boolean isDown = keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
            boolean isSelect = keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isSelectKey(keyCode, gameAction);

            if (isUp) {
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
                // correctIndex comes from the '@' line found in loadResources.
                this.correct = this.selectedIndex == this.correctIndex;
                this.pendingState = 3;
            }
        }
    }

    @Override
    public final void loadResources() throws Exception {
        // The square picture is at most 75 pixels and never taller than the area.
        this.tileSize = this.areaHeight < 75 ? this.areaHeight : 75;
        TextLoader textLoader = new TextLoader();
        InputStream inputStream = this.getClass().getResourceAsStream("/shape.txt");
        InputStream inputStream2 = this.getClass().getResourceAsStream("/shape_u.txt");

        // Lines are read as three per scene, so the expected line count is the question count for
        // type 7 times 3 (75 * 3 = 225).
        if (!textLoader.loadLines(inputStream, inputStream2, 2000, GameData.questionCounts[7] * 3)) {
            // A false result aborts with a plain Exception before any field other than tileSize
            // has been set.
            throw new Exception();
        }

        try {
            inputStream.close();
            inputStream2.close();
        } catch (Exception ignored) {
        }

        final GameView view = GameView.getInstance(null);
        int sceneIndex = view.nextFromDeck((byte)7);
        // Three option lines per scene with nothing between scenes; the same sceneIndex picks the
        // path file, so it has to stay below the 75 entries of shapePaths.
        int line = sceneIndex * 3;
        this.options = new String[3];

        // A leading '@' marks the correct option
        for (byte i = 0; i < this.options.length; i++) {
            String option = textLoader.getLine(line++);
            // If no option starts with '@', correctIndex keeps its earlier value, which is 0 for a
            // new screen.
            if (option.charAt(0) == '@') {
                this.correctIndex = i;
                option = option.substring(1, option.length());
            }
            this.options[i] = option;
        }

        textLoader.clear();
        // Each row of the result is used as an x, y point on the tileSize square.
        this.points = PathLoader.readPairs(this.getClass().getResourceAsStream(GameData.shapePaths[sceneIndex]),
                this.tileSize);
        // The square is filled first, so that every part off the path has the fill colour in each
        // tile.
        Image image = Image.createImage(this.tileSize, this.tileSize);
        Graphics graphics = image.getGraphics();
        graphics.setColor(-1);
        graphics.fillRect(0, 0, this.tileSize, this.tileSize);
        graphics.setColor(-11454824);

        for (int i = 0; i < this.points.length - 1; i++) {
            // A -1 in either coordinate of either endpoint skips that segment, so the path can
            // break into separate strokes; for the points (0,0), (-1,-1), (5,5) nothing is drawn.
            if (this.points[i][0] != -1 && this.points[i][1] != -1 
                    && this.points[i + 1][0] != -1 && this.points[i + 1][1] != -1) {
                graphics.drawLine(this.points[i][0], this.points[i][1], 
                        this.points[i + 1][0], this.points[i + 1][1]);
            }
        }

        // Only the tiles are kept in fields; the full image is local and is not stored.
        this.buildTiles(image);
        // Spreads nine reveals over the time limit minus one second; with a 15000 ms limit each
        // step is 14000 / 9 = 1555 ms.
        this.updateInterval = (this.timeLimit - 1000L) / 9L;
        Util.collectGarbage();
        this.tileOrder = new byte[this.tiles.length];
        final byte[] tileTemp = new byte[this.tileOrder.length];
        this.tileSlots = new byte[this.tileOrder.length];
        this.remainingTiles = (byte)this.tileOrder.length;

        // tileTemp starts as 0 to 8 for the shuffle, and tileSlots lists all nine tiles as still
        // to be placed.
        for (byte i = 0; i < this.tileOrder.length; i++) {
            tileTemp[i] = i;
            this.tileSlots[i] = i;
        }

        // Shuffle the tiles into a random starting order
        byte lastIndex = 0;
        byte shuffleLength = (byte)this.tileOrder.length;

        while (shuffleLength > 0) {
            int randomIndex = shuffleLength - 1;
            int randomPosition = Util.randomInt(0, randomIndex);
            this.tileOrder[lastIndex++] = tileTemp[randomPosition];
            // Copies the last live value into the slot just taken, so the unpicked values stay in
            // the shrinking front of tileTemp and each tile lands in tileOrder exactly once.
            tileTemp[randomPosition] = tileTemp[randomIndex];
            shuffleLength--;
        }

        Util.collectGarbage();
    }

    /**
     * Copies each ninth of the image into its own tile: tile row * 3 + col takes the region
     * starting at (tileWidth * col, tileHeight * row); with tileSize 75 each tile is 25 by 25, and
     * tile 5 starts at (50, 25).
     */
    private void buildTiles(Image image) {
        this.tiles = new Image[9];
        this.tileGraphics = new Graphics[9];
        int tileWidth = this.tileSize / 3;
        int tileHeight = this.tileSize / 3;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int tileIndex = row * 3 + col;
                this.tiles[tileIndex] = Image.createImage(tileWidth, tileHeight);
                this.tileGraphics[tileIndex] = this.tiles[tileIndex].getGraphics();
                GameView.painter.drawRegion(this.tileGraphics[tileIndex], image, tileWidth * col, tileHeight * row,
                        0, 0, tileWidth, tileHeight);
            }
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.options = null;
        this.points = null;
        this.tileGraphics = null;
        this.tiles = null;
        this.tileOrder = null;
        this.tileSlots = null;
    }

    @Override
    public final void checkTimeout() {
        super.checkTimeout();
        // remainingTiles only counts down, so at most nine tiles are placed; the clock still
        // resets after all of them are placed.
        if (System.currentTimeMillis() - this.lastUpdateTime > this.updateInterval) {
            if (this.remainingTiles > 0) {
                // Takes a random tile from the live part of tileSlots and moves the last live
                // entry into its place, so no tile is chosen twice.
                int randomIndex = Util.randomInt(0, --this.remainingTiles);
                byte temp = this.tileSlots[randomIndex];
                this.tileSlots[randomIndex] = this.tileSlots[this.remainingTiles];
                this.placeTile(temp);
                GameView.getInstance(null).playMusic("/art.mid");
            }
            this.lastUpdateTime = System.currentTimeMillis();
        }
    }

    // Moves the given tile into its own slot, swapping out the tile that was there
    private void placeTile(int tileIndex) {
        // Linear search for the grid position that currently holds tileIndex.
        int position = 0;
        boolean found = false;
        int length = this.tileOrder.length;

        while (position < length && !found) {
            if (this.tileOrder[position] == tileIndex) {
                found = true;
            } else {
                position++;
            }
        }

        // Swaps the tile at home slot tileIndex into the position tileIndex left: from [4, 0,
        // ...], placeTile(0) finds position 1 and leaves [0, 4, ...]. A placed tile never moves
        // again, because later swaps touch only the home slots and current positions of unplaced
        // tiles, so after nine placements tileOrder reads 0 to 8.
        if (found) {
            byte previous = this.tileOrder[tileIndex];
            this.tileOrder[tileIndex] = (byte)tileIndex;
            this.tileOrder[position] = previous;
        }
    }

    /**
     * Type code 3 for this screen kind.
     */
    public final byte getType() {
        return 3;
    }
}
