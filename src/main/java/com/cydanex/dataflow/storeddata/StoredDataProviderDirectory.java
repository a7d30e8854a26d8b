package com.cydanex.dataflow.storeddata;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/*******************************************************************************
 * Serves the streams stored in one directory, one file per stream (TypeDescriptor):
 *
 *   EVENT_TYPE.seq, EVENT_RACE_TYPE.seq        items of a sequenced stream
 *   EVENT_TYPE.latest, EVENT_RACE_TYPE.latest  latest values
 *
 * EVENT and RACE are the UUIDs in their usual text form, TYPE the type id in decimal.
 * A file is a run of frames: length (int, big-endian), then that many bytes of the
 * item's byte form, DataSequenceTimeBytes.toBytes() or DataLatestBytes.toBytes().
 * Of several latest values with one key the newest counts (the later one on equal
 * time). A missing file is a stream without data; a frame cut short at the end of a
 * file (a write in progress) is left out. A file is read again when its length or
 * modification time has changed. appendSequenceData and appendLatestData write
 * such files.
 ******************************************************************************/
public class StoredDataProviderDirectory extends AbstractStoreDataProvider {
  private static final Logger logger = Logger.getLogger(StoredDataProviderDirectory.class);

  private final File directory;
  private final AtomicInteger requestCount = new AtomicInteger();
  /**
   * Guarded by load's lock; cached maps are handed out after it is released, so they must never
   * change once stored.
   */
  private final Map<File, Loaded> loaded = new HashMap<File, Loaded>();

  /**
   * length and modified are the file's values seen before reading; content is a TreeMap for .seq,
   * a LinkedHashMap for .latest.
   */
  private static class Loaded {
    final long length;
    final long modified;
    final Object content;

    Loaded(long length, long modified, Object content) {
      this.length = length;
      this.modified = modified;
      this.content = content;
    }
  }

  public StoredDataProviderDirectory(File directory) {
    this.directory = directory;
  }

  @Override
  public String getIdentifier() {
    return "Directory " + directory;
  }

  @Override
  public String getRequestStatus(boolean reset) {
    // getAndSet reads and zeroes in one step, so no request between them is lost.
    return "directory " + (reset ? requestCount.getAndSet(0) : requestCount.get());
  }

  //----------------------------------------------------------------------------
  @Override
  public SequenceNumberResult getSequenceInterval(TypeDescriptor descriptor, long fromTime, long toTime) {
    requestCount.incrementAndGet();
    TreeMap<Integer, DataSequenceTimeBytes> items;
    try {
      items = loadSequence(descriptor);
    } catch (IOException e) {
      logger.warn("Cannot read " + descriptor + " in " + directory, e);
      return new SequenceNumberResult(0, -1, StoredDataResult.Code.Error);
    }
    if (items.isEmpty()) {
      // A missing file also lands here, as an empty range that is Done.
      return new SequenceNumberResult(0, -1, StoredDataResult.Code.Done);
    }
    // Start values when nothing matches: keys 10..14 with fromTime after every item give first 15;
    // toTime before every item gives last 9.
    int first = items.lastKey() + 1;
    int last = items.firstKey() - 1;
    for (Map.Entry<Integer, DataSequenceTimeBytes> e : items.entrySet()) {
      long time = e.getValue().getTime();
      // Keys come in ascending order, so the lowest matching key is kept.
      if (time >= fromTime && e.getKey() < first)
        first = e.getKey();
      // Overwritten on each match, so last is the highest key with time <= toTime even if times
      // are out of order.
      if (time <= toTime)
        last = e.getKey();
    }
    return new SequenceNumberResult(first, last, StoredDataResult.Code.Done);
  }

  //----------------------------------------------------------------------------
  @Override
  public SequenceDataResult getSequenceData(TypeDescriptor descriptor, IntIntervals intervals, int limit) {
    requestCount.incrementAndGet();
    TreeMap<Integer, DataSequenceTimeBytes> items;
    try {
      items = loadSequence(descriptor);
    } catch (IOException e) {
      logger.warn("Cannot read " + descriptor + " in " + directory, e);
      return new SequenceDataResult(StoredDataResult.Code.Error);
    }
    List<DataSequenceTimeBytes> data = new ArrayList<DataSequenceTimeBytes>();
    SequenceIntervals covered = SequenceIntervals.empty;
    for (int i = 0; i < intervals.size(); i++) {
      int from = intervals.getFrom(i);
      int to = intervals.getTo(i);
      // Both ends included; numbers without an item are skipped but still count as covered.
      for (DataSequenceTimeBytes d : items.subMap(from, true, to, true).values()) {
        data.add(d);
        // Checked after adding, so a limit of 0 or less still sends one item.
        if (data.size() >= limit) {
          // The answer covers the requested numbers up to the last item sent.
          covered = SequenceIntervals.union(covered, new SequenceIntervals(from, (int) d.getSequence()));
          return new SequenceDataResult(data, covered, StoredDataResult.Code.NotComplete);
        }
      }
      // The whole interval counts even when it held no items.
      covered = SequenceIntervals.union(covered, new SequenceIntervals(from, to));
    }
    return new SequenceDataResult(data, covered, StoredDataResult.Code.Done);
  }

