package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.map.IMapProj;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Keeps positions in a doubly linked list by sample time: posLatest holds the latest sample,
 * posEarliest the earliest, and next points toward later samples.
 */
public class GPSDataSet implements IGPSDataHandler
{	
	public GPSPos posLatest=null;
	public GPSPos posEarliest=null;

	protected GPSPos currentPos = null;				// pointer to current GPSPos (next to currentTime)
	private long currentTimems = 0;				// Game-time in ms
	private IMapProj mapProj;

	LinkedList<IGPSFilter> filters;

	public GPSDataSet(IMapProj mapProj)
	{
		this.mapProj = mapProj;
		filters = new LinkedList<IGPSFilter>();
	}
	
	/**
	 * Inserts a position, then lets every registered filter adjust it in registration order. On an
	 * equal timestamp the filters get the existing node that was updated.
	 */
	public void newCompetitorPos(UUID competitor_id, long time, PositionCompressed pos, double offset) {
		GPSPos gpsPos = new GPSPos(0, new Date(time),new Point2D.Double(pos.getLon(), pos.getLat()),pos.getSpeed(),pos.getDir(),pos.getHeight(),mapProj, offset);
		gpsPos = insertGPSPos(gpsPos);
		// The position kept for currentTimems may be outdated by the new one.
		currentTimems = Long.MIN_VALUE;
		for (IGPSFilter filter : filters) {
			filter.filterGPSPos(this, gpsPos);
		}
	}
	
	public GPSPos insertGPSPos(GPSPos posNew)
	{
		GPSPos pres;
		if (posLatest!=null)						// there are already GPSPos
		{
    		// This is the fast path for data arriving in time order: a sample newer than all
    		// others becomes the head.
    		if (posNew.sampletime.after(posLatest.sampletime))	// new pos is later than latest one
    		{							// pre: temp-pos can't be first
    			posNew.prev=posLatest;
    			posLatest.next = posNew;		// insert as new latest
    			posLatest = posNew;
    			return posNew;
    		}
    		else							// not first (later), go through backwards
    		{
    			pres=posLatest;
    			while (pres!=null)
    			{
    				// A duplicate timestamp updates the stored node instead of adding a second
    				// one.
    				if (pres.sampletime.getTime() == posNew.sampletime.getTime())	// equal time
                    {
                        pres.SetPosData(posNew);	// overwrite existing pos with new values
                        return pres;
                    }
    				else if (pres.sampletime.before(posNew.sampletime))
    				{						// new GPSPos is later than pres
    					posNew.prev = pres;
    					posNew.next = pres.next;
        				pres.next.prev=posNew;
    					pres.next = posNew;		// insert new pos
    					return posNew;
    				}
    				pres = pres.prev;
        		}
    			
				// still not inserted -> earliest of all pos
				// pre: temp-pos can't be lastpos
    			posNew.next = posEarliest;			// insert as new earliest
    			// The sample is older than all others and becomes the tail.
    			posEarliest.prev = posNew;
				posEarliest = posNew;
				return posNew;
    		}
        }
		else 						// no pos yet!
		{
			posLatest=posNew;
			posEarliest=posNew;
			return posNew;
		}
	}


