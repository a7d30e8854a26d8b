package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Register for all incoming data
 * 
 * TODO Support configuration and message handling
 */
public class DataRegister implements IGPSDataHandler, IConfigHandler, IMessageHandler {

  /**
   * List of all registered GPS data handlers
   */
  private final List<IGPSDataHandler> registeredForGPSData;
  
  public static final int CONFIG_INITIAL = 1;
  public static final int CONFIG_UPDATES = 2;
  /**
   * Combines both bit flags, giving 3.
   */
  public static final int CONFIG_ALL = CONFIG_INITIAL | CONFIG_UPDATES;


  public DataRegister() {
    this.registeredForGPSData = new LinkedList<IGPSDataHandler>();
  }

  public void registerForGPSData(IGPSDataHandler gpshandler) {
    this.registeredForGPSData.add(gpshandler);
  }

  public void unregisterForGPSData(IGPSDataHandler gpshandler) {
    this.registeredForGPSData.remove(gpshandler);
  }

  @Override 
  public void newCompetitorPos(UUID competitor_id, long time,
                               PositionCompressed pos, double offset) {
    double lon = pos.getLon();
    double lat = pos.getLat();
    // Positions with a time of 0 or less, or lying exactly at lon 0, lat 0, are dropped before any
    // handler sees them.
    if (!(time <= 0 ||
          (lon == 0 && lat == 0))) {
      // Distribute incoming position to all interested parties
      for (IGPSDataHandler igpsh : this.registeredForGPSData) {
        igpsh.newCompetitorPos(competitor_id, time, pos, offset);
      }
    }       
  }

  public void registerForConfigs(IConfigHandler confighandler, int configmode) {
    // TODO Not implemented yet
  }

  public void unregisterForConfigs(IConfigHandler confighandler) {
    // TODO Not implemented yet
  }

  @Override
  public void newConfigs() {
    // TODO Not implemented yet
  }

  public void registerForMessages(IMessageHandler msgshandler) {
    // TODO Not implemented yet
  }

  public void unregisterForMessages(IMessageHandler msgshandler) {
    // TODO Not implemented yet
  }

  @Override
  public void newMessages(String msgs) {
    // TODO Not implemented yet
  }

}
