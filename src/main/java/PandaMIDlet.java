/**
 * Gives its base class a new MainGame as the game loop.
 */
public class PandaMIDlet extends GameMidlet {

    public PandaMIDlet() {
        gameLoop = new MainGame();
    }
}
