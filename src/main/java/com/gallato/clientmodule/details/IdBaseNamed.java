package com.gallato.clientmodule.details;

import java.util.Arrays;
import java.util.UUID;

/** Base of the event entities: an id, a name and attachment slots that users of the entity
 * may fill, each under a key of the entity class. */
public class IdBaseNamed
{
    private final UUID id;
    private final String name;
    
    /**
     * Starts empty and grows only when a key beyond its end is set, so entities without
     * attachments hold no slots.
     */
    private Object[] attachments = new Object[0];

    protected IdBaseNamed(UUID id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public UUID getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Synchronized with getAttachment, so a reader never sees the array while it is being
     * replaced.
     */
    public synchronized void setAttachment(AttKey key, Object value)
    {
        if (key.index >= attachments.length)
        {
            // E.g. setting key index 3 on an empty array grows it to length 4, with slots 0 to 2
            // null.
            attachments = Arrays.copyOf(attachments, key.index + 1);
        }
        attachments[key.index] = value;
    }

    /** Returns null when nothing is attached under the key. */
    public synchronized Object getAttachment(AttKey key)
    {
        // Keys only ever grow the array, so an index past the end just means nothing was set yet.
        return key.index < attachments.length ? attachments[key.index] : null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
