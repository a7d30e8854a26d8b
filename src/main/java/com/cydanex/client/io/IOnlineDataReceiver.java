package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataOnlineBytes;

/**
 * Receives live online records for one type.
 */
public interface IOnlineDataReceiver {
	/**
	 * Each call carries one online record; there is no live/stored flag.
	 */
	void onlineData(DataOnlineBytes data);
}
