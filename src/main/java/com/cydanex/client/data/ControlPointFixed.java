/*
 * Holds a control point at one constant position: getGeoPos ignores the time and returns the point
 * given at construction, and setPosition only logs a warning.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A fixed control point
 */
public class ControlPointFixed extends ControlPoint {

  private static final Logger logger = Logger.getLogger(ControlPointFixed.class);

  private Point2D.Double pos;

  public ControlPointFixed(UUID id, String name, String shortName, Point2D.Double pos) {
    super(id, name, shortName);
    this.pos = pos;
  }

  @Override
  public Point2D.Double getGeoPos(Date time) {
    // Hands back the stored object itself, not a copy, so changes made by the caller move this
    // point.
    return pos;
  }

  /**
   * Get control point details as a string
   *
   * @return Info as a string
   */
 @Override
  public String toString() {
    return "  Fixed lon " + pos.x + ", lat " + pos.y;
  }

  @Override
  public void setPosition(int cp_num, long time, PositionCompressed pos) {
    logger.warn("setPosition: Not a variable control point");
  }
}
