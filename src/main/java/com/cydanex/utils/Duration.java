/*
 * Keeps an amount in a unit and converts it to milliseconds when asked.
 */
package com.cydanex.utils;

/**
 * An amount of time in a unit.
 */
public class Duration
{
	public enum Unit
	{
		MILLISECONDS(1), SECONDS(1000);

		private final long millis;

		Unit(long millis)
		{
			this.millis = millis;
		}
	}

	private final long amount;
	private final Unit unit;

	public Duration(long amount, Unit unit)
	{
		this.amount = amount;
		this.unit = unit;
	}

	public long inMillis()
	{
		// Scales by the unit's milliseconds, e.g. 5 SECONDS gives 5 * 1000 = 5000 ms.
		return amount * unit.millis;
	}
}
