/*
 * Tile map layer drawn on a scrolling view. paint walks every row and column that could be
 * visible, padded by one tile. For each cell, drawTile asks the subclass's tileAt for a cell
 * index, skips negative indices, and copies that cell from the tileset image, offset by the scroll
 * position. tileWidth and tileHeight must be set and nonzero before painting, because both are
 * used as divisors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapTiles extends ScrollCamera {

    public byte[][] tileMap;
    public Image mapImage;
    public int tileWidth;
    public int tileHeight;

    private int xOf(int cell) {
        // Cells are numbered row by row across the tileset. With a 64-pixel-wide tileset and
        // 16-pixel tiles, cell 5 is read from (16, 16).
        return cell % (this.mapImage.getWidth() / this.tileWidth) * this.tileWidth;
    }

    private int yOf(int cell) {
        return cell / (this.mapImage.getWidth() / this.tileWidth) * this.tileHeight;
    }

    public final void drawTile(Graphics g, int row, int col) {
        int cell = tileAt(row, col);
        // A negative cell means an empty tile, so nothing is drawn.
        if (cell < 0) {
            return;
        }
        GraphicsState.drawImageClipped(g, this.mapImage, 
                this.x + col * this.tileWidth, this.y + row * this.tileHeight, 
                xOf(cell), yOf(cell), this.tileWidth, this.tileHeight);
    }

    public abstract int tileAt(int row, int col);

    public void paint(Graphics g) {
        // The visible range is padded by one tile, so tileAt receives rows and columns outside the
        // map. When y is 0, row -1 is requested.
        int startRow = (-y - tileHeight) / tileHeight;
        // endRow is exclusive, and the +1 covers a partly visible row at the bottom. With
        // viewHeight 208, y 0 and 16 px tiles, rows -1 to 13 are drawn.
        int endRow = (viewHeight - y) / tileHeight + 1;
        for (int row = startRow; row < endRow; row++) {
            int startCol = (-x - tileWidth) / tileWidth;
            int endCol = (viewWidth - x) / tileWidth + 1;
            for (int col = startCol; col < endCol; col++) {
                drawTile(g, row, col);
            }
        }
    }
}
