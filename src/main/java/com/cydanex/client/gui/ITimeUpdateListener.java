package com.cydanex.client.gui;

/**
 * Receives the clock of MTTimer: timemode is one of the MTTimer.TIMER_ modes, timevalms the time
 * shown in that mode.
 */
public interface ITimeUpdateListener {
	/**
	 * timevalms is in milliseconds; LatestRoundingsPanel turns it into a Date.
	 */
	public void timeChanged(int timemode, long timevalms);
}
