package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.data.DataLatestBytes;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Latest values of a stream, one per key; data is null on error.
 */
public class LatestDataResult extends StoredDataResult {

  public final Collection<DataLatestBytes> data;

  public LatestDataResult(Collection<DataLatestBytes> data, Code code) {
    super(code);
    this.data = data;
  }

  /** Puts each value in the map under its key unless the map holds a newer one. */
  public static void updateMap(Map<UUID, DataLatestBytes> map, Collection<DataLatestBytes> data) {
    for (DataLatestBytes d : data) {
      DataLatestBytes old = map.get(d.getIdentifier());
      // <= lets a value with equal time replace the held one, so the later one in data wins.
      if (old == null || old.getTime() <= d.getTime()) {
        map.put(d.getIdentifier(), d);
      }
    }
  }
}
