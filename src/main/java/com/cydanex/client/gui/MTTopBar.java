package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Title bar of the overlay panels: a dark bar with rounded top corners holding the title and the
 * min/max button.
 */
public class MTTopBar extends JPanel {

	public MTTopBar(LayoutManager layout) {
		super(layout);
		setBackground(new Color(0, 0, 0, 200));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		// Drawing 8 pixels past the bottom edge clips the lower rounded corners, so only the top
		// corners show as rounded.
		g.fillRoundRect(0, 0, getWidth(), getHeight() + 8, 8, 8);
	}
}
