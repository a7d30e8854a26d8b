package com.cydanex.data.grib;

/**
 * A regular lon/lat grid: the first point is (lo1, la1), rows of nx values run in steps of dx
 * degrees, successive rows in steps of dy degrees (negative for rows running southwards).
 */
public class GeoDataAtSimple implements IGeoDataAt
{
	private final long time;
	private final double lo1;
	private final double la1;
	private final double dx;
	private final double dy;
	private final float[] values;
	private final int nx;
	private final int ny;

	public GeoDataAtSimple(long time, double lo1, double la1, double dx, double dy, float[] values, int nx)
	{
		this.time = time;
		this.lo1 = lo1;
		this.la1 = la1;
		this.dx = dx;
		this.dy = dy;
		this.values = values;
		this.nx = nx;
		// Integer division ignores values beyond the last full row. nx 0 throws an
		// ArithmeticException.
		this.ny = values.length / nx;
	}

	public long getTime()
	{
		return time;
	}

	/**
	 * Bilinear interpolation between the four surrounding grid points; NaN outside the grid.
	 */
	public float getData(double lon, double lat)
	{
		// Longitudes are compared modulo 360, so grids given in 0..360 serve -180..180 too.
		double x = (lon - lo1) % 360.0;
		if (x < 0)
		{
			x += 360.0;
		}
		// Example: lo1 350, dx 1, lon 5 gives x = -345 + 360 = 15, so fx 15.
		double fx = x / dx;
		double fy = (lat - la1) / dy;
		if (fx > nx - 1 || fy < 0 || fy > ny - 1)
		{
			return Float.NaN;
		}
		// Clamped so that ix+1 stays in range. At fx = nx-1 this gives ix = nx-2 and tx = 1, which
		// lands exactly on the last column.
		int ix = Math.min((int) fx, Math.max(nx - 2, 0));
		int iy = Math.min((int) fy, Math.max(ny - 2, 0));
		double tx = fx - ix;
		double ty = fy - iy;
		int ix1 = Math.min(ix + 1, nx - 1);
		int iy1 = Math.min(iy + 1, ny - 1);
		double top = values[iy * nx + ix] * (1 - tx) + values[iy * nx + ix1] * tx;
		double bottom = values[iy1 * nx + ix] * (1 - tx) + values[iy1 * nx + ix1] * tx;
		return (float) (top * (1 - ty) + bottom * ty);
	}
}
