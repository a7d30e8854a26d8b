package com.gallato.clientmodule;

import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A competitor class (boat class) of an event.
 */
public class CompetitorClass extends IdBaseNamed {
	/**
	 * Package-private: made through Event.addCompetitorClass, which puts it in the event's map.
	 */
	CompetitorClass(UUID id, String name) {
		super(id, name);
	}
}
