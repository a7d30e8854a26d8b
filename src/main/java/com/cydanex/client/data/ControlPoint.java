/*
 * Describes an abstract course control point with an id, a name and a short name. Equality and
 * hash code use only the UUID, so two points with the same id but different names count as equal
 * in sets and maps. Subclasses supply the geographic position at a given time and take position
 * updates by index.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public abstract class ControlPoint {

    private final UUID id;
    private final String name;
    private final String shortName;

    public ControlPoint(UUID id, String name, String shortName) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
    }

    public UUID getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ControlPoint) {
            ControlPoint cp = (ControlPoint) o;
            return id.equals(cp.id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Gets the geographical position of the control point at the given time.
     *
     * @param time
     */
    public abstract Point2D getGeoPos(Date time);
    
    public abstract void setPosition(int index, long time, PositionCompressed position);
    
}
