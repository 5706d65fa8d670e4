import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage map. /mapN.dat holds rows and columns as two shorts, then rows*columns tile ids as
 * bytes row by row (-1 for none), then rows*columns flag bytes: 1 ground, 2 stops a move right, 4
 * stops a move up, 8 stops a move left. x and y are the camera offset that draw adds.
 */
public final class TileMap extends MapTiles {

    public static TileMap current;
    public Image background;
    private byte[][] flags;

    public TileMap(int stage) {
        try {
            load(new DataInputStream(MainGame.images.openResource("map" + stage + ".dat")));
        } catch (IOException e) {
            throw new IllegalStateException("map" + stage + ".dat: " + e);
        }
        tileWidth = 16;
        tileHeight = 16;
        int mapWidth = tileMap[0].length * tileWidth;
        int mapHeight = tileMap.length * tileHeight;
        init(176, 208, mapWidth, mapHeight, 0, 0, mapWidth, mapHeight);
        // The player moves at most 16 px across and 18 px down in a frame, so the camera keeps up.
        stepX = 16;
        stepY = 18;
        current = this;
    }

    private void load(DataInputStream in) throws IOException {
        int rows = in.readShort();
        int cols = in.readShort();
        tileMap = new byte[rows][cols];
        flags = new byte[rows][cols];
        for (int row = 0; row < rows; row++) {
            in.readFully(tileMap[row]);
        }
        for (int row = 0; row < rows; row++) {
            in.readFully(flags[row]);
        }
        in.close();
    }

    private boolean inside(int row, int col) {
        return row >= 0 && row < tileMap.length && col >= 0 && col < tileMap[row].length;
    }

    public final int tileAt(int row, int col) {
        return inside(row, col) ? tileMap[row][col] : -1;
    }

    public final int tileFlags(int row, int col) {
        return inside(row, col) ? flags[row][col] : 0;
    }

    public final void setTile(int value, int row, int col) {
        if (inside(row, col)) {
            tileMap[row][col] = (byte) value;
        }
    }

    public final void release() {
        MainGame.images.release("bg0.png");
        MainGame.images.release("map.png");
        background = null;
        mapImage = null;
    }

    public final void draw(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        paint(g);
    }

    public final void update() {
        isArrived();
    }
}
