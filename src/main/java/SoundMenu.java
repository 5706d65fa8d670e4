/*
 * Provides a full-screen sound settings menu and the shared static music player. There are eleven
 * item slots, but only slot 5 is filled, so selectNext from -1 lands on it and activate toggles
 * the static soundEnabled flag. Turning the flag off stops the music, and turning it on restarts
 * menu.mid. playMusic keeps at most one player, reusing it when the same tune is asked for with
 * different looping and replacing it otherwise. loadSettings reads the flag from storage and sets
 * it to off on any failure.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundMenu extends RenderedSprite {

	private String[] items;
	/**
	 * -1 means nothing is selected; the constructor's selectNext moves it to the first non-null
	 * slot.
	 */
	private int selectedIndex = -1;
	private int highlightColor = 0xff; // 选中项的背景色
	private int selectedTextColor = 0x00ff00; // 选中项的文字颜色
	private int backgroundColor = 0; // 背景颜色
	private int textColor = 0xffffff; // 默认文字颜色
	/**
	 * Row i starts at y + i*18, so slot 5 is painted from y+90 with its text centred at y+99.
	 */
	private int itemHeight = 18; // 每项的高度


	public static boolean soundEnabled = true;
	public static RecordStorage settings = new RecordStorage("setting");
	
	private static Player player = null;
	private static String currentMusic = null;
	private static boolean looping = false;
	
	public SoundMenu() {
		super(176, 208); // 设置宽度和高度
		items = new String[11]; 

		
		setItem(5, soundEnabled ? "音效：  开" : "音效：  关");

		selectNext();
	}
	
	//播放音乐
	public static void playMusic(String music, boolean loop) {
		if (!soundEnabled) {
			stopMusic();
			return;
		}
				
		// The same tune is already looping and a loop is requested, so it is left playing.
		if (music != null && music.equals(currentMusic) && looping && loop) {
			return;
		} else if (music != null && music.equals(currentMusic) && looping && !loop) {
			// The same tune is looping but a single play is requested, so only the loop count
			// changes and the player keeps running.
			player.setLoopCount(1);
			looping = loop;
		} else if (music != null && music.equals(currentMusic) && !looping && loop) {
			// The same tune is not looping, so it switches to endless looping (-1) and is started
			// again.
			player.setLoopCount(-1);
			looping = loop;
			try {
				player.start();
			} catch (Exception e) {
			}
		} else if (music != currentMusic) {
			// Any other tune replaces the player; the comparison is by reference, and after
			// stopMusic currentMusic is null, so any non-null name takes this path.
			stopMusic();
			looping = loop;
			try {
				// Exceptions are swallowed; if creation fails, both player and currentMusic stay
				// null after the stopMusic above.
				player = Manager.createPlayer(MainGame.images.openResource(music), "audio/midi");
				// Only a created player makes this the current tune, which the branches above use.
				currentMusic = music;
				player.prefetch();
				player.setLoopCount(looping? -1 : 1);
				player.start();
			}
			catch (Exception e) {
			}
		}
	}

	//停止音乐
	private static void stopMusic() {
		// There is nothing to release when no tune has been created.
		if (player == null) return;
		try {
			player.stop();
			player.deallocate();
		}
		catch (Exception e) {
		}
		// The player is closed and cleared whatever stop and deallocate did, and so is currentMusic.
		player.close();
		player = null;
		currentMusic = null;
	}
	
	//设置音乐开关
	private void toggleSound() {
		soundEnabled = !soundEnabled;
		setItem(5, soundEnabled ? "音效：  开" : "音效：  关");
		if (!soundEnabled) {
			stopMusic();
		} else {
			// Turning sound back on restarts the menu tune as a loop, whatever was playing before.
			playMusic("menu.mid", true);
		}
	}	
	public final void activate() {
		switch (selectedIndex) {
		case 5:
			toggleSound();
			break;
		default:
			break;
		}
	}

	// 设置单个菜单项的文本内容
	private void setItem(int index, String text) {
		items[index] = text;
	}

	// 绘制菜单
	public final void paint(Graphics g) {
		GraphicsState.saveState(g);
		// The clip is one pixel wider and taller than the filled area.
		g.setClip(x, y, width + 1, height + 1); // 设置绘图剪切区域为菜单的位置和尺寸
		g.setColor(backgroundColor); // 设置背景颜色
		g.fillRect(x, y, width, height); // 绘制菜单的背景

		for (int i = 0; i < items.length; i++) { // 遍历菜单项
			// Empty slots are skipped but keep their row, so later items do not shift up.
			if (items[i] == null) continue;
			if (i == selectedIndex) { // 如果是当前选中项
				g.setColor(highlightColor); // 设置选中项的高亮颜色
				g.fillRect(x, y + i * itemHeight, width, itemHeight); // 绘制选中项的高亮背景
				g.setColor(selectedTextColor); // 设置选中项的文字颜色
			} else {
				g.setColor(textColor); // 设置非选中项的文字颜色
			}
			// 绘制菜单项的文本内容
			GraphicsState.drawStringCentered(g, items[i], x + width / 2, y + i * itemHeight + itemHeight / 2);
		}
		GraphicsState.restoreState(g);
	}


	// 选择下一个可选项
	public final void selectNext() {
		// If no later slot is filled, selectedIndex stays the same, so the selection never wraps
		// around.
		for (int i = selectedIndex + 1; i < items.length; i++) {
			if (items[i] != null) {
				selectedIndex = i;
				break; // 找到下一个可选项后停止搜索
			}
		}
	}

	// 选择上一个可选项
	public final void selectPrevious() {
		for (int i = selectedIndex - 1; i >= 0; i--) {
			if (items[i] != null) {
				selectedIndex = i;
				break; // 找到上一个可选项后停止搜索
			}
		}
	}
	
	public static void loadSettings() {
		try {
			settings.load();
			// Storage is loaded before the flag is read and closed afterwards; any exception on
			// the way leaves sound off.
			soundEnabled = settings.readFlag();
			settings.close();
		} catch (Exception e) {
			soundEnabled = false;
		}	
	}

}
