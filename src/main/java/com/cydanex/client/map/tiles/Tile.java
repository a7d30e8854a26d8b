/*
 * A map tile, identified by column, row and zoom level, that downloads its PNG bytes in the
 * background, turns them into an image when asked, and drops the image when no drawer holds it.
 * fetchImage moves fetchState from 0 to 1 and hands an ImageFetcher to the executor. The fetcher
 * stores the bytes, sets state 2 and calls the callback; on failure it resets state 0 and records
 * the time, which holds back the next try for five seconds. Each true return from makeImageReady
 * takes a reference that releaseImage must give back, and the image is cleared at zero while the
 * raw bytes stay for a rebuild.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.autolog.Logger;
import com.cydanex.map.IMapProj;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;

public class Tile {
    private static final Logger logger = Logger.getLogger(Tile.class);

    protected static final int tileSize = 256;
    /**
     * The tile's pixel rectangle in image coordinates; drawers map it into the view for hit tests
     * and outlines.
     */
    protected static final Shape tileShape = new Rectangle2D.Double(0, 0, tileSize, tileSize);

    // identifies this tile amongst all others on the map
    protected final int nx;
    protected final int ny;
    protected final int zoom;

    /**
     * Built on the first call and reused after that, so later calls ignore the projection they
     * pass.
     */
    private AffineTransform imageToProj = null;

    private AtomicInteger fetchState = new AtomicInteger(0);    // 0 = not started, 1 = in progress, 2 = done
    private byte[] raw = null;  // filled in when this tile is downloaded
    protected Image image = null;   // built from raw on demand in makeImageReady
    private int imageRefCount = 0;  // keep track of how many TileDrawer's refer to us, drop cache when no refs
    /**
     * Starts at 0, so the first fetch is never held back by the five-second wait.
     */
    private long errorTime = 0L;

    private Tile(int nx, int ny, int zoom) {
        this.nx = nx;
        this.ny = ny;
        this.zoom = zoom;
    }

    public Tile(TileKey key) {
        this(key.nx, key.ny, key.zoom);
    }

    public TileKey getKey() {
        return new TileKey(nx, ny, zoom);
    }

    // find the affine transformation to map from image pixel coordinates to "projection" coordinates
    //  (which are what we use internally to represent locations on the map)
    public AffineTransform getImageToProjTransform(IMapProj mapProj) {
        if (imageToProj == null) {
            // The tile's top-left corner is (nx, ny) and its bottom-right corner is (nx+1, ny+1)
            // in tile units; both are projected so that pixel (0,0) maps to p1 and pixel (256,256)
            // maps to p2.
            Point2D p1 = toProj(nx, ny, zoom, mapProj);
            Point2D p2 = toProj(nx+1, ny+1, zoom, mapProj);
            imageToProj = new AffineTransform();
            imageToProj.translate(p1.getX(), p1.getY());
            imageToProj.scale((p2.getX()-p1.getX())/tileSize, (p2.getY()-p1.getY())/tileSize);
        }
        return imageToProj;
    }


    private class ImageFetcher implements Runnable {
        private final String tilePath;
        private final FetchSuccess callback;

        public ImageFetcher(String tilePath, FetchSuccess callback) {
            this.tilePath = tilePath;
            this.callback = callback;
        }

        public void run() {
            try (InputStream in = new URL(tilePath).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
                byte[] temp = new byte[1024];
                while (true) {
                    int r = in.read(temp);
                    if (r < 0) break;
                    out.write(temp, 0, r);
                }
                in.close();
                // The bytes are stored before the state becomes 2, because makeImageReady reads
                // raw as soon as it sees state 2.
                raw = out.toByteArray();
                fetchState.set(2);
                callback.done();
            } catch (Exception ex) {
                logger.warn("Could not fetch "+tilePath);
                // Back to 0 so a later fetchImage can try again, once the five seconds have
                // passed.
                fetchState.set(0);
                errorTime = System.currentTimeMillis();
            }
        }
    }
    
    public interface FetchSuccess {
        public void done();
    };

    public void fetchImage(String serverPrefix, Executor executor, FetchSuccess callback) {
        // compareAndSet lets only one caller move the state from 0 to 1, so each tile has at most
        // one download queued; the URL takes the form prefix/zoom/nx/ny.png.
        if (System.currentTimeMillis() - errorTime > 5000L && fetchState.compareAndSet(0, 1)) {
            executor.execute(new ImageFetcher(serverPrefix + "/" + zoom + "/" + nx + "/" + ny + ".png", callback));
        }
    }

    public boolean makeImageReady() {
        // Decodes only after a download has finished; otherwise the call returns false and takes
        // no reference.
        if (image == null && fetchState.get() == 2) {
            image = new ImageIcon(raw).getImage();
        }
        if (image != null) {
            imageRefCount++;    // must be matched by release below
            return true;
        }
        return false;
    }

    private static Point2D toProj(int nx, int ny, int zoom, IMapProj mapProj) {
        return mapProj.geoToProj(toGeo(nx, ny, zoom));
    }

    // convert tile indices to geographic coordinates (in radians)
    private static Point2D toGeo(int nx, int ny, int zoom) {
        // Worked example at zoom 1, where scale is 1: nx=1 gives longitude π(1−1)=0, ny=0 gives
        // the grid's top latitude atan(sinh π), and ny=1 gives atan(sinh 0)=0.
        double scale = 2.0 / (1 << zoom);
        return new Point2D.Double(Math.PI * (scale * nx - 1.0), Math.atan(Math.sinh(Math.PI * (1.0 - scale * ny))));
    }

    void releaseImage() {
        // At zero the decoded image goes, but raw stays, so the next makeImageReady decodes it
        // again without downloading.
        if (--imageRefCount == 0) {
            image = null;
        }
    }

    /**
     * Two tiles are equal when their indices match, the same test TileKey uses.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Tile) {
            Tile that = (Tile) obj;
            return nx == that.nx && ny == that.ny && zoom == that.zoom;
        }
        return false;
    }

    public int hashCode() {
        return (ny*0x3B9 + nx)*17 + zoom;
    }

    public String toString() {
        return "/"+zoom+"/"+nx+"/"+ny;
    }
}
