/*
 * Adds a short name, a nationality and an optional class to the id and name that IdBaseNamed
 * holds.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A competitor of an event. Immutable.
 */
public class Competitor extends IdBaseNamed {
	private final String nameShort;
	private final String nationality;
	private final CompetitorClass competitorClass;

	/**
	 * Package-private, so only code in this package creates competitors; the class is stored as
	 * given and may be null.
	 */
	Competitor(UUID id, String name, String nameShort, String nationality, CompetitorClass competitorClass) {
		super(id, name);
		this.nameShort = nameShort;
		this.nationality = nationality;
		this.competitorClass = competitorClass;
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getNationality() {
		return nationality;
	}

	/** May be null. */
	public CompetitorClass getCompetitorClass() {
		return competitorClass;
	}
}
