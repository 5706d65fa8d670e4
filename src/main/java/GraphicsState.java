/*
 * Drawing helpers for a MIDP Graphics: clipped image blits, centred text, and one static slot that
 * captures clip, colour, translation and font. saveState fills the slot and restoreState writes it
 * back, so calls must be paired, and a nested save overwrites the outer one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsState {
    /**
     * Shared by every caller, so only one saved state exists at a time.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int savedColor;
    private static int savedTranslateX;
    private static int savedTranslateY;
    private static Font savedFont; 
    
    public GraphicsState() {
    }
    
    /**
     * Clips to the destination box and offsets the whole image so source point (sx, sy) lands at
     * (x, y); the clip is left changed afterwards.
     */
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int sx, int sy, int sw, int sh) {
        g.setClip(x, y, sw, sh);
        g.drawImage(img, x - sx, y - sy, 0);
    }
    
    /**
     * Example: text 40 wide, font 12 high, centre (88,100) draws from (68,94).
     */
    public static void drawStringCentered(Graphics g, String s, int centerX, int centerY) {
        g.drawString(s, centerX - g.getFont().stringWidth(s)/2, centerY - g.getFont().getHeight()/2, 0);
    }
    
    public static void saveState(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        savedColor = g.getColor();
        savedTranslateX = g.getTranslateX();
        savedTranslateY = g.getTranslateY();
        savedFont = g.getFont();
    }
    
    public static void restoreState(Graphics g) {
        g.setColor(savedColor);
        g.setFont(savedFont);
        // translate is relative, so adding saved minus current sets it exactly: current 10, saved
        // 4 gives translate(-6).
        g.translate(- g.getTranslateX() + savedTranslateX, -g.getTranslateY() + savedTranslateY);
        // The clip was saved under the saved translation, so it is set back once that is restored.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
