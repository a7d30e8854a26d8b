/*
 * Receives sequence records; live is false for records from a stored fetch.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;

public interface ISequenceDataReceiver {
	void sequenceData(DataSequenceTimeBytes data, boolean live);
}
