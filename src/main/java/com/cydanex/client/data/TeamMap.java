package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.util.HashMap;
import java.util.UUID;

/**
 * Teams of the event by UUID, read from the Team1 to Team999 parameters under a path prefix.
 */
public class TeamMap extends HashMap<UUID, Team>
{
    private static final Logger logger = Logger.getLogger(TeamMap.class);

    public void readParams(ClientParameters params, String pathTree, CompetitorMap compMap)
    {
        logger.debug("TeamMap reading: " + pathTree);
        // Scans slots 1 to 999 and skips gaps, so a missing slot does not end the read; teams are
        // keyed by UUID, and a repeated UUID keeps the last team read.
        for (int i = 1; i < 1000; i++)
        {
            if (params.isParameter(pathTree + "Team" + i + "UUID"))
            {
                Team team = new Team();
                team.readParams(params, pathTree + "team" + i, compMap);
                put(team.getUUID(), team);
            }
        }
    }
}
