/*
 * Paints a fixed image as a 19-pixel strip stretched across the panel's full width, behind its
 * child components.
 */
package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MTLeaderboardItemPanel extends JPanel {
	
	private ImageIcon _backgroundImage; 
	
	public MTLeaderboardItemPanel() {
		_backgroundImage = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/leaderboardItemBack.png")));
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

	      if (_backgroundImage != null) {
	         Graphics2D g2D = (Graphics2D)g;
	         g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	         g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	         // The height stays at 19 whatever the panel's own height, so taller rows show the
	         // panel's normal background below the strip.
	         g.drawImage(_backgroundImage.getImage(), 0, 0, getWidth(), 19, null);
	      }
	    }
}
