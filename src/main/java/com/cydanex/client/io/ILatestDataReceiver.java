/*
 * Receives latest-value records; live is false for records from a stored fetch.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataLatestBytes;

public interface ILatestDataReceiver {
	void latestData(DataLatestBytes data, boolean live);
}
