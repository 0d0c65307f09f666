package unnamed;

import com.renrolia.games.common.midp20.Painter;

import javax.microedition.lcdui.Image;

/**
 * A font drawn from a grid of characters in an image.
 */
public final class BitmapFont {
    // Sprite image containing all characters
    private Image sheet; // Sprite image containing all characters
    
    // String of characters in the font
    private String charset; // String of characters in the font
    
    // Width of each character in pixels
    public short charWidth; // Width of each character in pixels
    
    // Height of each character in pixels
    public short charHeight; // Height of each character in pixels
    
    // Pixels subtracted from the horizontal advance between characters when drawing
    private short spacing; // Pixels subtracted from the horizontal advance between characters when drawing
    
    // Number of columns in the font image grid
    private short columns; // Number of columns in the font image grid

    public BitmapFont(Image sheet, short rows, String charset, short spacing) {
        this.sheet = sheet;
        this.charset = charset;
        // Columns come from the character count divided by rows, so the charset length must be a
        // multiple of rows.
        this.columns = (short) (charset.length() / rows);
        this.charWidth = (short) (this.sheet.getWidth() / this.columns);
        this.charHeight = (short) (this.sheet.getHeight() / rows);
        this.spacing = spacing;
    }

    public final void dispose() {
        this.sheet = null;
        this.charset = null;
    }

    /**
     * Renders a string of text to the target graphics context using the painter.
    */
    public final void drawText(final Object target, final Painter painter, int x, final int y, final String text) {
        final int length = text.length();
        
        for (int i = 0; i < length; i++) {
            final int c = text.charAt(i);
            final int charIndex = this.charset.indexOf(c);
            // Computed before the -1 check; the values are only used when the character is found.
            final int row = charIndex / this.columns;
            final int column = charIndex % this.columns;
            
            if (charIndex != -1) {
                final int sourceX = this.charWidth * column;
                final int sourceY = this.charHeight * row;
                painter.drawRegion(target, this.sheet, sourceX, sourceY, x, y, this.charWidth, this.charHeight);
            }
            // Unknown characters still advance the pen, leaving a blank gap the width of one
            // character.
            x += this.charWidth - this.spacing;
        }
    }

    public final int measureText(final String text) {
        // Matches drawText's advance for every character, including ones missing from the charset.
        return (this.charWidth - this.spacing) * text.length();
    }
}
