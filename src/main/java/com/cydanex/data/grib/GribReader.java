/*
 * Decodes edition 1 GRIB data from a URL and passes each record with a supported time to a
 * callback as a regular grid of values tagged with its forecast time. Each record's product
 * section gives the time and decimal scale, and its grid section gives the data offsets and grid
 * geometry. Records with unsupported time ranges or units are skipped with a warning, and other
 * editions produce no callbacks.
 */
package com.cydanex.data.grib;

import com.imagero.uio.RandomAccessInput;
import com.imagero.uio.UIOStreamBuilder;
import com.cydanex.autolog.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ucar.grib.GribChecker;
import ucar.grib.NoValidGribException;
import ucar.grib.NotSupportedException;
import ucar.grib.grib1.Grib1Data;
import ucar.grib.grib1.Grib1GridDefinitionSection;
import ucar.grib.grib1.Grib1Input;
import ucar.grib.grib1.Grib1ProductDefinitionSection;
import ucar.grib.grib1.Grib1Record;

public class GribReader {
	
	private static final Logger log = Logger.getLogger(GribReader.class);
	
	/**
	 * GRIB1 parameter numbers, matched against the first argument of DataCallback.gotData.
	 */
	public static final int parameterPressure = 2;
	public static final int parameterWindU = 33;
	public static final int parameterWindV = 34;
	
	public interface DataCallback
	{
		void gotData(int parameter, IGeoDataAt data);
	}

	/**
	 * Returns null for any unit other than hour, which makes get skip the record; for example,
	 * base 00:00 with offset 6 gives 06:00.
	 */
	private static Date addTimeOffset(Date baseTime, String timeUnit, int offset)
	{
		Date forecastDate = null;
		if ("hour".equalsIgnoreCase(timeUnit))
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(baseTime);
			cal.add(Calendar.HOUR, offset);
			forecastDate = cal.getTime();
		}
		else
		{
			log.warn("Time unit: '" + timeUnit + "' not supported");
		}
		return forecastDate;
	}
	
	private static byte[] readAll(URL url) throws IOException 
	{
		InputStream is = url.openStream();
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((count = is.read(buf)) > 0)
			{
				baos.write(buf, 0, count);
			}
			return baos.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
	
	public static void get(URL url, DataCallback callback) throws IOException, NotSupportedException, NoValidGribException
	{
		UIOStreamBuilder builder;
		if ("file".equalsIgnoreCase(url.getProtocol()))
		{
			builder = new UIOStreamBuilder(url);
		}
		else
		{
			// Other protocols are read whole first, so the builder works over a byte array.
			builder = new UIOStreamBuilder(readAll(url));
		}
		RandomAccessInput in = builder.setByteOrder(0x4d4d).create();
		try
		{
			int edition = GribChecker.getEdition(in);
			if (edition == 1)
			{
				// Rewinds to the start, since the edition check has read from the same input.
				in.seek(0);
				Grib1Input grib1Input = new Grib1Input(in);
				grib1Input.scan(false,false);
				ArrayList<Grib1Record> records = grib1Input.getRecords();
				for(Grib1Record record : records)
				{
					Grib1ProductDefinitionSection pds = record.getPDS();
					Grib1GridDefinitionSection gds = record.getGDS();
					Date baseTime = pds.getBaseTime();
					Date forecastDate = null;
					int timeRange = pds.getTimeRange();
					// Ranges 0 and 10 take P1, range 1 is the base time itself, and 4 and 5 take
					// P2. Any other range leaves the date null.
					switch(timeRange)
					{
					case 0:
					case 10:
						forecastDate = addTimeOffset(baseTime, pds.getTimeUnit(), pds.getP1());
						break;
					case 1: // initialisation
						forecastDate = baseTime;
						break;
					case 4:
					case 5:
						forecastDate = addTimeOffset(baseTime, pds.getTimeUnit(), pds.getP2());
						break;
					case 2:
					case 3:
					default:
						log.warn("Time range: " + pds.getTimeRangeString() + " not supported");
						break;
					}
					if (forecastDate != null)
					{
						Grib1Data grib1Data = new Grib1Data(in);
						log.info("Offset: " + record.getDataOffset());
						log.info("DecScale: " + pds.getDecimalScale());
						log.info("BMS: " + pds.bmsExists());
						// The GDS lies right before the data. Given only one offset, the decoder guesses
						// from the section length whether it points at a GDS, which fails for small grids.
			            float[] values =
			                    grib1Data.getData(
			                        record.getDataOffset() - gds.getLength(),
			                        record.getDataOffset(),
			                        pds.getDecimalScale(),
			                        pds.bmsExists());
						// The grid origin is Lo1/La1, the steps are Dx/Dy, and the row width is Nx.
						// Rows run southwards unless scan mode bit 0x40 is set.
						double dy = (gds.getScanMode() & 0x40) == 0 ? -gds.getDy() : gds.getDy();
						// The forecast time is passed as milliseconds since the epoch.
						GeoDataAtSimple data = new GeoDataAtSimple(forecastDate.getTime(), gds.getLo1(), gds.getLa1(), gds.getDx(), dy, values, gds.getNx());
			            callback.gotData(pds.getParameterNumber(), data);	
			            log.info("Value count: " + values.length);
					}
				}
			}
		}
		finally
		{
			// Runs on every path, including decoding exceptions.
			in.close();
		}
	}
}
