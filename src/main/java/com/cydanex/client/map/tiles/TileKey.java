/*
 * The column, row and zoom of a tile in a Mercator grid with 2^zoom tiles per side, rows counted
 * from the top. getForZoom finds the tile that covers a geographic point given in radians. The
 * neighbour methods return null at the grid edge, and the zoom methods step to the parent or to
 * the top-left child.
 */
package com.cydanex.client.map.tiles;

import java.awt.geom.Point2D;

public class TileKey {

    // latitude limit (in radians) of the Mercator tile grid
    private static final double latBound = Math.atan(Math.sinh(Math.PI));

    public final int nx;
    public final int ny;
    public final int zoom;

    public TileKey(int nx, int ny, int zoom) {
        this.nx = nx;
        this.ny = ny;
        this.zoom = zoom;
    }

    public static TileKey getForZoom(Point2D geo, int zoom) {
        // Worked example at zoom 2, where scale is 2: longitude 0 gives 2·(0+1)=2, and latitude 0
        // gives log(tan 0 + 1/cos 0)=0, so row 2·(1−0)=2; the key is (2,2,2).
        double scale = 0.5*(1<<zoom);
        int nx = geo.getX() <= -Math.PI ? 0 : (geo.getX() >= Math.PI ? (1<<zoom)-1 : (int)(scale*(geo.getX()/Math.PI + 1)));
        int ny = geo.getY() <= -latBound ? 0 : (geo.getY() >= latBound ? (1<<zoom)-1 : (int)(scale*(1-Math.log(Math.tan(geo.getY()) + 1.0/Math.cos(geo.getY()))/Math.PI)));
        return new TileKey(nx, ny, zoom);
    }

    public TileKey left() {
        // Columns do not wrap at the grid edge, so the leftmost tile has no left neighbour.
        return nx==0 ? null : new TileKey(nx-1, ny, zoom);
    }

    public TileKey right() {
        return nx+1==1<<zoom ? null : new TileKey(nx+1, ny, zoom);
    }

    public TileKey up() {
        return ny==0 ? null : new TileKey(nx, ny-1, zoom);
    }

    public TileKey down() {
        return ny+1==1<<zoom ? null : new TileKey(nx, ny+1, zoom);
    }

    public TileKey zoomOut() {
        // Halving both indices gives the parent, the tile that contains this one at the next
        // coarser level.
        return new TileKey(nx/2, ny/2, zoom-1);
    }

    public TileKey zoomIn() {
        // The top-left of the four children; the other three are reached with right() and down().
        return new TileKey(2*nx, 2*ny, zoom+1);
    }

    public boolean equals(Object obj) {
        if (obj instanceof TileKey) {
            TileKey that = (TileKey) obj;
            return nx == that.nx && ny == that.ny && zoom == that.zoom;
        }
        return false;
    }

    public int hashCode() {
        return (nx*19 + ny)*7 + zoom;
    }

}
