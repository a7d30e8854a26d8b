package com.gallato.clientmodule.details;

/** Key of an attachment slot, from AttachmentKeys.newKey(). */
public final class AttKey
{
    /**
     * Package-private, so only the details package can turn a key into a slot index.
     */
    final int index;

    AttKey(int index)
    {
        this.index = index;
    }
}
