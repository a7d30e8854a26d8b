/*
 * Keeps one listener per stream descriptor in a plain HashMap with no locking of its own. A second
 * subscribe of a stream already held throws AlreadySet, and clearing one not held throws NotSet.
 */
package com.cydanex.dataflow.livedata.provider;

import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The listener of each subscribed stream; at most one per stream.
 */
public class Subscriptions {

	public static class AlreadySet extends Exception {
		public AlreadySet(TypeDescriptor descriptor) {
			super("Already subscribed: " + descriptor);
		}
	}

	public static class NotSet extends Exception {
		public NotSet(TypeDescriptor descriptor) {
			super("Not subscribed: " + descriptor);
		}
	}

	private final Map<TypeDescriptor, ILiveDataListener> listeners = new HashMap<TypeDescriptor, ILiveDataListener>();

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	public void clear() {
		listeners.clear();
	}

	public Iterable<TypeDescriptor> getSubscriptions() {
		// The key set is a view of the map, not a copy, so later setListener and clearListener
		// calls change what it yields.
		return listeners.keySet();
	}

	/**
	 * @return null when descriptor is not subscribed
	 */
	public ILiveDataListener getListener(TypeDescriptor descriptor) {
		return listeners.get(descriptor);
	}

	public void setListener(TypeDescriptor descriptor, ILiveDataListener listener) throws AlreadySet {
		// containsKey is used rather than get, so a stream stored with a null listener still
		// counts as subscribed.
		if (listeners.containsKey(descriptor))
			throw new AlreadySet(descriptor);
		listeners.put(descriptor, listener);
	}

	public void clearListener(TypeDescriptor descriptor) throws NotSet {
		// remove returns the old listener, so null here means nothing was removed and the stream
		// was not held.
		if (listeners.remove(descriptor) == null)
			throw new NotSet(descriptor);
	}
}
