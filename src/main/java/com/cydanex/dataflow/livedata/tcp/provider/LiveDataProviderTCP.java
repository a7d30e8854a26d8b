/*
 * Runs a live-data client over TCP. A connect attempt signs in with the user, password and
 * keep-alive interval, and waits for the server's own SignIn. It then replays every stored
 * subscription and any pending time request, and routes incoming data records to the listener
 * registered for their type descriptor. Public mutators queue their work with add_custom_callback,
 * so the shared fields are changed from callbacks that the IOService runs. After a disconnect, a
 * reconnect is scheduled while subscriptions or a time request remain. Once every sent request has
 * been answered and no subscriptions remain, the connection is closed.
 */
package com.cydanex.dataflow.livedata.tcp.provider;

import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.livedata.provider.Subscriptions;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.EventRaceWithData;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.HandleAlias;
import com.cydanex.dataflow.livedata.tcp.HandleWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.protocol.UTCTime;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LiveDataProviderTCP implements ILiveDataProvider {

	/**
	 * Handshake order: Connecting when a TCP connect starts, SendingSignIn while the SignIn record
	 * is written, WaitingSignIn once that write completes, and Connected after the server's SignIn
	 * is read.
	 */
	public enum State {
		NotConnected, Connecting, SendingSignIn, WaitingSignIn, Connected
	}

	public static final int idLiveDataRequest     = 0x21100000;
	public static final int idLiveDataRequestResponse =  0x21200000; 
	public static final int idConnectionStatus =         0x21300000; 

	private static final Logger log = Logger.getLogger(LiveDataProviderTCP.class);

	/**
	 * Used only by Connector to retry a failed TCP connect; delays after a disconnect come from
	 * the seconds passed to disconnect.
	 */
	private static final Duration reconnectDelay     = GallaToDefaults.DefaultReconnect;
	private static final Duration keepAliveInterval = GallaToDefaults.DefaultKeepAlive;
	private static final Duration timeout           = GallaToDefaults.DefaultTimeout;

	private final Subscriptions subscriptions = new Subscriptions();
	/**
	 * Filled from HandleAlias records so that later HandleWithData records, which carry only a
	 * handle number, can be routed to a descriptor.
	 */
	private final Map<Integer,TypeDescriptor> handleTypes = new HashMap<Integer,TypeDescriptor>();
	private final List<IConnectionListener> connectionListeners = new LinkedList<IConnectionListener>();

	private final IRecordFactory recordFactory = new RecordFactoryProvider();

	private final IOService ioService;
	private final SocketAddress address;
	private final boolean reconnect;

	private final String user;
	private final String password;
	/**
	 * The reader exists from TCP connect onward, the writer only after the server's SignIn;
	 * disconnect treats a null reader as already disconnected.
	 */
	private RecordReaderKeepAlive reader = null;
	private WriterKeepAlive writer = null;
	private State state = State.NotConnected;
	/**
	 * At most one time request is outstanding; while it is non-null it also keeps the connection
	 * up or reconnecting.
	 */
	private ITimeOfServer timeOfServerListener = null;
	
	private long requestStartTime;
	
	// Number of records sent -1 for each response we receive
	private int pendingRequests; 
	
	/**
	 * Connectivity of the data source as reported to listeners, separate from state; it changes
	 * through ConnectionStatus records and through delivered data.
	 */
	private boolean connected = false;
	
	public LiveDataProviderTCP(IOService ioService, SocketAddress address, boolean reconnect, String user, String password) {
		this.ioService = ioService;
		this.address = address;
		this.reconnect = reconnect;
		this.user = user;
		this.password = password;
	}

	/**
	 * Each attempt uses a fresh socket; a failed attempt re-arms this same Connector as its timer
	 * handler, so retries repeat until a connect succeeds or the timer reports an error.
	 */
	private final class Connector implements IHandleConnect, IHandleTimeout {

		private final TCPSocket socket;

		private Connector(IOService ioService) {
			socket = new TCPSocket(ioService);
		}

		final void connect() {
			socket.connect(address, this);
		}

		@Override
		public final void handle_connect(IOError error) {
			if (error.isOK()) {
				// The SignIn goes straight onto the socket because no WriterKeepAlive exists yet;
				// writeHandler advances the state when the write finishes.
				reader = new RecordReaderKeepAlive(socket, recordFactory,
						readHandler, keepAliveErrorHandler, timeout.inMillis(), 1000);
				SignIn sign_in = new SignIn(user, password, 0, keepAliveInterval);
				state = State.SendingSignIn;
				socket.write(RecordWriter.allocate_and_encode(sign_in), writeHandler);
			} else {
				// Notify listeners and retry
				for (IConnectionListener listener : connectionListeners)
					listener.connectError(error.toString());
				Asio.waitFromNowOnce(socket.getIOService(), reconnectDelay, this);
			}
		}

		@Override
		public final void handle_timeout(IOError error) {
			// A timer that completes with an error, such as a cancellation, ends the retry loop.
			if (error.isOK())
				connect();
		}

	}

	private void setConnected(boolean connected) {
		if (this.connected != connected) {
			this.connected = connected;
			if (connected) { 
				for (IConnectionListener listener : connectionListeners) listener.connected();
			} else {
				for (IConnectionListener listener : connectionListeners) listener.disconnected();
			}
		}
	}
	
	/**
	 * The delay is clamped to at least one second, so a Shutdown with severity 0 still waits 1 s.
	 * The reader null check makes a second call a no-op, for example when a keep-alive error and a
	 * write error both arrive.
	 */
	private void disconnect(int reconnectDelaySec, final Object reason) {
		if (reader == null) return;			
		state = State.NotConnected;
		log.info("Disconnected | " + reason);
		setConnected(false);
		reader.cancel(); 
		if (writer != null) writer.cancel();
		reader = null;
		writer = null;
		// A reconnect is scheduled only when something still needs the connection; otherwise the
		// subscriptions and an unanswered time request are dropped, so a later subscribe or time
		// request starts afresh.
		if (reconnect && (!subscriptions.isEmpty() || timeOfServerListener != null)) {
			state =  State.Connecting;
			Asio.waitFromNowOnce(ioService, new Duration(Math.max(1,  reconnectDelaySec), Duration.Unit.SECONDS), timeoutHandler);
		} else {
			subscriptions.clear();
			timeOfServerListener = null;
		}
	}

	private final IHandleReadRecordKeepAlive readHandler = new IHandleReadRecordKeepAlive() {

		@Override
		public final void handle_read_record_keep_alive(IRecord record) {
			// Only a signed-in session dispatches records; the branches below choose by record
			// class.
			if (state == State.Connected) {
				if (record == null) {
					log.warn("Ignoring null record");
					return;
				}

				if (record instanceof HandleAlias) {
					HandleAlias m = (HandleAlias) record;
					int handle = m.getHandle();
					TypeDescriptor descriptor = m.getTypeDescriptor();
					// A repeated alias for the same handle replaces the earlier descriptor.
					handleTypes.put(handle, descriptor);
					log.debug("Handle " + handle + " = " + descriptor);
				} else if (record instanceof LiveDataRequestResponse) {
					LiveDataRequestResponse m = (LiveDataRequestResponse) record;
					LiveDataRequest request = m.getRequest();
					String txt = "Request response: " + request.getDescriptor() + " " +
							(request.subscribe() ? "on" : "off") + " " +
							(m.isOK() ? "Ok" : m.isDenied() ? "Denied" : "Error");
					if (m.getMessage() != null) txt += " (" + m.getMessage() + ")";
					log.debug(txt);
					// Any outcome (Ok, Denied or Error) counts as an answer; the local
					// subscription is kept either way.
					requestDone();
				} else if (record instanceof HandleWithData) {
					HandleWithData m = (HandleWithData) record;
					int handle = m.getHandle();
					TypeDescriptor descriptor;
					if ((descriptor = handleTypes.get(handle)) != null) {
						deliverData(descriptor, m.getBytes());
					} else {
						// Here the descriptor is always null, because the lookup failed.
						log.warn("Received data (" + descriptor + ") for unknown handle " + handle);
					}
				} else if (record instanceof EventWithData) {
					EventWithData m = (EventWithData) record;
					TypeDescriptor descriptor = new TypeDescriptor(m.getEvent(), m.getType());
					// Event and event-race records carry their descriptor fields inline, so no
					// alias lookup is needed.
					deliverData(descriptor, m.getBytes());
				} else if (record instanceof EventRaceWithData) {
					EventRaceWithData m = (EventRaceWithData) record;
					TypeDescriptor descriptor = new TypeDescriptor(m.getEventRace(), m.getType());
					deliverData(descriptor, m.getBytes());
				} else if (record instanceof Shutdown) {
						Shutdown m = (Shutdown) record;
						// The server's severity value becomes the reconnect delay in seconds.
						disconnect(m.getSeverity(), "Connection shut down | " + m);
				} else if (record instanceof UTCTime) {
					UTCTime m = (UTCTime) record;
					if (timeOfServerListener != null) {
						// Half the round trip is added to the server time. For example, a request
						// sent at t0 and a reply at t0+101 ms with server time S report S+50 with
						// an uncertainty of 51.
						long diff = (System.currentTimeMillis() - requestStartTime);
						timeOfServerListener.gotTimeOfServer(m.getTime() + diff/2, diff - diff/2);
						// Clearing the listener allows a new request; requestDone may then close a
						// connection that was opened only for this time request.
						timeOfServerListener = null;
						requestDone();
					} else
						log.warn("Got unexpected UTCTime record");
				} else if (record instanceof ConnectionStatus) {
					ConnectionStatus m = (ConnectionStatus) record;
					setConnected(m.getConnectedToDataSource());
				} else {
					// Ignore other record types
					log.warn("Ignoring record " + record.getHeader());
				}

			} else if (state == State.WaitingSignIn) {
				if (record != null && record instanceof SignIn) {
					SignIn signIn = (SignIn) record;
					// The writer's keep-alive interval is the one the server returned in its
					// SignIn, not the one this client sent.
					writer = new WriterKeepAlive(reader.getSocket(), keepAliveErrorHandler, signIn.get_keep_alive().inMillis());
					log.info("Connected to " +  signIn.get_identifier() + " (client " + signIn.custom() + ")"  );
					state = State.Connected;
					// A new session starts counting from zero, because answers to requests from a
					// dropped connection never arrive.
					pendingRequests = 0;
					for (TypeDescriptor descriptor : subscriptions.getSubscriptions())
						sendLiveDataRequest(descriptor, true);
					if (timeOfServerListener != null) {
						sendRecord(new UTCTime(0));
						requestStartTime = System.currentTimeMillis();
					}
				} else if (record != null && record instanceof Shutdown) {
					Shutdown m = (Shutdown) record;
					disconnect(m.getSeverity(), "Connection refused | " + m);
				} else
					disconnect(20, "Expecting sign-in record");
			} else
				disconnect(20, "Reading in wrong state");
		}

	};

	private final IHandleKeepAliveError keepAliveErrorHandler = new IHandleKeepAliveError() {
		@Override
		public final void handle_keep_alive_error(IOError error, KeepAliveError kind) {
			// A read timeout waits 5 s before reconnecting; any other keep-alive failure waits 1
			// s.
			if (kind == KeepAliveError.ReadTimeout) {
				disconnect(5, "Timeout");
			} else {
				disconnect(1, error);
			}
		}
	};

	private final IHandleWrite writeHandler = new IHandleWrite() {
		@Override
		public final void handle_write(IOError error) {
			if (error.isOK()) {
				// The server's SignIn is now awaited by readHandler.
				state = State.WaitingSignIn;
			} else {
				disconnect(1, error);
			}
		}
	};

	/**
	 * Handle timeout waiting for reconnect.
	 */
	private final IHandleTimeout timeoutHandler = new IHandleTimeout() {
		@Override
		public final void handle_timeout(IOError error) {
			if (error.isCancelled())
				return;
			// Needs are checked again because unsubscribes or a delivered time answer during the
			// delay may leave nothing to connect for.
			if (subscriptions.isEmpty() && timeOfServerListener == null)
				state = State.NotConnected;
			else {
				state = State.Connecting;
				log.info("Connecting to " + address);
				new Connector(ioService).connect();
			}
		}
	};

	private final IHandleWriteKeepAlive keepAliveWriteHandler = new IHandleWriteKeepAlive() {
		@Override
		public final void handle_write_keep_alive(IOError error) {
			if (!error.isOK()) {
				disconnect(1, error);
			}
		}
	};

	private void deliverData(TypeDescriptor descriptor, byte[] b) {
		ILiveDataListener listener;
		if ((listener = subscriptions.getListener(descriptor)) != null) {
			// If data is received from data server then it is connected
			setConnected(true);
			listener.liveData(b);
		} else {
			log.debug("Not subscribing to: " + descriptor);
		}
	}

	/**
	 * Every sent record, UTCTime included, expects one answer. The method relies on a non-null
	 * writer, so callers use it only in the Connected state.
	 */
	private void sendRecord(IRecord record) {
		pendingRequests ++;
		writer.write(RecordWriter.allocate_and_encode(record), keepAliveWriteHandler);
	}
	
	private void requestDone() {
		pendingRequests --;
		// For example, a time request with no subscriptions: the UTCTime answer brings the count
		// to 0 and closes the connection, with no reconnect, since the listener was cleared.
		if (pendingRequests == 0 && subscriptions.isEmpty()) disconnect(0, "No subscriptions - closing connection");
	}
	
	private void sendLiveDataRequest(TypeDescriptor descriptor, boolean subscribe) {
		LiveDataRequest m = new LiveDataRequest(descriptor, subscribe);
		log.debug("Sending: " + m);
		sendRecord(m);
	}

	/*
	 * Public interface follows
	 */

	@Override
	public String getIdentifier() {
		return "tcp " + address;
	}

	@Override
	public void getTimeOfServer(final ITimeOfServer listener) {
		// Null is rejected on the caller's thread; the rest runs as an IOService callback.
		if (listener == null) throw new NullPointerException();
		ioService.add_custom_callback(new IHandleCustomCallback() {		
			@Override
			public final void handle_custom_callback() {
				// While a request is outstanding, a new listener is dropped and is never called.
				if (timeOfServerListener != null) return;
				timeOfServerListener =listener;
				if (state == State.Connected) {
					sendRecord(new UTCTime(0));
					requestStartTime = System.currentTimeMillis();
				} else if (state == State.NotConnected) {
					state = State.Connecting;
					log.info("Connecting to " + address);
					new Connector(ioService).connect();
				}
			}
		});
	}

	@Override
	public void addConnectionListener(final IConnectionListener listener) {
		ioService.add_custom_callback(new IHandleCustomCallback() {		
			@Override
			public final void handle_custom_callback() {
				connectionListeners.add(listener);
			}
		});
	}

	@Override
	public void removeConnectionListener(final IConnectionListener listener) {
		ioService.add_custom_callback(new IHandleCustomCallback() {		
			@Override
			public final void handle_custom_callback() {
				connectionListeners.remove(listener);
			}
		});
	}


	@Override
	public void subscribe(final TypeDescriptor descriptor, final ILiveDataListener listener) {
		ioService.add_custom_callback(new IHandleCustomCallback() {		
			@Override
			public final void handle_custom_callback() {
				try {
					// A descriptor that already has a listener throws AlreadySet, so no request is
					// sent for the duplicate.
					subscriptions.setListener(descriptor, listener);
					if (state == State.Connected) {
						sendLiveDataRequest(descriptor, true);
					} else if (state == State.NotConnected) {
						state = State.Connecting;
						log.info("Connecting to " + address);
						new Connector(ioService).connect();
					}
				} catch (Subscriptions.AlreadySet e) {
					log.warn(null, e);
				}
			}
		});
	}

	@Override
	public void unsubscribe(final TypeDescriptor descriptor) {
		ioService.add_custom_callback(new IHandleCustomCallback() {		
			@Override
			public final void handle_custom_callback() {
				try {
					subscriptions.clearListener(descriptor);
					// Outside Connected, only the local entry is removed; a later sign-in replays
					// just the remaining subscriptions.
					if (state == State.Connected) {
						sendLiveDataRequest(descriptor, false);
					}
				} catch (Subscriptions.NotSet e) {
					log.warn(null, e);
				}
			}
		});
	}

	/**
	 * Get the current connection state
	 * @return The state
	 */
	public State getState() {
		return state;
	}

}
