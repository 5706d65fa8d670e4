/*
 * A scrolling block of wrapped text drawn in one colour. setText wraps the string to the panel
 * width; paint draws a window of visibleLines lines starting at scrollOffset, 18 pixels apart, and
 * scrollUp/scrollDown shift that window one line at a time. setText must run before paint,
 * scrollDown or getHeight, which all read lines.length.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends RenderedSprite {

    private String[] lines = null;
    private int visibleLines = 0;
    private int scrollOffset = 0;
    private Font font;
    private int lineHeight;
    public int textColor;
    
    public TextPanel(int width, int height) {
        super(width, height);
        this.font = Font.getDefaultFont();
        this.lineHeight = 18;
        this.textColor = 0xFFFFFF;
        // Whole lines only: height 100 gives 5.
        this.visibleLines = height / lineHeight;
    }
    
    public final void setText(String text) {
        lines = Utils.wrapText(text, font, width);
    }
    
    public final void setText(String text, String splitPattern) {
        lines = Utils.wrapText(text, font, width, splitPattern);
    }
    
    public final void paint(Graphics g) {
        int oldColorRef = g.getColor();
        g.setColor(textColor);
        // The colour is restored afterwards so later drawing is unaffected.
        for(int i=scrollOffset;i<scrollOffset+visibleLines && i<lines.length;i++) {
            g.drawString(lines[i], x, y + (i - scrollOffset) * lineHeight, 0);
        }
        g.setColor(oldColorRef);
    }
    
    public final void scrollDown() {
        if(scrollOffset + Math.min(visibleLines, lines.length) < lines.length) scrollOffset++;
    }
    
    public final void scrollUp() {
        if(scrollOffset > 0) scrollOffset--;
    }
    
    public final int getHeight() {
        // Height of the lines actually shown, capped at the window.
        return Math.min(lines.length, visibleLines) * lineHeight;
    }
}
