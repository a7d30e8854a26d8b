/*
 * Maps each nation string to a flag icon, read from <event>Nation<i> and <event>Nation<i>Flag for
 * i 0 to 999. Images load synchronously through MapLayerRasterMap.loadImage. A nation whose flag
 * loads as null is left out, and a repeated nation keeps the last flag loaded.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;
import com.cydanex.utils.programparameters.ClientParameters;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class NationalityFlags extends HashMap<String, ImageIcon>
{
	private static final Logger logger = Logger.getLogger(NationalityFlags.class);

	public NationalityFlags()
	{
		super();
	}

	public void readParams(ClientParameters par, String eventName)
	{
		logger.debug("NationalityFlags reading: " + eventName);
		for (int i = 0; i < 1000; i++)
		{
			// read Nation<i> and corresponding flag-image from parameters
			if (par.isParameter(eventName + "Nation" + i))
			{
				String nation = par.getParameter(eventName + "Nation" + i);
				URL url = par.getParameterURL(eventName + "Nation" + i + "Flag");
				ImageIcon flag = MapLayerRasterMap.loadImage(url, null);
				if (flag != null)
				{
					this.put(nation, flag);
				}
			}
		}
	}

}
