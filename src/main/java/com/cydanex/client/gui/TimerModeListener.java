package com.cydanex.client.gui;

/**
 * Told when MTTimer switches between live, replay clock time and replay race time.
 */
public interface TimerModeListener {
	/**
	 * Receives only the new mode; the previous one is not passed.
	 */
	public void timerModeChange(int timerMode);
}
