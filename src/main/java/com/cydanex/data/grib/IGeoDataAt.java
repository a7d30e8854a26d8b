package com.cydanex.data.grib;

/**
 * One gridded field valid at one time.
 */
public interface IGeoDataAt
{
	/**
	 * The single time this field is valid at.
	 */
	long getTime();

	/**
	 * Lon and lat in degrees; NaN where the field has no data.
	 */
	float getData(double lon, double lat);
}
