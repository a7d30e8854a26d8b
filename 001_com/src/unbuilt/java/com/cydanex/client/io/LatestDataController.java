/*
 * Delivers the newest data for one type descriptor to the receiver: live bytes are wrapped and
 * passed on flagged true, while a stored-data check fetches the latest stored records and passes
 * each one on flagged false. The check retries on error for as long as shouldRetry allows.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.LatestDataResult;

import java.nio.ByteBuffer;

public class LatestDataController extends TypeController
{
  // attributes
  protected final ILatestDataReceiver receiver;



  public LatestDataController (TypeDescriptor descriptor, ILatestDataReceiver receiver)
  {
    super (descriptor);
    this.receiver = receiver;
  }



  @Override
  public synchronized void connected()
  {
    triggerStoredDataCheck();
  }



  @Override
  public void liveData (byte[] bytes)
  {
    receiver.latestData (new DataLatestBytes (ByteBuffer.wrap (bytes), bytes.length), true);
  }



  @Override
  void checkStoredData()
  {
    // The loop counts failures. storedOn is checked again under the lock on each pass, so a stop
    // that comes between retries ends the check.
    for (int error = 0;; ++ error)
    {
      synchronized (this)
      {
        if (!storedOn)
          return;

        // Report start of data check
        reportProgress (0, 1);
      }


      // Fetch the latest data
      LatestDataResult data = storedProvider.getLatestData (descriptor);

      if (!data.error())
      {
        for (DataLatestBytes latest : data.data)
          receiver.latestData (latest, false);

        synchronized (this)
        {
          // Report end of this data check iteration
          if (storedOn)
            reportProgress (1, 1);
        }

        return;
      }


      // Retry count includes this failure
      if (!shouldRetry (error + 1, "Error fetching latest data for " + descriptor + ", retrying shortly"))
        return;
    }
  }
}
