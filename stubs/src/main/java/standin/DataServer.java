/*
 * Stand-in for the race data server, which is not available. Written here from the client's code
 * (LiveDataProviderTCP, RecordReaderKeepAlive, WriterKeepAlive, StoredDataProviderDirectory).
 *
 * Usage: DataServer DATAFILE STOREDDIR PORT
 *
 * Reads the items of DATAFILE (see DataFile). At start the stored directory is written anew with
 * the items whose time has come; each later item is appended to it when its time comes and sent
 * to every client subscribed to its stream. Listens on 127.0.0.1:PORT and answers sign-in,
 * subscriptions, server time and keep-alive with the records of com.cydanex.protocol and
 * com.cydanex.dataflow.livedata.tcp.
 */
package standin;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.EventRaceWithData;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.dataflow.livedata.tcp.provider.RecordFactoryProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.StoredDataProviderDirectory;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.UTCTime;
import com.cydanex.protocol.session.KeepAlive;
import com.cydanex.utils.Threads;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataServer
{
	private static final Logger logger = Logger.getLogger(DataServer.class);

	private final File stored;
	private final List<DataFile.Item> future = new ArrayList<DataFile.Item>();
	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new Threads.ThreadFactory("DataServer timer "));
	private int next = 0;

	public static void main(String[] args) throws IOException
	{
		if (args.length != 3)
		{
			System.err.println("Usage: DataServer DATAFILE STOREDDIR PORT");
			System.exit(1);
		}
		new DataServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2])).start();
	}

	/**
	 * Reads the data file, writes the stored directory anew with the items whose time has come and
	 * binds 127.0.0.1:port (0 for any free port).
	 */
	public DataServer(File dataFile, File stored, int port) throws IOException
	{
		this.stored = stored;
		long now = System.currentTimeMillis();
		Map<TypeDescriptor, List<DataFile.Item>> past = new LinkedHashMap<TypeDescriptor, List<DataFile.Item>>();
		for (DataFile.Item item : DataFile.read(dataFile))
		{
			if (item.time <= now)
				past.computeIfAbsent(item.stream, s -> new ArrayList<DataFile.Item>()).add(item);
			else
				future.add(item);
		}
		stored.mkdirs();
		File[] old = stored.listFiles((dir, name) -> name.endsWith(".seq") || name.endsWith(".latest"));
		for (File f : old)
			f.delete();
		for (List<DataFile.Item> items : past.values())
			store(items);
		logger.info("Stored " + past.size() + " streams in " + stored + ", " + future.size() + " items to come");
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/**
	 * Accepts clients, each on its own thread, and sends the items to come when their time comes.
	 */
	public void start()
	{
		new Thread(this::accept, "DataServer accept").start();
		timer.execute(this::publish);
		logger.info("Listening on " + server.getLocalSocketAddress());
	}

	public void close() throws IOException
	{
		server.close();
		for (Client c : clients)
			c.close();
		timer.shutdownNow();
	}

	private void accept()
	{
		Threads.ThreadFactory threads = new Threads.ThreadFactory("DataServer client ");
		try
		{
			for (;;)
				threads.newThread(new Client(server.accept())).start();
		}
		catch (IOException e)
		{
			if (!server.isClosed())
				logger.error("Accept failed", e);
		}
	}

	private void store(List<DataFile.Item> items)
	{
		TypeDescriptor stream = items.get(0).stream;
		try
		{
			if (items.get(0).sequenced != null)
			{
				List<DataSequenceTimeBytes> data = new ArrayList<DataSequenceTimeBytes>();
				for (DataFile.Item i : items)
					data.add(i.sequenced);
				StoredDataProviderDirectory.appendSequenceData(stored, stream, data);
			}
			else
			{
				List<DataLatestBytes> data = new ArrayList<DataLatestBytes>();
				for (DataFile.Item i : items)
					data.add(i.latest);
				StoredDataProviderDirectory.appendLatestData(stored, stream, data);
			}
		}
		catch (IOException e)
		{
			logger.error("Cannot store " + stream + " in " + stored, e);
		}
	}

	/** Stores and sends the items whose time has come, then waits for the next one. */
	private void publish()
	{
		long now = System.currentTimeMillis();
		while (next < future.size() && future.get(next).time <= now)
		{
			DataFile.Item item = future.get(next++);
			store(Collections.singletonList(item));
			IRecord record = item.stream.hasRace()
					? new EventRaceWithData(item.stream.getEventRace(), item.stream.getType(), item.toBytes())
					: new EventWithData(item.stream.getEvent(), item.stream.getType(), item.toBytes());
			for (Client c : clients)
			{
				if (c.subscribed.contains(item.stream))
					c.send(record);
			}
		}
		if (next < future.size())
			timer.schedule(this::publish, future.get(next).time - now, TimeUnit.MILLISECONDS);
	}

	private class Client implements Runnable
	{
		private final Socket socket;
		private final Set<TypeDescriptor> subscribed = ConcurrentHashMap.newKeySet();
		private long keepAlive;
		private long lastSent;

		Client(Socket socket)
		{
			this.socket = socket;
		}

		@Override
		public void run()
		{
			try
			{
				// The client sends keep-alive records at the interval given in our sign-in reply.
				socket.setSoTimeout((int) GallaToDefaults.DefaultTimeout.inMillis());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				IRecord first = read(in);
				if (!(first instanceof SignIn))
				{
					logger.warn("Expected sign-in from " + socket.getRemoteSocketAddress());
					return;
				}
				SignIn signIn = (SignIn) first;
				logger.info("Client " + signIn.get_identifier() + " at " + socket.getRemoteSocketAddress());
				keepAlive = signIn.get_keep_alive().inMillis();
				send(new SignIn("Stand-in data server", null, signIn.custom(), signIn.get_keep_alive()));
				send(new ConnectionStatus(true));
				clients.add(this);
				timer.schedule(this::keepAlive, keepAlive, TimeUnit.MILLISECONDS);
				for (;;)
				{
					IRecord r = read(in);
					if (r instanceof LiveDataRequest)
					{
						LiveDataRequest request = (LiveDataRequest) r;
						if (request.subscribe())
							subscribed.add(request.getDescriptor());
						else
							subscribed.remove(request.getDescriptor());
						logger.debug(request);
						send(new LiveDataRequestResponse(request, LiveDataRequestResponse.Result.OK, null));
					}
					else if (r instanceof UTCTime)
						send(new UTCTime(System.currentTimeMillis()));
					else if (r != null)
						logger.warn("Ignoring record " + r.getHeader());
				}
			}
			catch (IOException e)
			{
				logger.info("Client " + socket.getRemoteSocketAddress() + " gone: " + e);
			}
			finally
			{
				close();
			}
		}

		/** The next record but keep-alive records; null for an unknown id. */
		private IRecord read(DataInputStream in) throws IOException
		{
			for (;;)
			{
				IRecord r = readRecord(in);
				if (r instanceof KeepAlive)
					continue;
				if (r == null)
					logger.warn("Ignoring a record of unknown id");
				return r;
			}
		}

		/** Sends a record; a failed write closes the connection. */
		synchronized void send(IRecord record)
		{
			try
			{
				OutputStream out = socket.getOutputStream();
				out.write(RecordWriter.allocate_and_encode(record).array());
				out.flush();
				lastSent = System.currentTimeMillis();
			}
			catch (IOException e)
			{
				logger.info("Cannot send to " + socket.getRemoteSocketAddress() + ": " + e);
				close();
			}
		}

		/** Sends a keep-alive record when nothing was sent for the client's interval. */
		private synchronized void keepAlive()
		{
			if (socket.isClosed())
				return;
			long idle = System.currentTimeMillis() - lastSent;
			if (idle >= keepAlive)
			{
				send(new KeepAlive());
				idle = 0;
			}
			timer.schedule(this::keepAlive, keepAlive - idle, TimeUnit.MILLISECONDS);
		}

		void close()
		{
			clients.remove(this);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// Closing anyway
			}
		}
	}

	/**
	 * Reads one record (int id, int body length, body) from a blocking stream; null for an unknown
	 * id.
	 */
	public static IRecord readRecord(DataInputStream in) throws IOException
	{
		int id = in.readInt();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return new RecordFactoryProvider().create(id, ByteBuffer.wrap(body));
	}
}
