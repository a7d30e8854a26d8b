package com.gallato.clientmodule.data;

import com.cydanex.utils.TimeUtils;

/** Base of the data objects: the time they hold for, in milliseconds since The Epoch, 1970 UTC. */
public class TimeObject
{
    private final long timestamp;

    public TimeObject(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return TimeUtils.formatDate(timestamp);
    }

    /** Equal when of the same class and time. */
    @Override
    public boolean equals(Object obj)
    {
        // Requires the exact same class, so a subclass instance never equals a plain TimeObject,
        // and subclasses can safely cast after this check.
        return obj != null && obj.getClass() == getClass() && ((TimeObject)obj).timestamp == timestamp;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit time into 32 bits, e.g. 0x100000001 gives 1 ^ 1 = 0.
        return (int)(timestamp ^ (timestamp >>> 32));
    }
}
