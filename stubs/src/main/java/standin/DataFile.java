/*
 * Stand-in for the race data server, which is not available. Written here from the client's code
 * (LiveDataProviderTCP, StoredDataProviderDirectory and the data classes of
 * com.cydanex.dataflow.data): reads the plain text file of an event's data that DataServer serves.
 *
 * One item a line, comma separated; a line starting with # is a comment. Times are
 * yyyy-MM-dd HH:mm:ss in UTC. event and race lines name the event and race of the lines after them.
 *
 *   event,EVENT
 *   race,RACE
 *   pos,TIME,COMPETITOR,LON,LAT,SPEED_KMH,DIRECTION_DEG,OFFSET_M
 *   cppos,TIME,CONTROLPOINT,ORDER,LON,LAT
 *   passing,TIME,COMPETITOR,CONTROLPOINT
 *   route,TIME,ROUTE,CONTROLPOINT,CONTROLPOINT,...
 *   times,TIME,event|race,START,STOP
 */
package standin;

import com.cydanex.dataflow.data.DataCompetitorPosition;
import com.cydanex.dataflow.data.DataControlPointPosition;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataMarkPassings;
import com.cydanex.dataflow.data.DataRoute;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Pair;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataFile
{
	/**
	 * One item of a stream: a sequenced item or a latest value.
	 */
	public static class Item
	{
		public final TypeDescriptor stream;
		public final long time;
		public final DataSequenceTimeBytes sequenced;
		public final DataLatestBytes latest;

		Item(TypeDescriptor stream, long time, DataSequenceTimeBytes sequenced, DataLatestBytes latest)
		{
			this.stream = stream;
			this.time = time;
			this.sequenced = sequenced;
			this.latest = latest;
		}

		/** The byte form the stored directory keeps and the live records carry. */
		public byte[] toBytes()
		{
			return sequenced != null ? sequenced.toBytes() : latest.toBytes();
		}
	}

	private static class Line
	{
		final int number;
		final String[] fields;
		final long time;
		final UUID event;
		final UUID race;

		Line(int number, String[] fields, long time, UUID event, UUID race)
		{
			this.number = number;
			this.fields = fields;
			this.time = time;
			this.event = event;
			this.race = race;
		}
	}

	/**
	 * The items of the file in time order (file order on equal time), sequence numbers counted
	 * from 0 per stream.
	 */
	public static List<Item> read(File file) throws IOException
	{
		List<Line> lines = new ArrayList<Line>();
		UUID event = null;
		UUID race = null;
		int number = 0;
		for (String text : Files.readAllLines(file.toPath()))
		{
			number++;
			text = text.trim();
			if (text.isEmpty() || text.startsWith("#"))
				continue;
			String[] f = text.split("\\s*,\\s*");
			try
			{
				if (f[0].equals("event"))
					event = UUID.fromString(f[1]);
				else if (f[0].equals("race"))
					race = UUID.fromString(f[1]);
				else
					lines.add(new Line(number, f, time(f[1]), event, race));
			}
			catch (RuntimeException | ParseException e)
			{
				throw new IOException(file + ":" + number + ": " + e, e);
			}
		}
		lines.sort(Comparator.comparingLong(l -> l.time));

		List<Item> items = new ArrayList<Item>();
		Map<TypeDescriptor, Integer> sequences = new HashMap<TypeDescriptor, Integer>();
		Map<List<UUID>, List<Pair<UUID, Long>>> passings = new HashMap<List<UUID>, List<Pair<UUID, Long>>>();
		for (Line l : lines)
		{
			try
			{
				items.add(item(l, sequences, passings));
			}
			catch (RuntimeException | ParseException e)
			{
				throw new IOException(file + ":" + l.number + ": " + e, e);
			}
		}
		return items;
	}

	private static Item item(Line l, Map<TypeDescriptor, Integer> sequences, Map<List<UUID>, List<Pair<UUID, Long>>> passings)
			throws ParseException
	{
		String[] f = l.fields;
		if (l.event == null)
			throw new IllegalArgumentException("no event line before");
		switch (f[0])
		{
		case "pos":
		{
			PositionCompressed p = new PositionCompressed(num(f[3]), num(f[4]), num(f[5]), num(f[6]), 0);
			DataCompetitorPosition d = new DataCompetitorPosition(UUID.fromString(f[2]), p, num(f[7]));
			TypeDescriptor stream = new TypeDescriptor(l.event, DataTypes.CompetitorPosition);
			return new Item(stream, l.time, d.getDataSequenceTimeBytes(next(sequences, stream), l.time), null);
		}
		case "cppos":
		{
			PositionCompressed p = new PositionCompressed(num(f[4]), num(f[5]), 0, 0, 0);
			DataControlPointPosition d = new DataControlPointPosition(UUID.fromString(f[2]), Integer.parseInt(f[3]), p);
			TypeDescriptor stream = new TypeDescriptor(l.event, DataTypes.ControlPointPosition);
			return new Item(stream, l.time, d.getDataSequenceTimeBytes(next(sequences, stream), l.time), null);
		}
		case "passing":
		{
			UUID competitor = UUID.fromString(f[2]);
			List<Pair<UUID, Long>> list = passings.computeIfAbsent(List.of(race(l), competitor), k -> new ArrayList<Pair<UUID, Long>>());
			list.add(Pair.make(UUID.fromString(f[3]), l.time));
			DataMarkPassings d = new DataMarkPassings(competitor, new ArrayList<Pair<UUID, Long>>(list), l.time);
			return new Item(new TypeDescriptor(l.event, race(l), DataTypes.MarkPassings), l.time, null, d.getDataLatestBytes());
		}
		case "route":
		{
			List<UUID> points = new ArrayList<UUID>();
			for (int i = 3; i < f.length; i++)
				points.add(UUID.fromString(f[i]));
			DataRoute d = new DataRoute(UUID.fromString(f[2]), points, l.time);
			return new Item(new TypeDescriptor(l.event, race(l), DataTypes.Route), l.time, null, d.getDataLatestBytes());
		}
		case "times":
		{
			UUID race = f[2].equals("event") ? null : f[2].equals("race") ? race(l) : unknown("times of " + f[2]);
			DataStartStopTimes d = new DataStartStopTimes(l.time, time(f[3]), time(f[4]));
			return new Item(new TypeDescriptor(l.event, race, DataTypes.StartStopTimes), l.time, null, d.getDataLatestBytes());
		}
		default:
			return unknown("unknown item " + f[0]);
		}
	}

	private static <T> T unknown(String message)
	{
		throw new IllegalArgumentException(message);
	}

	private static UUID race(Line l)
	{
		if (l.race == null)
			throw new IllegalArgumentException("no race line before");
		return l.race;
	}

	private static int next(Map<TypeDescriptor, Integer> sequences, TypeDescriptor stream)
	{
		int n = sequences.getOrDefault(stream, 0);
		sequences.put(stream, n + 1);
		return n;
	}

	private static double num(String s)
	{
		return Double.parseDouble(s);
	}

	private static long time(String s) throws ParseException
	{
		return TimeUtils.parseDate(s).getTime();
	}
}
