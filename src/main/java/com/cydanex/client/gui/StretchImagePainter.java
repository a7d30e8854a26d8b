package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;

/**
 * Paints an image into a rectangle in nine parts: the corners given by the source insets keep
 * their size (drawn at the destination insets), the edges are stretched along one axis and the
 * centre along both. tiles is taken for the edges and centre to be repeated rather than
 * stretched.
 */
public class StretchImagePainter {
	private final boolean tiles;
	private final boolean paintCenter;
	private final Object renderingHint;
	private final Insets src;
	private final Insets dst;
	private final Image image;

	public StretchImagePainter(boolean tiles, boolean paintCenter, Object renderingHint, Insets sourceInsets,
			Insets destinationInsets, Image image) {
		this.tiles = tiles;
		this.paintCenter = paintCenter;
		this.renderingHint = renderingHint;
		this.src = sourceInsets;
		this.dst = destinationInsets;
		this.image = image;
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		// Width and height are -1 until the image has loaded, so nothing is painted before then.
		int iw = image.getWidth(null);
		int ih = image.getHeight(null);
		if (iw <= 0 || ih <= 0) {
			return;
		}
		Object oldHint = null;
		if (renderingHint != null && g instanceof Graphics2D) {
			oldHint = ((Graphics2D) g).getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingHint);
		}
		// Example: a 30 px wide image with source left and right of 10 gives sx {0, 10, 20, 30}.
		// Painting at x 0 with width 100 and destination left and right of 10 gives dx {0, 10, 90,
		// 100}, so the middle 10 px column fills 80 px.
		int[] sx = { 0, src.left, iw - src.right, iw };
		int[] sy = { 0, src.top, ih - src.bottom, ih };
		int[] dx = { x, x + dst.left, x + w - dst.right, x + w };
		int[] dy = { y, y + dst.top, y + h - dst.bottom, y + h };
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (r == 1 && c == 1 && !paintCenter) {
					continue;
				}
				// Only the edges and centre are tiled; the four corners are always drawn once.
				if (tiles && (r == 1 || c == 1)) {
					tile(g, sx[c], sy[r], sx[c + 1], sy[r + 1], dx[c], dy[r], dx[c + 1], dy[r + 1]);
				} else {
					g.drawImage(image, dx[c], dy[r], dx[c + 1], dy[r + 1], sx[c], sy[r], sx[c + 1], sy[r + 1], null);
				}
			}
		}
		if (oldHint != null) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
		}
	}

	private void tile(Graphics g, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
		int sw = sx2 - sx1, sh = sy2 - sy1;
		// Returns at once when the source strip has no width or height, since the loops below
		// would then never advance.
		if (sw <= 0 || sh <= 0) {
			return;
		}
		// Clipping a copy leaves the caller's clip untouched. The last tile in each row and column
		// is cut off at this clip.
		Graphics clip = g.create();
		clip.clipRect(dx1, dy1, dx2 - dx1, dy2 - dy1);
		for (int ty = dy1; ty < dy2; ty += sh) {
			for (int tx = dx1; tx < dx2; tx += sw) {
				clip.drawImage(image, tx, ty, tx + sw, ty + sh, sx1, sy1, sx2, sy2, null);
			}
		}
		clip.dispose();
	}
}
