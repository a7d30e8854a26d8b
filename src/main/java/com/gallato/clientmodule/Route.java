package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A route of an event; its control points are attached as RouteData (RouteContainer).
 */
public class Route extends IdBaseNamed {
	/**
	 * Route has its own key registry, so keys from it are only for Route attachments.
	 */
	private static final AttachmentKeys attKeys = new AttachmentKeys();

	public static AttKey newAttKey() {
		return attKeys.newKey();
	}

	/**
	 * Package-private, so routes are created inside this package, as KeyValue does through
	 * Event.addRoute.
	 */
	Route(UUID id, String description) {
		super(id, description);
	}
}
