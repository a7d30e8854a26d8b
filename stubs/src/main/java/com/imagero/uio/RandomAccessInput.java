/*
 * Stand-in for the Imagero UIO library (com.imagero.uio), which is not available. Written here
 * from its only caller, com.cydanex.data.grib.GribReader: the input is a
 * ucar.unidata.io.RandomAccessFile over bytes held in memory, so the netcdf GRIB decoder reads it
 * directly.
 */
package com.imagero.uio;

import ucar.unidata.io.InMemoryRandomAccessFile;

public class RandomAccessInput extends InMemoryRandomAccessFile
{
	public RandomAccessInput(String location, byte[] data)
	{
		super(location, data);
	}
}
