/*
 * Stand-in for the Imagero UIO library (com.imagero.uio), which is not available. Written here
 * from its only caller, com.cydanex.data.grib.GribReader: it builds a RandomAccessInput over the
 * bytes of a URL or of a byte array.
 */
package com.imagero.uio;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ucar.unidata.io.RandomAccessFile;

public class UIOStreamBuilder
{
	private final String location;
	private final URL url;
	private byte[] data;
	private int byteOrder = 0x4d4d;

	public UIOStreamBuilder(URL url)
	{
		this.location = url.toString();
		this.url = url;
	}

	public UIOStreamBuilder(byte[] data)
	{
		this.location = "bytes";
		this.url = null;
		this.data = data;
	}

	/**
	 * 0x4d4d ("MM") is big-endian, 0x4949 ("II") little-endian.
	 */
	public UIOStreamBuilder setByteOrder(int byteOrder)
	{
		this.byteOrder = byteOrder;
		return this;
	}

	public RandomAccessInput create() throws IOException
	{
		if (data == null)
		{
			try (InputStream is = url.openStream())
			{
				data = is.readAllBytes();
			}
		}
		RandomAccessInput in = new RandomAccessInput(location, data);
		in.order(byteOrder == 0x4949 ? RandomAccessFile.LITTLE_ENDIAN : RandomAccessFile.BIG_ENDIAN);
		return in;
	}
}
