/*
 * Base for marks shown on the map, whose identity is the UUID alone. equals and hashCode ignore
 * name and short name, so two instances with the same UUID collide in hash-based collections.
 * Subclasses supply the time-dependent geo position and accept position samples. For the popup,
 * the full name serves as initials, there is no icon, and the timed position query ignores its
 * arguments.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

import javax.swing.ImageIcon;

public abstract class ControlPoint extends AbstractSelectable
{
	private final UUID uuid;
	private final String name;
	private final String shortName;

	public ControlPoint(UUID uuid, String name, String shortName)
	{
		super();
		this.uuid = uuid;
		this.name = name;
		this.shortName = shortName;
	}

	public UUID getID()
	{
		return uuid;
	}
	
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ControlPoint)
		{
			ControlPoint otherCP = (ControlPoint)obj;
			return this.uuid.equals(otherCP.uuid);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	public String getShortName()
	{
		return shortName;
	}

	public abstract Point2D getGeoPos(Date time);
	
	public abstract void setPosition(int posNum, long sampleTime, PositionCompressed pos);
	
	@Override
	public String getInitials()
	{
		return getName();
	}

	@Override
	public ImageIcon getIcon()
	{
		return null;
	}

	@Override
	public GPSPos[] getPositionsForPopup(int intervaltime, long ms)
	{
		return getPositionsForPopup();
	}
	
}
