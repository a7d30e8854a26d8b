package com.cydanex.client.map;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Graphics2D;

/**
 * One drawable layer of the map. Static layers are drawn once into the canvas's buffer, the others
 * on every paint, in z-order.
 */
public interface IMapLayer {

	public void drawMapLayer(Graphics2D g, MTMapCanvas canvas);

	public int getZOrder();

	public boolean isStatic();

	public boolean isVisible();

	public void setVisible(boolean visible);

	/**
	 * Layers that do not override this keep their own z-order and ignore the call.
	 */
	public default void setZOrder(int zOrder) {
	}

	public default void readParams(ClientParameters params, String prefix) {
	}
}
