package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.util.UUID;

/**
 * Receives competitor positions; offset is the distance along the route in metres.
 */
public interface IGPSDataHandler {
  /**
   * One call per competitor fix; time and route offset come alongside the position, not inside it.
   */
  void newCompetitorPos(UUID competitor_id, long time, PositionCompressed pos, double offset);
}
