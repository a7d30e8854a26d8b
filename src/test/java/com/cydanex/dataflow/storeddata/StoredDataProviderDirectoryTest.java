/*
 * Writes a sequenced stream of five items and a latest stream to a temporary directory, then reads
 * them back through the provider made from the directory URI. It checks time lookups and paging of
 * sequence data by a limit, subtracting the delivered intervals from what is wanted. It also
 * checks that latest data keeps one entry per identifier.
 */
package com.cydanex.dataflow.storeddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class StoredDataProviderDirectoryTest {

  @Test
  public void servesStreamsWrittenToDirectory() throws Exception {
    File dir = Files.createTempDirectory("stored").toFile();
    UUID event = UUID.randomUUID();
    TypeDescriptor seq = new TypeDescriptor(event, 21);
    TypeDescriptor latest = new TypeDescriptor(event, UUID.randomUUID(), 37);
    List<DataSequenceTimeBytes> items = new ArrayList<DataSequenceTimeBytes>();
    for (int i = 0; i < 5; i++) {
      // Item i has sequence i and time 1000 * (i + 1), so sequences 0 to 4 lie at 1000 to 5000.
      items.add(new DataSequenceTimeBytes(i, 1000 * (i + 1), new byte[] { (byte) i }));
    }
    StoredDataProviderDirectory.appendSequenceData(dir, seq, items);
    UUID a = UUID.randomUUID();
    StoredDataProviderDirectory.appendLatestData(dir, latest, Arrays.asList(
        new DataLatestBytes(a, 2, new byte[] { 2 }), new DataLatestBytes(UUID.randomUUID(), 1, new byte[0]),
        new DataLatestBytes(a, 1, new byte[] { 1 })));

    IStoredDataProvider p = StoredDataProviderFactory.createFromUri(dir.toURI(), null);
    assertTrue(p instanceof StoredDataProviderNested);
    // 2500 lies between sequence 1 at 2000 and sequence 2 at 3000, and 3500 between 2 and 3. 9000
    // is past the last item and gives 5, one past its sequence.
    assertEquals(2, p.getFirstOnOrAfter(seq, 2500).sequence);
    assertEquals(2, p.getLastOnOrBefore(seq, 3500).sequence);
    assertEquals(5, p.getFirstOnOrAfter(seq, 9000).sequence);

    // [0..0, 2..4] with a limit of 3: items 0, 2, 3, and 4 is left for the next request.
    SequenceIntervals want = SequenceIntervals.subtract(new SequenceIntervals(0, 4), new SequenceIntervals(1, 1));
    SequenceDataResult r = p.getSequenceData(seq, want, 3);
    assertFalse(r.done());
    assertEquals(Arrays.asList(0L, 2L, 3L), sequences(r));
    // r.intervals covers what this page delivered, so subtracting it leaves only 4 to ask for.
    want = SequenceIntervals.subtract(want, r.intervals);
    assertEquals("[4..4]", want.toString());
    r = p.getSequenceData(seq, want, 3);
    assertTrue(r.done());
    assertEquals(Arrays.asList(4L), sequences(r));

    LatestDataResult l = p.getLatestData(latest);
    assertEquals(2, l.data.size());
    for (DataLatestBytes d : l.data) {
      if (a.equals(d.getIdentifier())) {
        assertEquals(2, d.getBytes()[0]);
      }
    }
  }

  private static List<Long> sequences(SequenceDataResult r) {
    List<Long> s = new ArrayList<Long>();
    for (DataSequenceTimeBytes d : r.data) {
      s.add(d.getSequence());
    }
    return s;
  }
}
