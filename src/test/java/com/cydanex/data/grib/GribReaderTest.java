/*
 * Checks GribReader on the sample wind file. The first test sorts the decoded fields by parameter
 * into two GeoDataTimeSlices and reads one point from the slice chosen for a time between slices.
 * The second uses RandomAccessFile leak tracking to check that reading leaves the file closed.
 */
package com.cydanex.data.grib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ucar.unidata.io.RandomAccessFile;

public class GribReaderTest
{
	@Test
	public void readsWindAndPicksSliceForTime() throws Exception
	{
		// example/wind.grb: U and V on 10.0..10.2 E x 54.55..54.40 N (0.05 deg, rows north to
		// south), valid at 2026-06-01 06, 09 and 12 UTC.
		List<IGeoDataAt> u = new ArrayList<IGeoDataAt>();
		List<IGeoDataAt> v = new ArrayList<IGeoDataAt>();
		// Any parameter other than the U wind constant goes to the V list, so the test expects the
		// file to hold only these two.
		GribReader.get(new File("example/wind.grb").toURI().toURL(), (parameter, data) -> (parameter == GribReader.parameterWindU ? u : v).add(data));
		GeoDataTimeSlices windU = new GeoDataTimeSlices();
		GeoDataTimeSlices windV = new GeoDataTimeSlices();
		windU.addAll(u);
		windV.addAll(v);
		long at1000 = 1780272000000L + 10 * 3600000L;
		IGeoDataAt u09 = windU.getDataAt(at1000);
		assertEquals(1780272000000L + 9 * 3600000L, u09.getTime());
		// 10.1 E, 54.5 N is itself a grid point: the third column from 10.0 and the second row
		// south of 54.55.
		assertEquals(6.9f, u09.getData(10.1, 54.5), 0.01f);
		assertEquals(2.8f, windV.getDataAt(at1000).getData(10.1, 54.5), 0.01f);
	}

	@Test
	public void closesTheInputAfterReading() throws Exception
	{
		URL url = new File("example/wind.grb").toURI().toURL();
		RandomAccessFile.setDebugLeaks(true);
		try
		{
			GribReader.get(url, (parameter, data) -> {});
			assertFalse(RandomAccessFile.getOpenFiles().contains(url.toString()));
		}
		finally
		{
			RandomAccessFile.setDebugLeaks(false);
		}
	}
}
