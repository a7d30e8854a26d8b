/*
 * Maps nation names to flag icons, filled from numbered client parameters.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class NationalityFlags extends HashMap<String,ImageIcon>
{
	private static final Logger logger = Logger.getLogger(NationalityFlags.class);

	public void readParams(ClientParameters params,String prefix)
	{
		logger.debug("NationalityFlags reading: " + prefix);
		// Indices 0 to 999 are probed independently, so gaps are allowed, and a later entry for
		// the same nation replaces an earlier one.
		for(int i = 0; i < 1000 ; i++)
		{
			if(params.isParameter(prefix + "Nation" + i))
			{
				String nation = params.getParameter(prefix + "Nation" + i);
				URL  flagurl = params.getParameterURL(prefix + "Nation" + i + "Flag");
				ImageIcon flag = MapLayerRasterMap.loadImage(flagurl, null);
				// Flags that fail to load are left out.
				if(flag != null)
					put(nation,flag);
			}
		}
	}
}
