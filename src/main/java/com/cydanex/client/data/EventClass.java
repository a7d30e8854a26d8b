package com.cydanex.client.data;

import java.util.UUID;
import java.util.Vector;

/**
 * Store details for an event class
 */
public class EventClass {

    /** Competitors in this event class */
    private Vector<Competitor> _competitorList;

    /** The name of the class */
    private String _name;

    /** The helper module that retrieves the result list for this class. */
    private IResultList _resultList;

    /** The UUID of this class */
    private UUID _UUID;

    /**
     * The result list is not set here; it must be supplied later through setResultList.
     */
    public EventClass(String name, UUID uuid) {
        _competitorList = new Vector<Competitor>();
        _name = name;
        _UUID = uuid;
    }

    /**
     * Add a competitor to the list for this event class
     * 
     * @param competitor
     *            the competitor to add
     */
    public void addCompetitor(Competitor competitor) {
        // Duplicates are not checked, so adding the same competitor twice lists it twice.
        getCompetitorList().add(competitor);
    }

    /**
     * @return the _resultList
     */
    public IResultList getResultList() {
        // Stays null until setResultList is called.
        return _resultList;
    }

    /**
     * Set the helper module for this class
     * 
     * @param resultList
     *            the _resultList to set
     */
    public void setResultList(IResultList resultList) {
        _resultList = resultList;
    }

    /**
     * @return the _competitorList
     */
    public Vector<Competitor> getCompetitorList() {
        // Returns the live list, so changes by the caller alter this class's membership directly.
        return _competitorList;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name
     *            the _name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the _UUID
     */
    public UUID getUUID() {
        // The UUID is fixed at construction; it has no setter, unlike the name.
        return _UUID;
    }

}
