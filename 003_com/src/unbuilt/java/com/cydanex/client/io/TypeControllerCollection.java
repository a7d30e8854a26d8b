/*
 * Holds the type controllers and starts or stops live or stored data on each of them, doing
 * nothing when the matching provider is absent or the state is already as asked. Each stored start
 * gives every controller a fresh TypeProgress. The TypeProgress objects add their numerators and
 * denominators into shared totals and merge begin and end calls, so the outer sink sees one begin
 * when the first controller starts fetching and one end when the last one finishes.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class TypeControllerCollection {
	
	/**
	 * Remembers the last num and den it reported so only the change goes into the totals; a
	 * controller moving from 1/10 to 2/10 adds 1 to progressNum and 0 to progressDen.
	 */
	private class TypeProgress implements IStoredDataProgress {
		private long num = 0;
		private long den = 0;
		@Override public void progress(long num, long den) {
			if (storedProgress == null)
				return;
			// Locking on the sink serialises updates arriving from controllers on different
			// executor threads.
			synchronized (storedProgress) {
				progressNum += num-this.num;
				progressDen += den-this.den;
				this.num = num;
				this.den = den;
				storedProgress.progress(progressNum, progressDen);
			}
		}
		@Override public void begin() {
			if (storedProgress == null)
				return;
			synchronized (storedProgress) {
				// Only the first of the overlapping fetches is forwarded as begin.
				if (fetchCount == 0)
					storedProgress.begin();
				fetchCount++;
			}
		}
		@Override public void end() {
			if (storedProgress == null)
				return;
			synchronized (storedProgress) {
				fetchCount--;
				// Only the last overlapping fetch to finish is forwarded as end.
				if (fetchCount == 0)
					storedProgress.end();
			}
		}
	}

	private final Collection<TypeController> controllers = new LinkedList<TypeController>();
	
	private final ILiveDataProvider liveDataProvider;
	private final IStoredDataProvider storedDataProvider;
	private final Executor executor;
	private final IStoredDataProgress storedProgress;

	/**
	 * compareAndSet makes each start or stop act only on a real change, so repeated calls do
	 * nothing.
	 */
	private final AtomicBoolean liveOn = new AtomicBoolean(false);
	private final AtomicBoolean storedOn = new AtomicBoolean(false);

	/**
	 * Shared by every TypeProgress instance and updated under the sink's lock.
	 */
	private int fetchCount = 0;
	private long progressNum = 0;
	private long progressDen = 0;

	public TypeControllerCollection(
			ILiveDataProvider liveProvider,
			IStoredDataProvider storedProvider,
			Executor executor,
			IStoredDataProgress storedDataProgress) {
		this.liveDataProvider = liveProvider;
		this.storedDataProvider = storedProvider;
		this.executor = executor;
		this.storedProgress = storedDataProgress;
	}
	
	public boolean hasLiveData() {
		return liveDataProvider != null;
	}
	
	public boolean hasStoredData() {
		return storedDataProvider != null;
	}
	
	public void add(TypeController tc) {
		controllers.add(tc);
	}

	public void startLive() {
		if (hasLiveData() && liveOn.compareAndSet(false, true)) {
			for (TypeController con : controllers) {
				con.startLive(liveDataProvider);
			}
		}
	}

	public void startStored() {
		if (hasStoredData() && storedOn.compareAndSet(false, true)) {
			// A fetch stopped in mid-run never ends on its old TypeProgress, so the last run's counts
			// are dropped.
			fetchCount = 0;
			progressNum = 0;
			progressDen = 0;
			for (TypeController con : controllers) {
				// Each new TypeProgress starts its remembered num and den at zero, matching the
				// reset totals.
				con.startStored(storedDataProvider, executor, new TypeProgress());
			}
		}
	}

	public void stopLive() {
		if (hasLiveData() && liveOn.compareAndSet(true, false)) {
			for (TypeController con : controllers) {
				con.stopLive();
			}
		}
	}

	public void stopStored() {
		if (hasStoredData() && storedOn.compareAndSet(true, false)) {
			for (TypeController con : controllers) {
				con.stopStored();
			}
		}
	}

}
