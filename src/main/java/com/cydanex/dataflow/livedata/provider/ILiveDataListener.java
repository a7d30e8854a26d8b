package com.cydanex.dataflow.livedata.provider;

/**
 * The bytes passed are the item only, without the record's stream key.
 */
public interface ILiveDataListener {
	/**
	 * One item of a subscribed stream, called on the provider's IOService thread.
	 */
	void liveData(byte[] bytes);
}
