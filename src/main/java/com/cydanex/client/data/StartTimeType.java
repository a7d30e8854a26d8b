package com.cydanex.client.data;

/**
 * Where a result item's start time comes from: the competitor's own start, the race start, or the
 * passing of the first mark.
 */
public enum StartTimeType {
	/**
	 * Renaming a constant changes its name() and valueOf() string.
	 */
	Individual,
	Race,
	FirstMark
}
