/**
 * Computes a scroll offset (targetX, targetY) that keeps a followed point at a chosen spot in the
 * view without showing anything outside minX..maxX and minY..maxY. init must run first, since
 * follow reads the view size and bounds it sets. On any axis where the world fits inside the view,
 * the offset is pinned instead of following the point.
 */
public abstract class ScrollCamera extends MovingSprite {
    
    public int viewWidth;
    public int viewHeight;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    
    
    public ScrollCamera() {
        
    }
    
    public final void init(int viewWidth, int viewHeight, int imageWidth, int imageHeight, int minX, int minY, int maxX, int maxY) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.width = imageWidth;
        this.height = imageHeight;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
    
    public final int getWorldWidth() {
        return maxX - minX;
    }
    
    public final int getWorldHeight() {
        return maxY - minY;
    }
    
    public final void follow(int followX, int followY, int mode) {
        
        
        // The world is narrower than the view, so it is centred: a view of 240 and a world of 200
        // give targetX = -minX + 20.
        if (viewWidth >= getWorldWidth()) {
            targetX = -minX + (viewWidth - getWorldWidth()) / 2;
        }
        if (viewHeight >= getWorldHeight()) {
            // This value is not halved, so a short world sits against the bottom of the view: a
            // view of 320 and a world of 200 give -minY + 120.
            targetY = -minY + (viewHeight - getWorldHeight());
        }
        if (viewWidth >= getWorldWidth() && viewHeight >= getWorldHeight()) {
            return;
        }
        
        // Mode 0 puts the point halfway across and two thirds down. Mode 1 puts it halfway across
        // and one third down. Mode 2 puts it two thirds across and halfway down. Mode 3 puts it
        // one third across and halfway down. Any other mode keeps the old targets, though they are
        // still clamped below.
        if (mode == 0) {
            if (viewWidth < getWorldWidth()) {
                targetX = -minX + viewWidth/2 - followX;
            }
            if (viewHeight < getWorldHeight()) {
                targetY = -minY + viewHeight*2/3 - followY;
            }
        } else if (mode == 1) {
            if (viewWidth < getWorldWidth()) {
                targetX = -minX + viewWidth/2 - followX;
            }
            if (viewHeight < getWorldHeight()) {
                targetY = -minY + viewHeight/3 - followY;
            }
        } else if (mode == 2) {
            if (viewWidth < getWorldWidth()) {
                targetX = -minX + viewWidth*2/3 - followX;
            }
            if (viewHeight < getWorldHeight()) {
                targetY = -minY + viewHeight/2 - followY;
            }
        } else if (mode == 3) {
            if (viewWidth < getWorldWidth()) {
                targetX = -minX + viewWidth/3 - followX;
            }
            if (viewHeight < getWorldHeight()) {
                targetY = -minY + viewHeight/2 - followY;
            }
        }

        // shouldn't show off the bounds of the level
        if (targetX > -minX && viewWidth < getWorldWidth()) {
            // targetX stays between -minX + viewWidth - worldWidth and -minX: with minX 0, a world
            // of 1000 and a view of 240, following x = 100 in mode 0 gives 20, which is clamped to
            // 0.
            targetX = -minX;
        }
        
        if (targetX < -minX + viewWidth - getWorldWidth() && viewWidth < getWorldWidth()) {
            targetX = -minX + viewWidth - getWorldWidth();
        }
        
        if (targetY > -minY && viewHeight < getWorldHeight()) {
            targetY = -minY;
        }
        
        if (targetY < -minY + viewHeight - getWorldHeight() && viewHeight < getWorldHeight()) {
            targetY = -minY+ viewHeight - getWorldHeight();
        }
    }
    
}
