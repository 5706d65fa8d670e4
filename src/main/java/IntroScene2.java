/*
 * Plays a scripted dialogue that only moves forward through repeated draw calls. draw paints the
 * dialogue frame, a fixed bottom-left portrait and whichever text scrollers hold lines, then calls
 * advance. advance acts on every second call: once both scrollers are done it hands the next
 * frame's text to the left or right scroller, and otherwise it steps the scrollers. isFinished
 * becomes true once every frame has been consumed and both scrollers are finished.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 对话场景<br>
 * 按帧依次在左右两侧的对话框中显示文字
 */
public final class IntroScene2 { 

	//对话帧数据
	public Frame[] frames;
	public TextScroller leftActor;
	public TextScroller rightActor;
	/**
	 * Index of the next frame to load; it reaches frames.length once every frame has been handed
	 * to a scroller.
	 */
	public int frameIndex;
	/**
	 * Call counter that advance uses to ignore every other call.
	 */
	private int tickCount;
	
	/**
	 * Speaker value of the last right-side frame, which draw uses to pick the upper portrait; -1
	 * and any value outside 1 to 6 draw no portrait.
	 */
	public int portraitIndex = -1;

	public IntroScene2(Frame[] introFrames) {
		this.frameIndex = 0;
		this.portraitIndex = -1;
		this.frames = introFrames;
		// This first call only raises tickCount to 1 and returns, so frame 0 is loaded on the
		// first draw rather than here.
		advance();
	}

	public final boolean isFinished() {
		// An empty frames array counts as finished at once, because both scrollers are still null.
		return (frameIndex == frames.length) 
				&& (rightActor == null || rightActor.finished)
				&& (leftActor == null || leftActor.finished);
	}


	public final void speedUp() {
		if (leftActor != null) leftActor.speedUp();
		if (rightActor != null) rightActor.speedUp();
	}

	private void advance() {
		tickCount++;
		// Odd counts return, so counts 1, 2, 3, 4 act only at 2 and 4; the modulo then resets the
		// counter to 0.
		if (tickCount %2 != 0) return;
		tickCount %= 2;
		// Returning here also keeps frames[frameIndex] below in range: when both scrollers are
		// done, being finished means frameIndex equals the array length.
		if (isFinished()) return;
		if ((rightActor == null || rightActor.finished) 
				&& (leftActor == null || leftActor.finished)) {
			// Speaker 0 goes to the bottom-left box; any other value goes to the top-right box and
			// also selects its portrait.
			if (frames[frameIndex].speaker == 0) {
				// left actor
				if (leftActor == null) {
					leftActor = new TextScroller(117, 45);
					leftActor.setPosition(56, 168);
				}
				leftActor.setText(frames[frameIndex].text);
			} else {
				if (rightActor == null) {
					rightActor = new TextScroller(117, 45);
					rightActor.setPosition(8, 6);
				}
				rightActor.setText(frames[frameIndex].text);

				portraitIndex = frames[frameIndex].speaker;
			}
			frameIndex++;
		}
		else {
			// Only scrollers that already hold text are stepped.
			if ((leftActor != null) && (leftActor.lines != null)) leftActor.advance();
			if ((rightActor != null) && (rightActor.lines != null)) rightActor.advance();
		}
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 177, 209);
		//画框
		MainGame.dialogAnim.setSequence(0);
		MainGame.dialogAnim.setOrigin(0,0);
		MainGame.dialogAnim.paint(g);
		//画左下角头像
		g.drawImage(MainGame.images.get("panda0.png"), 4, 165, 0);
		
	    if (leftActor != null && leftActor.lines != null) {
	        leftActor.paint(g);
	    }
	    if (rightActor != null && rightActor.lines != null) {
	    	switch (portraitIndex) {
	        case 1:
	            g.drawImage(MainGame.images.get("zhutou.png"), 132, 2, 0);
	            break;
	        case 2:
	            g.drawImage(MainGame.images.get("shifu.png"), 132, 2, 0);
	            break;
	        case 3:
	        	g.drawImage(MainGame.images.get("huangfeihu.png"), 132, 2, 0);
	            break;
	        case 4:
	        	g.drawImage(MainGame.images.get("tianwang.png"), 132, 2, 0);
	            break;
	        case 5:
	        	g.drawImage(MainGame.images.get("xiaoyao.png"), 132, 2, 0);
	            break;
	        case 6:
	        	g.drawImage(MainGame.images.get("erlangshen.png"), 132, 2, 0);
	            break;
	    	}
	          
	        rightActor.paint(g);
	    }
	    // Advancing after painting means each state change shows up on the next draw.
	    advance();
	}

}
