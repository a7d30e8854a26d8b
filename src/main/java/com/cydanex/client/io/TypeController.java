/*
 * Base for per-type controllers: subscribes itself to a live provider for one type descriptor and
 * runs stored-data checks on an executor. Check requests are counted; only the first one submits
 * this object to the executor, and run() calls checkStoredData until the count drains, with begin
 * and end sent to the progress sink around the run. Stopping stored clears the provider, executor
 * and sink, and a running check sees the stop through storedOn and quits.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;

import java.util.concurrent.Executor;

public abstract class TypeController implements IConnectionListener, ILiveDataListener, Runnable {

	protected final TypeDescriptor descriptor;

	private ILiveDataProvider liveDataProvider = null;
	
	protected IStoredDataProvider storedProvider = null;
	protected Executor executor = null;
	private IStoredDataProgress storedProgress = null;

	/**
	 * Guarded by this object's lock; subclasses read it in their locked sections to notice a stop.
	 */
	protected boolean storedOn = false;
	/**
	 * Pending check requests; non-zero means a run is queued on the executor or active.
	 */
	private int storedDataRequests = 0;

	public TypeController(TypeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override public void connected() {}
	@Override public void disconnected() {}

	/**
	 * Throws if live is already started or the provider is null; once started, this object gets
	 * both data and connection events.
	 */
	public synchronized void startLive(ILiveDataProvider liveDataProvider) {
		if (this.liveDataProvider != null)
			throw new RuntimeException("Live already running");
		if (liveDataProvider == null)
			throw new NullPointerException();
		this.liveDataProvider = liveDataProvider;
		liveDataProvider.subscribe(descriptor, this);
		liveDataProvider.addConnectionListener(this);
	}
	
	public synchronized void stopLive() {
		if (liveDataProvider == null)
			throw new RuntimeException("Live not running");
		liveDataProvider.unsubscribe(descriptor);
		liveDataProvider.removeConnectionListener(this);
		liveDataProvider = null;
	}

	/**
	 * Waits attempt seconds, capped at 30, checking storedOn each second; returns false if stored
	 * stops or the thread is interrupted, so attempt 3 waits 3 seconds.
	 */
	protected boolean sleep(int attempt) {
		int runs = Math.min(attempt, 30);
		while (runs-- != 0) {
			synchronized (this) {
				if (!storedOn)
					return false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				return false;
			}
		}
		return true;
	}
	
	public synchronized void startStored(IStoredDataProvider storedProvider, Executor executor, IStoredDataProgress storedProgress) {
		if (storedOn)
			return;
		this.storedProvider = storedProvider;
		this.executor = executor;
		this.storedProgress = storedProgress;
		storedOn = true;
		// A run stopped in mid-check that has not yet seen the stop goes on for this start, and
		// ends on the new storedProgress.
		if (storedDataRequests > 0)
			storedProgress.begin();
		requestStoredDataCheck();
	}

	/**
	 * A running check is not interrupted; it sees storedOn false at its next locked step.
	 */
	public synchronized void stopStored() {
		if (!storedOn)
			return;
		storedProvider = null;
		executor = null;
		storedProgress = null;
		storedOn = false;
	}
	
	/**
	 * Not synchronized itself: every caller in these classes holds this object's lock. A request
	 * made while a run is active only adds to the count that run() works through.
	 */
	protected void requestStoredDataCheck() {
		if (!storedOn)
			return;
		storedDataRequests++;
		if (storedDataRequests == 1) {
			this.storedProgress.begin();
			executor.execute(this);
		}
	}
	
	protected void storedProgressProgress(long num, long den) {
		storedProgress.progress(num, den);
	}
	
	/** Over-ride this method and it will be called */
	protected void checkStoredData() {}

	/**
	 * Each pass runs one check and then uses up one request, so each request made during a check
	 * causes one more pass.
	 */
	@Override public void run() {
		while (true) {
			synchronized (this) {
				if (!storedOn) {
					// Clearing the pending requests on stop lets the next startStored submit a
					// fresh run.
					storedDataRequests = 0;
					return;
				}
				if (storedDataRequests == 0) {
					// end() is sent only when every request has been handled while stored is still
					// on.
					this.storedProgress.end();
					return;
				}
			}
			checkStoredData();
			synchronized (this) {
				storedDataRequests--;
			}
		}
	}
}
