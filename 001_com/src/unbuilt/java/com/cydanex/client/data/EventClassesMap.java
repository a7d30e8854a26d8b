/*
 * Collects event classes from <event>Class<i>UUID and <event>Class<i>Name for i 0 to 999, keeping
 * insertion order. Entries without a name are skipped, and a repeated UUID keeps its first name.
 */
package com.cydanex.client.data;

import com.cydanex.utils.programparameters.ClientParameters;

import java.util.LinkedHashMap;
import java.util.UUID;

public class EventClassesMap extends LinkedHashMap<UUID, EventClass>
{
	public void readParams(ClientParameters par, String eventName)
	{
		for (int i = 0; i < 1000; i++)
		{
			if (par.isParameter(eventName+"Class"+i+"UUID"))
			{
				UUID uuid = par.getParameterUUID(eventName+"Class"+i+"UUID");
				if (par.isParameter(eventName+"Class"+i+"Name"))
				{
					String name = par.getParameter(eventName+"Class"+i+"Name");
					EventClass ec = this.get(uuid);
					if (ec == null)
					{
						ec = new EventClass(name,uuid);
						this.put(uuid, ec);
					}
				}
			}
		}
	}
	
}
