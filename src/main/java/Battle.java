/*
 * Plays a scripted dialogue through two scrolling text panels: speaker 0 talks in the left panel,
 * every other speaker in the right one with a portrait. draw paints the scene and then calls
 * advance, which works only on every second call and hands out the next frame only once each panel
 * in use has finished.
 */
import javax.microedition.lcdui.Graphics;

public final class Battle {

    public Frame[] frames;
    public TextScroller leftPanel;
    public TextScroller rightPanel;
    public int frameIndex = 0;
    /**
     * Stays -1 until a right-panel frame sets it, and draw shows a portrait only for values 1 to
     * 6.
     */
    public int portraitIndex = -1;
    private int tick;

    public Battle(Frame[] frames) {
        this.frames = frames;
        advance();
    }

    /**
     * A panel never created counts as finished, so with no frames this is true at once.
     */
    public final boolean isFinished() {
        if (frameIndex == frames.length 
                && (rightPanel == null || rightPanel.finished) 
                && (leftPanel == null || leftPanel.finished)) {
            return true;
        } else {
            return false;
        }
    }

    public final void speedUp() {
        if (leftPanel != null) {
        	leftPanel.speedUp();
        }
        if (rightPanel != null) {
            rightPanel.speedUp();
        }
    }

    private void advance() {
    	// tick runs 1, 2, 1, 2: odd counts return, and on 2 it is reset to 0, so the constructor's
    	// call does nothing and the first frame is set during the first draw and painted on the
    	// second.
    	tick++;
    	 final int MAX_TICK=2;
        if (tick%MAX_TICK!=0) {
            return;
        }
        tick %=MAX_TICK;
        // Checked first so frames is never indexed past its end.
        if (isFinished()) {
            return;
        }
        // While any panel is still scrolling, both panels that hold text advance and no new frame
        // is taken.
        if ((rightPanel != null && !rightPanel.finished) || (leftPanel != null && !leftPanel.finished)) {
            if (leftPanel != null && leftPanel.lines != null) {
            	leftPanel.advance();
            }
            if (rightPanel != null && rightPanel.lines != null) {
                rightPanel.advance();
            }
             return;
        } 
            if (frames[frameIndex].speaker == 0) {
                if (leftPanel == null) {
                	leftPanel= new TextScroller( 117, 45); leftPanel.setPosition(56,180);
                }
                leftPanel.setText(frames[frameIndex].text);
                
            } else {
                if (rightPanel == null) {
                   rightPanel= new TextScroller( 117, 45);rightPanel.setPosition( 8,6);
                }
                rightPanel.setText(frames[frameIndex].text);
                portraitIndex = frames[frameIndex].speaker;
            }
            frameIndex++;
        
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 176+1, 208+13);
        MainGame.dialogAnim.setSequence(0);
        MainGame.dialogAnim.setOrigin(0, 0);
        MainGame.dialogAnim.paint(g);
        g.drawImage(MainGame.images.get("panda0.png"),4, 177, 0);
        if (leftPanel != null && leftPanel.lines != null) {
            leftPanel.paint(g);
        }
        if (rightPanel != null && rightPanel.lines != null) {
            switch (portraitIndex) {
            case 1: 
                g.drawImage(MainGame.images.get("zhutou.png"), 132, 2,0);
                break; 
            case 2:
                g.drawImage(MainGame.images.get("shifu.png"), 132, 2,0);
                break;
            case 3:
                g.drawImage(MainGame.images.get("huangfeihu.png"),132, 2,0 );
                break;
            case 4:
                g.drawImage(MainGame.images.get("tianwang.png"), 132, 2, 0);
                break;
            case 5:
                g.drawImage(MainGame.images.get("xiaoyao.png"), 132, 2,0);
                break;
            case 6:
                g.drawImage(MainGame.images.get("erlangshen.png"), 132, 2, 0);
                break; 
            default:
                break;
            }
            rightPanel.paint(g);
        }
       advance();
    }
}
