package com.cydanex.dataflow.livedata.provider;

import com.cydanex.dataflow.protocol.TypeDescriptor;

/**
 * Source of live data streams. The methods may be called from any thread; listeners are called on
 * the provider's thread.
 */
public interface ILiveDataProvider {

	String getIdentifier();

	void getTimeOfServer(ITimeOfServer listener);

	void addConnectionListener(IConnectionListener listener);

	void removeConnectionListener(IConnectionListener listener);

	/**
	 * A descriptor holds one listener. In the TCP provider a second subscribe for it is logged and
	 * ignored.
	 */
	void subscribe(TypeDescriptor descriptor, ILiveDataListener listener);

	void unsubscribe(TypeDescriptor descriptor);
}