  //----------------------------------------------------------------------------
  @Override
  @SuppressWarnings("unchecked")
  public LatestDataResult getLatestData(TypeDescriptor descriptor) {
    requestCount.incrementAndGet();
    try {
      // A missing file gives an empty map, so the answer is Done with no values.
      Map<UUID, DataLatestBytes> map = (Map<UUID, DataLatestBytes>) load(file(directory, descriptor, ".latest"), false);
      return new LatestDataResult(new ArrayList<DataLatestBytes>(map.values()), StoredDataResult.Code.Done);
    } catch (IOException e) {
      logger.warn("Cannot read " + descriptor + " in " + directory, e);
      return new LatestDataResult(null, StoredDataResult.Code.Error);
    }
  }

  @SuppressWarnings("unchecked")
  private TreeMap<Integer, DataSequenceTimeBytes> loadSequence(TypeDescriptor descriptor) throws IOException {
    return (TreeMap<Integer, DataSequenceTimeBytes>) load(file(directory, descriptor, ".seq"), true);
  }

  /**
   * length and lastModified are taken before the bytes are read; if the file grows in between, the
   * next call sees a new length and reads again.
   */
  private synchronized Object load(File file, boolean sequenced) throws IOException {
    // A missing file reports 0 for both, so its empty content is cached until the file appears.
    long length = file.length();
    long modified = file.lastModified();
    Loaded l = loaded.get(file);
    if (l != null && l.length == length && l.modified == modified) {
      return l.content;
    }
    ByteBuffer buf = ByteBuffer.wrap(file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    Object content;
    if (sequenced) {
      TreeMap<Integer, DataSequenceTimeBytes> items = new TreeMap<Integer, DataSequenceTimeBytes>();
      for (int len = nextFrame(buf); len >= 0; len = nextFrame(buf)) {
        DataSequenceTimeBytes d = new DataSequenceTimeBytes(buf, len);
        // A repeated sequence number keeps the later frame.
        items.put((int) d.getSequence(), d);
      }
      content = items;
    } else {
      Map<UUID, DataLatestBytes> map = new LinkedHashMap<UUID, DataLatestBytes>();
      List<DataLatestBytes> values = new ArrayList<DataLatestBytes>();
      for (int len = nextFrame(buf); len >= 0; len = nextFrame(buf)) {
        values.add(new DataLatestBytes(buf, len));
      }
      // The newest value per key wins; LinkedHashMap keeps keys in first-seen order.
      LatestDataResult.updateMap(map, values);
      content = map;
    }
    loaded.put(file, new Loaded(length, modified, content));
    return content;
  }

  /** Length of the next whole frame, with the buffer at its bytes; -1 at the end. */
  private static int nextFrame(ByteBuffer buf) {
    // Absolute getInt leaves the position alone. Example: 10 bytes left and length 8 need 12, so
    // -1 and the cut frame is skipped. A negative length is returned and stops the caller's len >=
    // 0 loop.
    if (buf.remaining() < 4 || buf.remaining() - 4 < buf.getInt(buf.position())) {
      return -1;
    }
    // Moves past the length; the frame constructor must take exactly len bytes, or the next length
    // is read from the wrong place.
    return buf.getInt();
  }

  private static File file(File directory, TypeDescriptor descriptor, String suffix) {
    // Must match the names in the class comment, e.g. EVENT_7.seq without a race and
    // EVENT_RACE_7.seq with one.
    return new File(directory, descriptor.getEvent() + (descriptor.hasRace() ? "_" + descriptor.getRace() : "") +
        "_" + descriptor.getType() + suffix);
  }

  //----------------------------------------------------------------------------
  /** Appends items to the file of a sequenced stream, creating the directory if needed. */
  public static void appendSequenceData(File directory, TypeDescriptor descriptor, Collection<DataSequenceTimeBytes> data) throws IOException {
    List<byte[]> frames = new ArrayList<byte[]>();
    for (DataSequenceTimeBytes d : data) {
      frames.add(d.toBytes());
    }
    append(file(directory, descriptor, ".seq"), frames);
  }

  /** Appends values to the file of a latest-value stream, creating the directory if needed. */
  public static void appendLatestData(File directory, TypeDescriptor descriptor, Collection<DataLatestBytes> data) throws IOException {
    List<byte[]> frames = new ArrayList<byte[]>();
    for (DataLatestBytes d : data) {
      frames.add(d.toBytes());
    }
    append(file(directory, descriptor, ".latest"), frames);
  }

  private static void append(File file, List<byte[]> frames) throws IOException {
    file.getParentFile().mkdirs();
    // Opened for append, so earlier frames stay; a reader before close may see a cut frame, which
    // nextFrame skips.
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
    try {
      for (byte[] f : frames) {
        // writeInt is big-endian, matching the default ByteBuffer order used by nextFrame.
        out.writeInt(f.length);
        out.write(f);
      }
    } finally {
      // Close flushes the buffer; frames are not complete in the file before it.
      out.close();
    }
  }
}
