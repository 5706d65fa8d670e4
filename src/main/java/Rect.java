/**
 * Axis-aligned rectangle. The four-argument constructor turns a negative width or height positive
 * by moving the corner, so Rect(10, 0, -4, 5) stores x 6 and width 4.
 */
public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;
    
    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = (width > 0) ? x : x + width;
        this.y = (height > 0) ? y : y + height;
        this.width = (width > 0) ? width : -width;
        this.height = (height > 0) ? height : -height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getHeight() {
        return this.height;
    }
}
