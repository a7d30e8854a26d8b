/*
 * Holds fixed bounds and tests points against them. Edges count as inside, so x equal to maxX
 * passes. The constructor takes both x bounds before the y bounds.
 */
package com.cydanex.client.gui;

/**
 * Axis-aligned rectangle in projected coordinates.
 */
public class Extent {
	private final double minX, maxX, minY, maxY;

	public Extent(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public boolean IsInside(double x, double y) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}
}
