package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/** Represents a control point, which is a basic event object. Instances of this class
 * are immutable, i.e. once instantiated the data in them doesn't change.
 */
public class ControlPoint extends IdBaseNamed
{
    /**
     * Each class keeps its own key registry, so a key from this method is meant for control point
     * attachments only.
     */
    private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
    
    /** Returns a new Attachment key, which can be used with the 'setAttachment' 
     * and 'getAttachment' methods. */
    static public AttKey newAttKey()
    {
        return attachmentKeys.newKey();
    }
    
    private final boolean        hasTwoPoints; 
    /**
     * Coordinates stay NaN when the three-argument constructor is used, so callers should test
     * with Double.isNaN rather than compare to zero.
     */
    private double lat1 = Double.NaN;
    private double lat2 = Double.NaN;
    private double lon1 = Double.NaN;
    private double lon2 = Double.NaN;
    
    protected ControlPoint(UUID uuid, String name, boolean hasTwoPoints)
    {
        super(uuid, name);
        this.hasTwoPoints = hasTwoPoints;
    }
    
    /**
     * Argument order is lat1, lat2, lon1, lon2, not lat/lon pairs per mark; callers must keep that
     * order.
     */
    protected ControlPoint(UUID uuid, String name, boolean hasTwoPoints, double lat1, double lat2, double lon1, double lon2)
    {
        super(uuid, name);
        this.hasTwoPoints = hasTwoPoints;
        this.lat1 = lat1;
        this.lat2 = lat2;
        this.lon1 = lon1;
        this.lon2 = lon2;
    }
    
    /** Tells whether this control point has got marks on both sides, and a user 
     * of this class should be interested in both of them. */
    public boolean getHasTwoPoints()
    {
        return hasTwoPoints;
    }

    public double getLat1()
    {
        return lat1;
    } 
    
    public double getLat2()
    {
        return lat2;
    } 
    
    public double getLon1()
    {
        return lon1;
    } 
    
    public double getLon2()
    {
        return lon2;
    } 
}
