package com.gallato.clientmodule.details;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out attachment keys for the instances of one class. */
public class AttachmentKeys
{
    private final AtomicInteger next = new AtomicInteger();

    public AttKey newKey()
    {
        // Indices start at 0 and rise by one per key; the atomic increment keeps them unique even
        // across threads.
        return new AttKey(next.getAndIncrement());
    }
}
