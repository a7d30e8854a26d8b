/*
 * Runs live and stored data for a set of type controllers on an IO service, holding a timer from
 * Asio.keepRunning while either is started and passing connection, fetch and stop events to a
 * Listener. Start and stop calls go through a TypeControllerCollection, which applies them to each
 * controller, while the inner StoredDataProgress receives the collection's merged begin, progress
 * and end calls. Once live has been stopped, stored is on and no fetch is pending, stored is
 * stopped on the IO thread. stopped() fires when one side stops while the other is not running.
 */
package com.cydanex.client.io;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.utils.Asio;

import java.util.concurrent.Executor;

public class DataControllerAsio {

	/**
	 * Tracks whether live and stored are on and how many fetches are open, and forwards events to
	 * the outer listener; all three fields are guarded by this object's lock.
	 */
	private class StoredDataProgress implements IStoredDataProgress, IConnectionListener {
		private boolean liveOn = false;
		private boolean storedOn = false;

		/**
		 * Count of begin() calls not yet matched by end(); the collection calls begin only when
		 * its own count leaves zero, so this normally stays at zero or one.
		 */
		private int fetchCount = 0;

		/**
		 * Registered with the live provider only when listener is non-null, so these two callbacks
		 * need no null check.
		 */
		@Override public void connected() {
			listener.liveDataConnected();
		}

		@Override public void disconnected() {
			listener.liveDataDisconnected();
		}
		
		protected synchronized void liveOn() {
			liveOn = true;
		}
		
		protected synchronized void liveOff() {
			liveOn = false;
			check();
		}
		
		protected synchronized void storedOn() {
			storedOn = true;
			check();
		}

		protected synchronized void storedOff() {
			storedOn = false;
			// Cleared so that fetches cut short by the stop cannot hold a later automatic stop
			// back.
			fetchCount = 0;
		}

		public synchronized void begin() {
			if (listener != null)
				listener.storedDataBegin();
			fetchCount++;
		}

		public synchronized void end() {
			// A fetch begun before storedOff() finds the count reset and leaves it at zero.
			if (fetchCount > 0)
				fetchCount--;
			if (listener != null)
				listener.storedDataEnd();
			check();
		}

		/**
		 * Sends the summed totals as a fraction; for example 3 and 12 give 0.25.
		 */
		public synchronized void progress(long num, long den) {
			if (listener != null)
				listener.storedDataProgress(1f*num/den);
		}

		/**
		 * Called while holding this object's lock, and from end() also a controller's lock, while
		 * stopStored() takes the outer lock and then those; so the stop is left to the IO thread,
		 * which takes the outer lock first and checks again.
		 */
		private void check() {
			// If live is off but stored on, turn stored off
			if (idle()) {
				service.add_custom_callback(new IHandleCustomCallback() {
					@Override public void handle_custom_callback() {
						synchronized (DataControllerAsio.this) {
							// Checked again under the controller lock because live may have
							// restarted, or a new fetch begun, after the callback was queued.
							if (idle())
								stopStored();
						}
					}
				});
			}
		}

		/**
		 * True only with live off, stored on and nothing being fetched, for example after stopLive
		 * once the stored data has finished loading.
		 */
		private synchronized boolean idle() {
			return !liveOn && storedOn && fetchCount == 0;
		}
	}

	public interface TimeListener {
		void gotUtcTime(long nanoseconds, long maxErrorNanoseconds);
	}

	public interface Listener {
		void liveDataConnected();
		void liveDataDisconnected();
		void stopped();
		void storedDataBegin();
		void storedDataEnd();
		void storedDataProgress(float fraction);
	}
	
	private final TypeControllerCollection controllers;
	private final IOService service;
	private final StoredDataProgress storedProgress;
	private final ILiveDataProvider liveDataProvider;
	private final Listener listener;

	/**
	 * Handle from Asio.keepRunning, held while live is started and cancelled in stopLive; null
	 * means live is stopped.
	 */
	private Timer liveTimer;
	private Timer storedTimer;

	public DataControllerAsio(IOService service, Executor executor, ILiveDataProvider liveDataProvider, IStoredDataProvider storedDataProvider, Listener listener) {
		this.service = service;
		this.storedProgress = new StoredDataProgress();
		this.liveDataProvider = liveDataProvider;
		this.listener = listener;
		// The progress object is built first because the collection takes it as the sink for every
		// controller's fetch events.
		controllers = new TypeControllerCollection(liveDataProvider, storedDataProvider, executor, storedProgress);
	}

	public boolean hasLiveData() {
		return controllers.hasLiveData();
	}

	public boolean hasStoredData() {
		return controllers.hasStoredData();
	}
	
	public void add(TypeController controller) {
		this.controllers.add(controller);
	}

	/**
	 * Returns false without a live provider; the connection listener is added here and removed in
	 * stopLive, so the listener hears connection events only while live runs.
	 */
	public synchronized boolean startLive() {
		if (this.hasLiveData()) {
			liveTimer = Asio.keepRunning(service);
			controllers.startLive();
			if (liveDataProvider != null && listener != null) {
				liveDataProvider.addConnectionListener(storedProgress);
			}
			// No check() is needed here because turning live on can never make the controller
			// idle.
			storedProgress.liveOn();
			return true;
		}
		return false;
	}
	
	public synchronized void getUtcTime(TimeListener timeListener) {
		// The server is asked only while live is started; otherwise timeListener is never called.
		if (liveTimer != null) {
			liveDataProvider.getTimeOfServer(new ITimeOfServer() {
				@Override public void gotTimeOfServer(long utcTimeNs, long maxErrNs) {
					timeListener.gotUtcTime(utcTimeNs, maxErrNs);
				}
			});
		}
	}
	
	public synchronized boolean stopLive() {
		if (liveTimer != null) {
			controllers.stopLive();
			if (liveDataProvider != null && listener != null) {
				liveDataProvider.removeConnectionListener(storedProgress);
			}
			Asio.cancelTimer(service, liveTimer);
			// Marking live off after the timer is cancelled queues the automatic stop of stored
			// when stored is on and nothing is being fetched.
			storedProgress.liveOff();
			liveTimer = null;
			// stopped() fires only when stored is not running either.
			if (storedTimer == null && listener != null) {
				listener.stopped();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns false when there is no stored provider; storedOn() has the IO thread stop stored if
	 * live is already off and no fetch is pending.
	 */
	public synchronized boolean startStored() {
		if (this.hasStoredData()) {
			storedTimer = Asio.keepRunning(service);
			controllers.startStored();
			storedProgress.storedOn();
			return true;
		}
		return false;
	}

	/**
	 * Also called from the IO thread by the idle check; returns false and does nothing when stored
	 * was not started.
	 */
	public synchronized boolean stopStored() {
		if (storedTimer != null) {
			controllers.stopStored();
			Asio.cancelTimer(service, storedTimer);
			storedProgress.storedOff();
			storedTimer = null;
			// stopped() fires only when live is not running either.
			if (liveTimer == null && listener != null) {
				listener.stopped();
			}
			return true;
		}
		return false;
	}
}
