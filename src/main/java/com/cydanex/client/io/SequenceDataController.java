/*
 * Delivers a type's sequence-numbered records from fromTime to toTime, joining the live feed with
 * stored data that fills in what live has not covered. A stored check first finds the first
 * sequence number at or after fromTime and the last at or before toTime. It then fetches in
 * batches the numbers in that range that neither live nor earlier fetches have delivered. Live
 * records mark the numbers they cover and move the upper bound; the first record after a
 * disconnect, or the first ever, also requests a new stored check.
 */
package com.cydanex.client.io;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceIntervals;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;

import java.nio.ByteBuffer;

public class SequenceDataController extends TypeController {

	private final static Logger logger = Logger.getLogger(SequenceDataController.class);

	private final static int batchSize = 512;

	private final ISequenceDataReceiver receiver;
	private final long fromTime;
	private final long toTime;

	/**
	 * Last live sequence number, or MAX_VALUE before any live data and after a disconnect; the
	 * sentinel makes the next live record start a new interval.
	 */
	private int latestLive = Integer.MAX_VALUE;
	private int fromNumber;
	private int toNumber;
	
	private boolean hasFromNumber = false;
	private boolean hasToNumber = false;

	/**
	 * Numbers already delivered by live and by stored fetches; both are taken out of the wanted
	 * range so no number is fetched twice.
	 */
	private SequenceIntervals liveReceived;
	private SequenceIntervals storedReceived;

	public SequenceDataController(TypeDescriptor descriptor, ISequenceDataReceiver receiver, long fromTime) {
		this(descriptor, receiver, fromTime, Long.MAX_VALUE);
	}

	public SequenceDataController(TypeDescriptor descriptor, ISequenceDataReceiver receiver, long fromTime, long toTime) {
		super(descriptor);
		this.toTime = toTime;
		this.liveReceived = SequenceIntervals.empty;
		this.storedReceived = SequenceIntervals.empty;
		this.receiver = receiver;
		// A negative fromTime is clamped to 0.
		this.fromTime = Math.max(fromTime, 0L);
	}

	@Override public synchronized void disconnected() {
		latestLive = Integer.MAX_VALUE;
	}
	
	@Override public void liveData(byte[] bytes) {
		DataSequenceTimeBytes data = new DataSequenceTimeBytes(ByteBuffer.wrap(bytes), bytes.length);
		receiver.sequenceData(data, true);
		synchronized (this) {
			int seq = (int) data.getSequence();
			// Each live record becomes the upper bound, so stored fetches never reach past what
			// live has delivered.
			toNumber = seq;
			hasToNumber = true;
			if (latestLive == Integer.MAX_VALUE) {
				// Only this one number is known to be received; the stored check it requests fills
				// anything missed.
				liveReceived = SequenceIntervals.union(liveReceived, new SequenceIntervals(seq, seq));
				requestStoredDataCheck(); // This is a trigger to find from and to sequence numbers
			} else {
				// While connected, every number after the previous live record up to this one
				// counts as received; latestLive 7 and seq 10 mark 8 to 10.
				liveReceived = SequenceIntervals.union(liveReceived, new SequenceIntervals(latestLive+1, seq));
			}
			latestLive = seq;
		}
	}
	
	/**
	 * Looks the start number up once: hasFromNumber is never cleared, so later checks return at
	 * once.
	 */
	private boolean getFromNumber() {
		for (int attempt = 1;; attempt++) {
			IStoredDataProvider provider;
			synchronized (this) {
				if (!storedOn)
					return false;
				if (hasFromNumber)
					return true;
				storedProgressProgress(0, 10);
				provider = storedProvider;
			}
			SequenceNumberResult snr = provider.getFirstOnOrAfter(descriptor, fromTime);
			if (!snr.error()) {
				synchronized (this) {
					fromNumber = snr.sequence;
					hasFromNumber = true;
				}
				return true;
			} else {
				logger.warn("Error fetching from sequence for "+descriptor+", retrying shortly");
				if (!sleep(attempt))
					return false;
			}
		}
	}
	
	/**
	 * No lookup is made when live data has already set hasToNumber.
	 */
	private boolean getToNumber() {
		for (int attempt = 1;; attempt++) {
			IStoredDataProvider provider;
			synchronized (this) {
				if (!storedOn)
					return false;
				if (hasToNumber)
					return true;
				storedProgressProgress(1, 10);
				provider = storedProvider;
			}
			SequenceNumberResult snr = provider.getLastOnOrBefore(descriptor, toTime);
			if (!snr.error()) {
				synchronized (this) {
					if (!hasToNumber) // In case an update has arrived via live
						toNumber = snr.sequence;
					hasToNumber = true;
				}
				return true;
			} else {
				logger.warn("Error fetching to sequence for "+descriptor+", retrying shortly");
				if (!sleep(attempt))
					return false;
			}
		}
	}
	
	/**
	 * Number of batches needed for n numbers, rounded up; n = 1025 with batches of 512 gives 3.
	 */
	private static int prog(int n) {
		return (n+batchSize-1)/batchSize;
	}
	
	/**
	 * The range fromNumber to toNumber minus what live delivered; both numbers must have been
	 * found first.
	 */
	private SequenceIntervals calcStoredWanted() {
		return SequenceIntervals.subtract(new SequenceIntervals(fromNumber, toNumber), liveReceived);
	}
	
	private boolean getData() {
		// attempt counts only consecutive failures and is reset after each good batch, so the
		// pause starts again at one second.
		for (int attempt = 0;;) {
			SequenceIntervals storedWanted;
			SequenceIntervals toGet;
			int total, has;
			IStoredDataProvider provider;
			synchronized (this) {
				if (!storedOn)
					return false;
				storedWanted = calcStoredWanted();
				toGet = SequenceIntervals.subtract(storedWanted, storedReceived);
				total = prog(storedWanted.totalWidth());
				has = total - prog(toGet.totalWidth());
				// Progress counts the two lookup steps plus batches; with 2000 wanted and 1000
				// still missing, total is 4 and has is 4 - 2 = 2, reported as 4/6.
				storedProgressProgress(has+2, total+2);
				if (toGet.isEmpty())
					return true;
				provider = storedProvider;
			}
			SequenceDataResult sdr = provider.getSequenceData(descriptor, toGet, batchSize);
			if (!sdr.error()) {
				attempt = 0;
				for (DataSequenceTimeBytes d : sdr.data) {
					receiver.sequenceData(d, false);
				}
				synchronized (this) {
					// The intervals the provider returned are recorded, and the loop works out
					// what is still missing until done() reports the end.
					storedReceived = SequenceIntervals.union(storedReceived, sdr.intervals);
					if (storedOn && sdr.done()) {
						// Reporting has+2 of has+2 brings the fraction to 1.
						storedProgressProgress(has+2, has+2);
						return true;
					}
				}
			} else {
				logger.warn("Error fetching data sequence for "+descriptor+", retrying shortly");
				if (!sleep(++attempt))
					return false;
			}
		}
	}

	/**
	 * Each step returns false once stored is stopped, ending the check early.
	 */
	@Override public void checkStoredData() {
		if (this.getFromNumber()) {
			if (getToNumber()) {
				getData();
			}
		}
	}
}
