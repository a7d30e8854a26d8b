package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

/**
 * One wind arrow, centred on (startX, startY), pointing where the wind blows to and coloured by
 * the wind speed in knots. The weather layer moves it over its grid and paints it at each point.
 */
public class WeatherWindArrow extends JComponent {

	/** Lower bounds in knots of the wind levels, as shown by the wind legend (windLevelPanel). */
	public static final int[] levelKnots = {0, 5, 10, 15, 20};
	/** Colour of each level in levelKnots. */
	public static final Color[] levelColors = {
		new Color(0, 160, 255), new Color(0, 190, 0), new Color(255, 190, 0), new Color(255, 0, 0), new Color(170, 0, 170)
	};

	private int arrowSize = 30;
	private double windDirection = 0.0;
	private double windSpeed = 0.0;
	private int startX = 0;
	private int startY = 0;

	/**
	 * @param arrowSize length of the arrow in pixels
	 */
	public void setArrowSize(int arrowSize) {
		this.arrowSize = arrowSize;
	}

	/**
	 * @param windDirection radians; 0 points down the view and the angle grows counterclockwise,
	 * so the angle of the (U, V) vector plus a quarter turn points the way the wind blows
	 */
	public void setWindDirection(double windDirection) {
		this.windDirection = windDirection;
	}

	/**
	 * @param windSpeed m/s
	 */
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	@Override
	public void paint(Graphics g) {
		// Works on a copy of the Graphics so the translate, rotate and stroke below do not carry
		// over to the caller; the copy is disposed at the end.
		Graphics2D g2D = (Graphics2D) g.create();
		// 1 m/s is 1.94384449 knots.
		double knots = windSpeed * 1.94384449;
		int level = 0;
		// Picks the highest level whose lower bound the speed reaches, e.g. 6 m/s is about 11.7
		// knots, which gives level 2. levelColors needs one entry per levelKnots entry.
		while (level + 1 < levelKnots.length && knots >= levelKnots[level + 1]) {
			level++;
		}
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(levelColors[level]);
		g2D.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2D.translate(startX, startY);
		// The arrow is drawn pointing down (+y), then turned by the direction.
		g2D.rotate(-windDirection);
		// For arrowSize 30 the shaft runs from -15 to 7.5 and the head is 7.5 long and 7.5 wide.
		double half = arrowSize / 2.0;
		double head = arrowSize / 4.0;
		g2D.draw(new Line2D.Double(0, -half, 0, half - head));
		Path2D.Double tip = new Path2D.Double();
		tip.moveTo(0, half);
		tip.lineTo(-head / 2.0, half - head);
		tip.lineTo(head / 2.0, half - head);
		tip.closePath();
		// The head is filled and then outlined, so the round stroke gives it rounded corners and
		// the same weight as the shaft.
		g2D.fill(tip);
		g2D.draw(tip);
		g2D.dispose();
	}
}
