/*
 * A tile paired with the transform from its image pixels to view pixels, fixed when the drawer is
 * built, so the tile can be hit-tested, drawn or outlined. Sorting by zoom puts coarser tiles
 * first, and equality goes by tile, so a set keeps one drawer per tile.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TileDrawer implements Comparable<TileDrawer> {
    protected final Tile tile;
    private final AffineTransform imageToView;

    private static AffineTransform computeImageToView(Tile tile, IMapProj mapProj, AffineTransform projToView) {
        // Copy projToView, then concatenate so points go image to projection to view; the copy
        // leaves the caller's transform unchanged.
        AffineTransform imageToView = new AffineTransform(projToView);
        imageToView.concatenate(tile.getImageToProjTransform(mapProj));
        return imageToView;
    }

    public TileDrawer(Tile tile, IMapProj mapProj, AffineTransform projToView) {
        this.tile = tile;
        imageToView = computeImageToView(tile, mapProj, projToView);
    }

    public boolean intersects(Rectangle2D rect) {
        Shape viewShape = imageToView.createTransformedShape(Tile.tileShape);
        return viewShape.intersects(rect);
    }

    public void draw(Graphics2D g2D) {
        // Draws whatever image the tile holds at this moment, so the caller must have made it
        // ready first.
        g2D.drawImage(tile.image, imageToView, null);
    }

    public void drawFrame(Graphics2D g2D) {
        g2D.draw(imageToView.createTransformedShape(Tile.tileShape));
    }

    public int compareTo(TileDrawer that) {
        // Lower zoom sorts first, so those tiles are painted underneath finer ones.
        return this.tile.zoom - that.tile.zoom;
    }

    public boolean equals(Object obj) {
        return (obj instanceof TileDrawer) && tile.equals(((TileDrawer) obj).tile);
    }

    public int hashCode() {
        return tile.hashCode();
    }
}
