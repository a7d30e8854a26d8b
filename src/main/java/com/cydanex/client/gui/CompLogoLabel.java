package com.cydanex.client.gui;

import com.cydanex.client.data.ILogo;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label on the map that shows the icon of the object selected for popup. Calls may come from any
 * thread.
 */
public class CompLogoLabel extends JLabel implements ILogo {

	public CompLogoLabel() {
		setVisible(false);
	}

	public void showLogo(final Icon icon) {
		// Swing changes belong on the event dispatch thread. invokeLater queues them there in call
		// order, so a later hide wins.
		SwingUtilities.invokeLater(() -> {
			setIcon(icon);
			setVisible(true);
		});
	}

	public void hideLogo() {
		SwingUtilities.invokeLater(() -> {
			setVisible(false);
			setIcon(null);
		});
	}
}
