/*
 * MIDlet entry point that keeps static references to itself and its Display so show and exit work
 * from anywhere. startApp runs gameLoop, which must already be set, as a thread and makes it
 * current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	private static Display display;
	private static GameMidlet instance;
	public static BaseCanvas gameLoop;
	private boolean firstStart = true;

	public GameMidlet()
	{
		display = Display.getDisplay(this);
		instance = this;
	}

	public void startApp()
	{
		if (this.firstStart)
		{
			this.firstStart = false;
			// firstStart ensures that resuming after a pause does not launch a second loop thread.
			new Thread(gameLoop).start();
		}
		show(gameLoop);
	}

	public static void show(Displayable d)
	{
		display.setCurrent(d);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public static void exit()
	{
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}
}
