public final class KeyState
{
    private int pressedKeys = 0;
    private int[] keyHistory;
    private int historyCount = 0;
    private int historyIndex = 0;

    /**
     * In milliseconds. Presses further apart than this start a new history.
     */
    private long repeatWindow = 200;
    private long lastPressTime;

	public KeyState()
	{
		this(4);
	}

	public KeyState(int history)
	{
		// History never holds fewer than 4 entries.
		if (history < 4) history = 4;
		keyHistory = new int[history];
	}

	public final void poll()
	{
		historyCount = 0;
	}

	public final void clear()
	{
		pressedKeys = 0;
	}

	/**
	 * Releases a key code.
	 * 
	 * @param keyCode
	 */
	public final void releaseKey(int keyCode)
	{
		int keyNumber;
		// only keys with a known mapping
		if ((keyNumber = mapKeyCode(keyCode)) > -100)
			// binary AND with bitmask to clear key code bit
			pressedKeys &= ~(1 << keyNumber);
	}

	/**
	 * Press a key code and record it in the key history.
	 */
	public final void pressKey(int keyCode)
	{
		int keyNumber;
		// only keys with a known mapping
		if ((keyNumber = mapKeyCode(keyCode)) > -100)
		{
			// binary OR with bitmask to set key code bit
			pressedKeys |= 1 << keyNumber;
			// too long since the last press: start a new history
			if (System.currentTimeMillis() > lastPressTime + repeatWindow)
				poll();
		}
		// Writes the next slot before advancing, so historyIndex always names the newest entry,
		// which lastKey() returns. Unmapped presses are stored as -100.
		keyHistory[(historyIndex + 1) % keyHistory.length] = keyNumber;
		historyIndex++;
		historyIndex %= keyHistory.length;
		historyCount++;
		if (historyCount > keyHistory.length)
			historyCount = keyHistory.length;
		lastPressTime = System.currentTimeMillis();
	}

	/**
	 * Gets the mapped number of the last key that was pressed.
	 * @return
	 */
	public final int lastPressed()
	{
		if (historyCount > 0)
			return keyHistory[historyIndex];
		else return -100;
	}

	/**
	 * Test if a key is depressed. To use, in your tick method, call this method
	 * with a mapped key number.
	 * 
	 * @param keyCode
	 * @return
	 */
	public final boolean isDown(int keyCode)
	{
		// Takes a mapped bit number from mapKeyCode, not a raw key code.
		if ((pressedKeys & (1 << keyCode)) != 0) return true;
		return false;
	}

	/**
	 * A code and its negative share a bit, and 48-57 map to bits 0-9 in order. -100 marks unknown
	 * keys, hence the > -100 tests.
	 */
	private static int mapKeyCode(int keyCode)
	{
		// map key codes to bit numbers, -100 for unknown keys
		switch (keyCode)
		{
		case -7:
		case 7:
			return 16;
		case -6:
		case 6:
			return 15;
		case -5:
		case 5:
			return 14;
		case -4:
		case 4:
			return 13;
		case -3:
		case 3:
			return 12;
		case -2:
		case 2:
			return 11;
		case -1:
		case 1:
			return 10;
		case 9:
			return 19;
		case 10:
			return 20;
		case 11:
			return 21;
		case 12:
			return 22;
		case 35:
			return 17;
		case 42:
			return 18;
		case 48:
			return 0;
		case 49:
			return 1;
		case 50:
			return 2;
		case 51:
			return 3;
		case 52:
			return 4;
		case 53:
			return 5;
		case 54:
			return 6;
		case 55:
			return 7;
		case 56:
			return 8;
		case 57:
			return 9;
		}
		return -100;
	}
}
