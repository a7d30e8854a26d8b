/*
 * Chains several stored-data providers into one, querying them in constructor order. For sequence
 * intervals it merges results across providers until one of them is done. For sequence data it
 * takes the first provider that returns any data and reports whether gaps remain. For latest data
 * it merges each provider's values unless one of them is already done. A shared counter records
 * requests for status output.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/*******************************************************************************
 * Provides data from several providers nested each other.
 *
 ******************************************************************************/
public class StoredDataProviderNested extends AbstractStoreDataProvider {
  private static final Logger logger = Logger.getLogger(StoredDataProviderNested.class);
  
  private final List<IStoredDataProvider> providers = new ArrayList<IStoredDataProvider>();

  /**
   * Counts requests that reach the providers; an empty getSequenceData request returns before it
   * is counted.
   */
  private final AtomicInteger requestCount = new AtomicInteger();
  
  //----------------------------------------------------------------------------
  public StoredDataProviderNested(IStoredDataProvider... prvs) {
    providers.addAll(Arrays.asList(prvs));
  }
  
  @Override
  public String getIdentifier() {
    String ret = "Nested [";
    boolean first = true;
    for (IStoredDataProvider sdp : providers) {
      if( first )
        first = false;
      else
        ret += ", ";
      ret += sdp.getIdentifier();
    }
    return ret + "]";
  }
  
  @Override
  public String getRequestStatus(boolean reset) {
    // With reset true, getAndSet(0) reports this counter and zeroes it, and reset is passed on so
    // each child resets too; the output looks like "nested 5 [a 2, b 3]".
    String ret = "nested " + (reset ? requestCount.getAndSet(0) : requestCount.get()) + " [";
    boolean first = true;
    for (IStoredDataProvider sdp : providers) {
      if( first )
        first = false;
      else
        ret += ", ";
      ret += sdp.getRequestStatus(reset);
    }
    return ret + "]";
  }
  
  //----------------------------------------------------------------------------
  @Override
  public SequenceNumberResult getSequenceInterval(TypeDescriptor descriptor, long fromTime, long toTime) {
    requestCount.incrementAndGet();
    
    SequenceNumberResult best = SequenceNumberResult.unknown;
    for (IStoredDataProvider prv : providers)
    {
      // A provider whose identifier is exactly "Cache storage" is never asked here.
      if( prv.getIdentifier().equals("Cache storage") )
        continue;

      logger.debug("Request from " + prv.getIdentifier() + ": " +
          TimeUtils.formatDate(fromTime) + " <= data <= " + TimeUtils.formatDate(toTime));

      SequenceNumberResult upd = prv.getSequenceInterval(descriptor, fromTime, toTime);
      // A done result from one provider ends the search; later providers are not asked.
      if( upd.done() )
        return upd;
      // Non-final results are folded into the running best, which starts as unknown; with no
      // providers asked, unknown is returned.
      best = SequenceNumberResult.update(best, upd);
    }
    return best;
  }
  
  //----------------------------------------------------------------------------
  @Override
  public SequenceDataResult getSequenceData(TypeDescriptor descriptor, IntIntervals intervals, int limit) {
    // Nothing can be asked or answered, so the request is done at once.
    if (intervals.isEmpty() || limit <= 0 || providers.isEmpty()) {
      return new SequenceDataResult(StoredDataResult.Code.Done);
    }
    
    requestCount.incrementAndGet();

    boolean someError = false;
    for (IStoredDataProvider prv : providers) {
      logger.debug("Request from " + prv.getIdentifier() + ": " + intervals + " max " + limit);
      SequenceDataResult res = prv.getSequenceData(descriptor, intervals, limit);
      if (res.error()) {
        someError = true;
        continue;
      }
      if (!res.data.isEmpty()) {
        // Only this one provider's data is returned; subtracting what it covered shows whether
        // gaps remain, and NotComplete tells the caller to ask again for the rest.
        intervals = IntIntervals.subtract(intervals, res.intervals);
        return new SequenceDataResult(res.data, res.intervals,
                intervals.isEmpty() ? StoredDataResult.Code.Done : StoredDataResult.Code.NotComplete);
      }
    }
    // No provider had data: Error if any provider failed, otherwise Done.
    return new SequenceDataResult(someError ? StoredDataResult.Code.Error : StoredDataResult.Code.Done);
  }
  
  //----------------------------------------------------------------------------
  @Override
  public LatestDataResult getLatestData(TypeDescriptor descriptor) {
    requestCount.incrementAndGet();

    boolean someError = false;
    Map<UUID, DataLatestBytes> map = new HashMap<UUID, DataLatestBytes>();
    for (IStoredDataProvider prv : providers) {
      LatestDataResult res = prv.getLatestData(descriptor);
      // Because a done result returns here, the merged result below is never Done.
      if (res.done()) {
        return res;
      }
      if (res.error()) {
        someError = true;
        continue;
      }
      // Results are merged into the map, keyed by UUID, in provider order.
      LatestDataResult.updateMap(map, res.data);
    }
    // Error is reported only when nothing was collected at all; partial data from other providers
    // still wins.
    if (someError && map.isEmpty()) {
      return new LatestDataResult(null, StoredDataResult.Code.Error);
    } else {
      // Also reached with an empty map when no provider failed and none had data.
      return new LatestDataResult(map.values(), StoredDataResult.Code.NotComplete);
    }
  }
}
