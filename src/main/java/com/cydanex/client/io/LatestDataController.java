/*
 * Delivers a type's latest value to a receiver: live records as they arrive, and a stored lookup
 * when stored starts and again each time the live connection comes up.
 */
package com.cydanex.client.io;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;

import java.nio.ByteBuffer;

public class LatestDataController extends TypeController {

	private final static Logger logger = Logger.getLogger(LatestDataController.class);
	
	protected final ILatestDataReceiver receiver;

	public LatestDataController(TypeDescriptor descriptor, ILatestDataReceiver receiver) {
		super(descriptor);
		this.receiver = receiver;
	}

	@Override public synchronized void connected() {
		requestStoredDataCheck();
	}

	@Override public void liveData(byte[] bytes) {
		receiver.latestData(new DataLatestBytes(ByteBuffer.wrap(bytes), bytes.length), true);
	}

	/**
	 * Runs on the executor, reports 0/1 and then 1/1, and retries a failed fetch after a growing
	 * pause until stored is stopped.
	 */
	@Override protected void checkStoredData() {
		for (int attempt = 1;; attempt++) {
			IStoredDataProvider provider;
			synchronized (this) {
				if (!storedOn)
					return;
				storedProgressProgress(0, 1);
				// The provider is read under the lock because stopStored clears it; the fetch
				// itself runs unlocked so live data and stop calls are not held up.
				provider = storedProvider;
			}
			LatestDataResult ldr = provider.getLatestData(descriptor);
			if (!ldr.error()) {
				for (DataLatestBytes d : ldr.data) {
					receiver.latestData(d, false);
				}
				synchronized (this) {
					// The final progress is skipped if stored stopped during delivery, since
					// stopStored has then cleared the progress sink.
					if (storedOn)
						storedProgressProgress(1, 1);
				}
				return;
			} else {
				logger.warn("Error fetching latest data for "+descriptor+", retrying shortly");
				if (!sleep(attempt))
					return;
			}
		}
	}
}