	public GPSPos getPos(long timems)	// returns position of GPS (at interpolated?) time timems
	{
        if (getCurrentTimems()==timems)   // belongs to currentPos
            return currentPos;
        else                            // (maybe) belongs to currentpos
            return getPos(timems,currentPos);
	}
	
	
	/**
	 * Only nodes with connectPrev or connectNext count as fixes. If no fix sits exactly at timems,
	 * the result is a temp node interpolated between pres and connectPrev. It is not linked into
	 * the list and is not used as a starting point on later calls.
	 */
	public GPSPos getPos(long timems, GPSPos lastUsed)	// returns position of GPS (at interpolated?) time timems
	{
		GPSPos pres = lastUsed;
		GPSPos potp = null;
		if (pres==null)					// no given start value -> start from latest
			pres=posLatest;
		else if (pres.temp)				// given start value is interpolated (marked as temp) -> start from next
				pres = pres.next;
		if (pres!=null)
		{           						// go through new from start-pos
			if (pres.sampletime.getTime() == timems)
			{                   			// found fix pos with equal time
                if ((pres.connectPrev!=null)||
					(pres.connectNext!=null))
                    return pres;
			}
			else if (pres.sampletime.getTime() < timems) 	// wanted time later than pres
			{
				boolean stopbool = false;
				for (int i=0;(pres.next!=null)&&(!stopbool);i++)
				{								// pre: temp pos can't be last pos
					if (pres.connectNext!=null)
						pres = pres.connectNext;
					else
						pres = pres.next; 		// set to next (for loop)
                    if (pres.sampletime.getTime() < timems)  // wanted time later than next fixed pos
					{
						if (pres.connectPrev!=null)
						{
							potp = pres; 	// use to-be-interpolated as potential result, go on
						}
					}
                    else if (pres.sampletime.getTime()==timems) // equal time, non-interpolated
                    {
                        if (pres.connectPrev!=null)
                            return pres; 	// return this value
                    }
                    else if ((pres.sampletime.getTime()>timems)&&(pres.connectPrev!=null)&&(pres.connectPrev.sampletime.getTime()<=timems))
                    {
                        potp = interpolateGPSPos(timems,pres,pres.connectPrev);
                        potp.temp =  true;			//-- set temp value (since its only needed once!)
						potp.next = pres;
						potp.prev = pres.connectPrev;
						return potp;
                    }
				}
				if (potp!=null)
					return potp;
			}

			// Searches back toward older fixes. With no fix at or before timems it returns null.
			while (pres!=null) 			// wanted time earlier than pres -- older ones (normal sorting)
			{
				if (pres.connectPrev!=null)
				{
					if (pres.sampletime.getTime()<=timems)
					{
                        return pres;		// exact hit (or first)
                    }
					else if (pres.connectPrev.sampletime.getTime()<timems)	// pres is later than wanted time, connectPres is earlier or hit
					{
						potp = interpolateGPSPos(timems,pres,pres.connectPrev);
						potp.temp =  true;			//-- set temp value (since its only needed once!)
						potp.next = pres;
						potp.prev = pres.connectPrev;
						return potp;
					}
					pres = pres.connectPrev;
				}
				else
					pres = pres.prev;			// e.g. temp point without connection -> not used
			}
			return null;						// nothing found
		}
		else
			return null;						// no values -> null
	}

	/**
	 * Blends two headings in degrees, taking the short way round. For example, pres 350, prev 10,
	 * a 0.5 gives (0.5*-10+0.5*10)=0, not 180.
	 */
	public static double interpolate_direction(double pres, double prev, double a){
		double dir;
		if(pres-prev > 180){
			dir = (1-a)*(pres-360)+(a)*(prev);
			if(dir < 0){
				dir = dir+360;
			}
		}
		else if(pres - prev < -180){
			dir = (1-a)*(pres+360)+(a)*(prev);
			if(dir > 360){
				dir = dir-360;
			}
		}
		else{
			dir = (1-a)*(pres)+(a)*(prev);
		}
		return dir;
	}

	public GPSPos interpolateGPSPos(long interpTimems, GPSPos pres, GPSPos prev) 
	{
		// a is the fraction of the interval measured back from pres. For example, prev at 1000,
		// pres at 2000, interp at 1250 gives a=0.75, so 75% prev. Equal sample times would divide
		// by zero.
		double a = (double)(pres.sampletime.getTime()-interpTimems)/(pres.sampletime.getTime() - prev.sampletime.getTime());

		GPSPos res = new GPSPos(prev.gpsID,new Date(interpTimems),new Point2D.Double((1-a)*pres.geo.getX() + a*prev.geo.getX(), (1-a)*pres.geo.getY() + a*prev.geo.getY()),(1-a)*pres.speed + a*prev.speed,interpolate_direction(pres.direction, prev.direction, a), (1-a)*pres.height + a*prev.height,mapProj, (1-a)*pres.offset + a*prev.offset);
		res.next=pres;						// linked to original points
		res.prev=prev;
		int i = 0;
		while (i < prev.speedAvg.length) {
			res.speedAvg[i] = (1-a)*pres.speedAvg[i] + a*prev.speedAvg[i];
			i += 1;
		}
		return res;
	}
	
	protected GPSPos setCurrentPos(GPSPos pres)
	{
		currentPos = pres;
		return currentPos;
	}
	
	public GPSPos getCurrentPos()
	{
		return currentPos;
	}
	
	//
	// Main Method to get current GPS-position at a given Game-Time (currentTimems)
	//  (get GPSPos closest to given currentTimems, if none exists get interpolated value)
	//
	public GPSPos getCurrentPos(long currentTimems)
	{
		GPSPos cur = getPos(currentTimems);
		setCurrentTimems(currentTimems);
		setCurrentPos(cur);
		return currentPos;
	}
	
	public void registerGPSFilter(IGPSFilter filter) {
		filters.add(filter);
	}
	
	public void unregisterGPSFilter(IGPSFilter filter) {
		filters.remove(filter);
	}

	public long getCurrentTimems() {
		return currentTimems;
	}

	public void setCurrentTimems(long currentTimems) {
		this.currentTimems = currentTimems;
	}
}
