/**
 * Sprite that steps toward a target point. moveX and moveY move by stepX and stepY toward the
 * target, clamp so they never overshoot, and return true once on it; for example x 0, target 10,
 * stepX 4 goes 4, 8, 10. isArrived uses non-short-circuit & so both axes move on each call.
 * translate shifts only the target, so the motion happens over later calls, while setPosition puts
 * both position and target at the point so the sprite rests.
 */
public abstract class MovingSprite extends RenderedSprite {

    public int stepX;
    public int stepY;
    public int targetX;
    public int targetY;
    public int facing;

    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public boolean isArrived() {
        return moveX() & moveY();
    }

    public final boolean moveY() {
        if (y < targetY) {
            y += stepY;
            if (y > targetY) {
                y = targetY;
            }
        } else if (y > targetY) {
            y -= stepY;
            if (y < targetY) {
                y = targetY;
            }
        }
        if (y == targetY) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean moveX() {
        if (x < targetX) {
            x += stepX;
            if (x > targetX) {
                x = targetX;
            }
        } else if (x > targetX) {
            x -= stepX;
            if (x < targetX) {
                x = targetX;
            }
        }
        if (x == targetX) {
            return true;
        } else {
            return false;
        }
    }

    public final void translate(int offsetX, int offsetY) {
        targetX += offsetX;
        targetY += offsetY;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        targetX = x;
        this.y = y;
        targetY = y;
    }
}
