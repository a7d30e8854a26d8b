/*
 * Places each child of the container on its own, so children may overlap. The constraint string
 * passed to add is stored per component and read back on each layout. The preferred and minimum
 * sizes are the largest child size plus insets and gaps, not a sum of the children.
 */
package com.cydanex.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Lays the children over each other at their preferred size (cut to the container), each anchored
 * by its constraint: "North", "South", "East", "West", "NorthWest", "NorthEast", "SouthWest",
 * "SouthEast"; others are centred. gap is the margin kept to the container's edges.
 */
public class OverLayoutManager implements LayoutManager2 {

	private final int gap;
	private final HashMap<Component, String> constraints = new HashMap<Component, String>();

	public OverLayoutManager(int gap) {
		this.gap = gap;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		// A null constraint is stored as an empty string, which centres the component.
		constraints.put(comp, constraint == null ? "" : constraint.toString());
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int left = in.left + gap;
		int top = in.top + gap;
		// The usable area shrinks by the gap on both sides. If the container is narrower than
		// twice the gap, width goes negative, and the child sizes below are clamped to 0.
		int width = parent.getWidth() - in.left - in.right - 2 * gap;
		int height = parent.getHeight() - in.top - in.bottom - 2 * gap;
		for (Component c : parent.getComponents()) {
			String where = constraints.containsKey(c) ? constraints.get(c) : "";
			Dimension d = c.getPreferredSize();
			int w = Math.max(0, Math.min(d.width, width));
			int h = Math.max(0, Math.min(d.height, height));
			// Children are centred by default, and integer division drops half pixels: a spare
			// width of 5 puts the child 2 pixels from the left.
			int x = left + (width - w) / 2;
			int y = top + (height - h) / 2;
			// The prefix and suffix are tested separately, so "NorthEast" takes its y from North
			// and its x from East, while "North" alone keeps the centred x.
			if (where.startsWith("North")) {
				y = top;
			} else if (where.startsWith("South")) {
				y = top + height - h;
			}
			if (where.endsWith("West")) {
				x = left;
			} else if (where.endsWith("East")) {
				x = left + width - w;
			}
			c.setBounds(x, y, w, h);
		}
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h = Math.max(h, d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right + 2 * gap, h + in.top + in.bottom + 2 * gap);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	/**
	 * No sizes are cached, so there is nothing to clear.
	 */
	public void invalidateLayout(Container parent) {
	}
}
