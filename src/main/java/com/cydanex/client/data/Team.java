/*
 * Groups competitors into a team read from client parameters, along with the team's identity, name
 * and type. readParams links each competitor it finds both ways: the competitor is added to this
 * team's list and given this team through setTeam.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.ImageIcon;

public class Team {
    private static final Logger logger = Logger.getLogger(Team.class);
    
    private UUID uuid;
    
    private String name = "";
    
    protected String nameShort = "";
    
    protected String type = "";
    
    private List<Competitor> competitors = new LinkedList<Competitor>();    
        
    protected ImageIcon teamImage = null;

    protected ImageIcon teamIcon = null;

    public List<Competitor> getTeamCompetitors() {
        return competitors;
    }

    public void readParams(ClientParameters params, String prefix, CompetitorMap compMap) {
        logger.debug("Team reading: " + prefix);
        uuid = params.getParameterUUID(prefix + "UUID");
        // Name and type keep their current values, empty at first, when their key is absent, while
        // the UUID is always read.
        if (params.isParameter(prefix + "name")) name = params.getParameter(prefix + "name");
        if (params.isParameter(prefix + "type")) type = params.getParameter(prefix + "type");
        // Competitor keys are probed for indices 0 through 999 without stopping at a gap, so the
        // numbering need not be contiguous. UUIDs not found in the competitor map are skipped.
        for(int i=0;i<1000;i++) {
            if(params.isParameter(prefix+"comp"+i+"uuid")) {
                UUID cuuid = params.getParameterUUID(prefix+"comp"+i+"uuid");
                Competitor c = compMap.get(cuuid);
                if(c!=null) {
                    competitors.add(c);
                    c.setTeam(this);
                    logger.debug("Team competitor added: " + prefix + " " + c.getUUID());
                }
            }
        }
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
