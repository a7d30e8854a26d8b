package com.cydanex.dataflow.livedata.provider;

/**
 * Connection events of a live data provider, called on the provider's IOService thread.
 */
public interface IConnectionListener {

	/**
	 * The TCP provider calls this and disconnected only when its connected flag changes.
	 */
	void connected();

	void disconnected();

	/**
	 * A connect attempt failed; the provider tries again.
	 */
	default void connectError(String error) {
	}
}
