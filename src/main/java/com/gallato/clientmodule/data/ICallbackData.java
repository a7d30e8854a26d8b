package com.gallato.clientmodule.data;

/** Receives the data of a subscription.
 * @param <K> the entity the data is about.
 * @param <D> the data. */
public interface ICallbackData<K, D>
{
    /** @param live true for live data, false for stored data. */
    void gotData(K key, D data, boolean live);
}
