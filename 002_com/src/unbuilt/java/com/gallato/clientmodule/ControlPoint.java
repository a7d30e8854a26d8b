/*
 * A named, identified control point that records whether it has two points. The class-wide
 * attachment key source issues keys shared by every control point, and the protected constructor
 * keeps creation within the package, such as Event.addControlPoint.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

public class ControlPoint extends IdBaseNamed {
	private static final AttachmentKeys attKeys = new AttachmentKeys();

	public static AttKey newAttKey() {
		return attKeys.newKey();
	}

	private final boolean hasTwoPoints;

	protected ControlPoint(UUID id, String name, boolean hasTwoPoints) {
		super(id, name);
		this.hasTwoPoints = hasTwoPoints;
	}

	public boolean getHasTwoPoints() {
		return hasTwoPoints;
	}
}
