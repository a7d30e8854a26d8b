/*
 * Streams GPS records from a server or a file and hands each record to an IGPSDataHandler_SA. Over
 * TCP, connect() sends a text request and runStream() reads binary records until the stream fails,
 * then reconnects. If the server answers -5, runUDP() switches to datagrams, and a
 * GPSDLUDPReqThread keeps resending requests on the same socket until stopUDPReq is set. All of
 * this runs on the loader's own thread, started from the constructor, unless the file constructor
 * is given usethread=false. lastreceivedtimems is shared between reading and reconnecting, so a
 * reconnect resumes at the last sample time.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GPSDataLoader_SA extends Thread
{
    private final static Logger logger = Logger.getLogger(GPSDataLoader_SA.class);
    private URL mtsURL;
    private int mtsPort;
    private int mtspriority = 3;
    /**
     * Chooses the request sent by connect(): 0 asks from lastreceivedtimems, a negative value asks
     * for the last positions, and a positive value asks for that many minutes back.
     */
    private int mtssendmode = 0;
    private long timezoneoffset = 0;
    /**
     * When true, dataIn is a file stream: connect() does nothing, and runStream() returns at end
     * of input instead of reconnecting.
     */
    private boolean datafromfile = false;
    
    private IGPSDataHandler_SA mti;
    private Socket sServer = null;
    /**
     * Created by runUDP() and shared with runUDPReq(), so requests and replies use the same local
     * port.
     */
    private DatagramSocket dgSocket = null;
    
    private int reqIntervalSecs = 20;
    /**
     * Set in runUDP() when the UDP server is also full; this ends the request loop in runUDPReq().
     */
    private boolean stopUDPReq = false;
    private DataInputStream dataIn = null;
    private PrintWriter dataOut = null;
    
    //start with timeback
    public GPSDataLoader_SA(URL argmtsURL,int argport, IGPSDataHandler_SA argmti, int argmtssendmode)
    {
        mtsURL=argmtsURL;
        mtsPort=argport;
        mti = argmti;
        mtssendmode = argmtssendmode;
        logger.info("Connecting to (TCP/UDP) " + mtsURL);
        // The thread starts at once, so run() can use the fields set above before the constructor
        // returns.
        start();
    }
    //start with timeback, specify priority
    public GPSDataLoader_SA(URL argmtsURL,int argport, IGPSDataHandler_SA argmti, int argmtssendmode, int pr)
    {
        mtsURL=argmtsURL;
        mtsPort=argport;
        mti = argmti;
        mtssendmode = argmtssendmode;
        mtspriority = pr;
    	logger.info("Connecting to (TCP/UDP) " + mtsURL);
        start();
    }
    //start with timeback, specify priority and timezoneoffset
    public GPSDataLoader_SA(URL argmtsURL,int argport, IGPSDataHandler_SA argmti, int argmtssendmode, int pr, long argtimezoneoffset)
    {
        mtsURL=argmtsURL;
        mtsPort=argport;
        mti = argmti;
        mtssendmode = argmtssendmode;
        mtspriority = pr;
        timezoneoffset=argtimezoneoffset;
        logger.info("Connecting to (TCP/UDP) " + mtsURL);
        start();
    }
    
    // Import from file - with connection thread
    public GPSDataLoader_SA(URL argURL, IGPSDataHandler_SA argmti)
    {
        try {
            datafromfile = true;
            // The stream opens here, before start(). If opening fails, the catch logs it and no
            // thread is started.
            dataIn = new DataInputStream(new BufferedInputStream(argURL.openStream()));
            mti = argmti;
            logger.info("Connecting to (file) " + argURL);
            start();
        }
        catch (Exception e)
        {
        	logger.error("Could not access file "+argURL+" - (GPSDataLoader:"+e.getMessage()+")");
        }
    }
    
    // Import from file - with or without connection thread
    public GPSDataLoader_SA(URL argURL, IGPSDataHandler_SA argmti, boolean usethread)
    {
        try {
            datafromfile = true;
            dataIn = new DataInputStream(new BufferedInputStream(argURL.openStream()));
            mti = argmti;
            logger.info("Connecting to (file) " + argURL);
            // Without a thread, runStream() runs on the caller's thread and blocks until the file
            // is fully read.
            if (usethread)
            	start();
            else
            	runStream();
        }
        catch (Exception e)
        {
        	logger.error("Could not connect to server "+argURL+" - (GPSDataLoader:"+e.getMessage()+")");
		}
    }
    

    /**
     * Blocks until a TCP connection is open and the request has been sent, retrying every 5
     * seconds. It never returns false, so run() always goes on to runStream().
     */
    private boolean connect()
    {
    	if (datafromfile)
    		return true;
    	else
    	{
	    	while (true)
	        {
	            try
	            {
	                // lastreceivedtimems starts at 1 and only grows when a record arrives. After
	                // data has been received, a reconnect switches to mode 0, which resumes from
	                // the last sample time rather than asking again for a time-back window.
	                if (lastreceivedtimems>2 && mtssendmode>0)
	                    mtssendmode=0;
	                sServer = new Socket(mtsURL.getHost(),mtsPort);
	                dataIn=new DataInputStream(sServer.getInputStream());
	                dataOut = new PrintWriter(new BufferedOutputStream(sServer.getOutputStream(), 1024));
	                
	                logger.info("Opening connection");
	                
	                String msgs = "";
	                logger.info("mtssendmode="+mtssendmode);
	                // For example, mtssendmode=-10 sends LASTPOS:10 and mtssendmode=30 sends
	                // TIMEBACKMINUTES:30.
	                if (mtssendmode==0)
	                    msgs = "MODE:ONLINE\nSTREAMVERSION:1.1\nSTARTTIME:"+ TimeUtils.formatDate(lastreceivedtimems)+"\nPRIORITY:"+mtspriority+"\nENDMODE\n";
	                else if (mtssendmode<0)
	                    msgs = "MODE:ONLINE\nSTREAMVERSION:1.1\nLASTPOS:"+(-mtssendmode)+"\nPRIORITY:"+mtspriority+"\nENDMODE\n";
	                else
	                    msgs = "MODE:ONLINE\nSTREAMVERSION:1.1\nTIMEBACKMINUTES:"+mtssendmode+"\nPRIORITY:"+mtspriority+"\nENDMODE\n";
	                logger.info("GPSDataLoader sending request:\n" + msgs);
	                // The PrintWriter buffers its output, so the flush is what actually puts the
	                // request on the socket.
	                dataOut.write(msgs, 0, msgs.length());
	                dataOut.flush();
	                return true;
	            }
	            catch(Exception e)
	            {
	            	logger.error("(GPSDataLoader:"+e.getMessage()+")");
	            }
	            System.err.println("GPSDataLoader - retrying in 5 seconds.....");
	            try
	            {
	                sleep(5000);    // Wait for 5 seconds before retrying
	            }
	            catch(Exception e) {}
	        }
    	}
    }
    
    
    /**
     * Takes effect only at the next connect(), because the mode is read only while building the
     * request.
     */
    public void setMTSSendMode(int sm)
    {
    	mtssendmode=sm;
    	// TODO: send change-request to server
    }
    
    
    public void run()
    {
    	if (connect())
    		runStream();
    }
    
    
    private int lastGPSData=0;    	// debugging - last received GPS-Data No
    /**
     * Starts at 1 so that the test lastreceivedtimems>2 in connect() is false until real data has
     * arrived.
     */
    private long lastreceivedtimems=1;
    
    /**
     * Each pass of the outer loop reads one connection until an exception ends it. The finally
     * block then closes the streams; the loop returns if reading a file, and otherwise waits and
     * reconnects.
     */
    public void runStream()
    {
        while(true)
        {
            int GPSDataNo=0;
            int GPSID=-1;
            int i=-1;
            long timems=0,rectimems=0;
            float x=0,y=0;
            String sampleTimeStr="";
            float streamversion = 0;
            DateFormat ldatetimeFormat = new SimpleDateFormat("yyyy.MM.dd H:mm:ss");
            ldatetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                while (true)
                {
                    i++;
                    // The first int tells the format apart: -1001 announces version 1.1, and any
                    // other value is already the record number of a version 1.0 record.
                    GPSDataNo = dataIn.readInt();
                    if (GPSDataNo!=-1001)	// not (STREAMVERSION:1.1)
                    	streamversion=1;    // set to STREAMVERSION:1.0
                    
                    // -1 and non-negative numbers skip the switch and are handled by the version
                    // 1.0 branch, whose first record reuses the number just read.
                    if (GPSDataNo<-1)
                    {
                    	switch (GPSDataNo)
                    	{
                    		case -1001:	// STREAMVERSION:1.1
                    			streamversion = dataIn.readFloat();
                    			break;
                    			
                    		case -5:	// full - try UDP
                    			logger.error("TCP-Server is full - trying UDP (max "+GPSID+" already online)");
                    			// runUDP() blocks this thread for the rest of the session; when it
                    			// ends, runStream() returns and does not reconnect over TCP.
                    			runUDP();
                    			return;

                    		default:	// error - leave thread
                    			logger.error("Unknown error connecting to server ("+lastGPSData+")");
                    			return;
                    	}
                    }

                    logger.info("Streamversion: "+streamversion);
                    
                    // The float read from the stream has to be exactly 1.1f; any other value falls
                    // through to the unsupported-version error.
                    if (streamversion==1.1f)
                    {
                    	// Version 1.1 record: int number, long receive time, int GPS ID, long
                    	// sample time, then x, y, h, s and d as floats. Only an exception leaves
                    	// this loop.
                    	while (true)
                    	{
	                        GPSDataNo = dataIn.readInt();
	                        if (GPSDataNo>=0)	// valid GPS-Data
	                        {
		                    	rectimems = dataIn.readLong();
	                            GPSID = dataIn.readInt();
	                            timems = dataIn.readLong();
	                            x = dataIn.readFloat();
	                            y = dataIn.readFloat();
		                        float h = dataIn.readFloat();
		                        float s = dataIn.readFloat();
		                        float d = dataIn.readFloat();
		                        
	                            sampleTimeStr = TimeUtils.formatDate(timems);
	                            String recTimeStr = TimeUtils.formatDate(rectimems);
	                            logger.debug(GPSDataNo+";"+i+";"+GPSID+";"+recTimeStr+";"+sampleTimeStr+";"+x+";"+y+";"+h+";"+s+";"+d);
	                            lastGPSData=GPSDataNo;
	                            // Stored before the handler call so that a reconnect asks for data
	                            // from this sample time onward.
	                            lastreceivedtimems=timems;
		                        mti.newGPSData(GPSDataNo,rectimems,GPSID,timems,x,y,h,s,d);
	                        }
	                        else if (GPSDataNo==-1)	// valid Keepalive Message
	                        {	                        	
		                    	// A keepalive carries only a receive time. It is passed on with
		                    	// all other values set to zero, so the handler can see that the
		                    	// link is alive.
		                    	rectimems = dataIn.readLong();
	                            logger.info("Keepalive message - "+TimeUtils.formatDate(rectimems));
	                            mti.newGPSData(GPSDataNo,rectimems,0,0,0,0,0,0,0);
	                        }
	                        i++;
                    	}
                    }

                    if (streamversion==1.0f)
                    {
                        // first record
                        GPSID = dataIn.readInt();
                        timems = dataIn.readLong();
                        x = dataIn.readFloat();
                        y = dataIn.readFloat();
                        sampleTimeStr = TimeUtils.formatDate(timems);
                        logger.debug(GPSDataNo+";"+i+";"+GPSID+";"+sampleTimeStr+";"+x+";"+y);
                        if (GPSDataNo>=0)	// valid GPS-Data
                        {
                            lastGPSData=GPSDataNo;
                        	mti.newGPSData(lastGPSData,GPSID,timems,x,y);
                        }
                        
                        // Version 1.0 record: int number, int GPS ID, long sample time, float x
                        // and float y; it has no receive time, height, speed or direction.
                        while (true)
                        {
                            GPSDataNo = dataIn.readInt();
                            GPSID = dataIn.readInt();
                            timems = dataIn.readLong();
                            x = dataIn.readFloat();
                            y = dataIn.readFloat();
                            sampleTimeStr = TimeUtils.formatDate(timems);
                            logger.debug(GPSDataNo+";"+i+";"+GPSID+";"+sampleTimeStr+";"+x+";"+y);
                            if (GPSDataNo>=0)	// valid GPS-Data
                            {
                                lastGPSData=GPSDataNo;
                            	mti.newGPSData(lastGPSData,GPSID,timems,x,y);
                            }
                            i++;
                        }
                    }
                    
                    logger.error("Streamversion "+streamversion+" not supported.");
                    break;
                }
            }
            catch(Exception e)
            {
            	// End of stream (EOFException) also lands here, so a finished file and a dropped
            	// connection both leave the read loop this way.
            	System.err.println("Lost connection to server "+mtsURL+" - (GPSDataLoader: "+e.getMessage()+")");
            }
            finally
            {
                // Fields that were never set, such as dataOut and sServer for files, throw on
                // close; the empty catches keep those errors from stopping the other closes.
                try{logger.info("Closing dataIn (finally)");dataIn.close();}catch(Exception e) {}
                try{logger.info("Closing dataOut (finally)");dataOut.close();}catch(Exception e) {}
                try{logger.info("Closing sServer (finally)");sServer.close();}catch(Exception e) {}
            }
    		// if datafromfile -> then done
    		if (datafromfile)
    			return;
    		// else retry connecting (in 5sec)
    		System.err.println("GPSDataLoader - retrying in 5 seconds..... (1)");
    		try
    		{
    			sleep(5000);    // Wait for 5 seconds before retrying
    		}
    		catch(Exception e) {}
    		
    		// Its return value is not needed, because connect() loops until it succeeds.
    		connect();
        }
    }
    
    /**
     * Receives datagrams, each holding an int count followed by that many records in the version
     * 1.1 layout (44 bytes each). It ends only on the server-full reply or on an exception.
     */
    public void runUDP()
    {
        
        // Every packet is received into this one buffer, and ldataIn reads from the same array.
        byte dgpbuf[] = new byte[2000];
        
        try
        {
            dgSocket = new DatagramSocket();
            // The request thread starts only after dgSocket exists, because runUDPReq() sends
            // through it.
            new GPSDLUDPReqThread(this);
            
            ByteArrayInputStream BABuffer = new ByteArrayInputStream(dgpbuf);
            DataInputStream ldataIn =new DataInputStream(BABuffer);
            DatagramPacket gpsPacket;
            int noofGPSData = 0;
            
            int GPSDataNo = -1;
            int GPSID = -1;
            float x=0,y=0;
            long timems = 0, rectimems=0;
            int i = -1;
            int j = 0;
    
    
            while (true)
            {
                gpsPacket = new DatagramPacket(dgpbuf, dgpbuf.length);
                dgSocket.receive(gpsPacket);
                
                // This reads from the start of dgpbuf, because BABuffer was rewound after the
                // previous packet.
                noofGPSData = ldataIn.readInt();
        
				if (noofGPSData==-5) // full
				{
					noofGPSData = ldataIn.readInt();
			        logger.warn("UDP-Server also full - try again later ("+noofGPSData+")");
					// Stops the request thread. The -5 values passed to the handler mark the
					// server as full, not a position.
					stopUDPReq = true;
			        mti.newGPSData(-5, -5, 0, 0, 0);
					return;
				}
                
				j = 0;
                // Reads exactly the number of records announced in the header; any bytes after
                // them are ignored.
                while (j<noofGPSData)
                {
                    i++;
                    j++;
                    GPSDataNo = ldataIn.readInt();
                    rectimems = ldataIn.readLong();
                    GPSID = ldataIn.readInt();
                    timems = ldataIn.readLong();
                    x = ldataIn.readFloat();
                    y = ldataIn.readFloat();
                    float h = ldataIn.readFloat();
                    float s = ldataIn.readFloat();
                    float d = ldataIn.readFloat();
                    if (GPSDataNo>=0)
                    {
                        lastGPSData=GPSDataNo;
                    	mti.newGPSData(GPSDataNo,rectimems,GPSID,timems,x,y,h,s,d);
                    }
                }
    
                // Rewinds to position 0 (the default mark) so that the next packet's header is
                // read from the start of the buffer.
                BABuffer.reset();
            }

        }
        catch (Exception e) 
        {
            System.err.println("Cannot connect to server (receiving UDP-datagram)");
            return;
        }

    }
    
    /**
     * Sends a request datagram every reqIntervalSecs seconds until stopUDPReq is set. The server's
     * replies are read by runUDP().
     */
    public void runUDPReq()
    {
        
        ByteArrayOutputStream tBAbuffer = null;
        DataOutputStream tdBuffer = null;
        try
        {
            tBAbuffer = new ByteArrayOutputStream();
            tdBuffer = new DataOutputStream(tBAbuffer);
            // The payload is a single 8-byte timestamp taken once, so every resend carries the
            // same time value.
            tdBuffer.writeLong(System.currentTimeMillis());
    
            DatagramSocket reqSocket = dgSocket;
            DatagramPacket reqPacket = null;
    
            // The packet goes to the same host and port as the TCP connection.
            reqPacket = new DatagramPacket(tBAbuffer.toByteArray(), tBAbuffer.size(),InetAddress.getByName(mtsURL.getHost()),mtsPort);
    
            while (!stopUDPReq)
            {
                logger.debug("GPSDataLoader sending UDP");
                reqSocket.send(reqPacket);
                // With the default of 20, a request is sent every 20,000 ms.
                sleep(1000*reqIntervalSecs);
            }

        }
        catch (Exception e) 
        {
            System.err.println("Cannot connect to server (sending UDP-request)");
            return;
        }
        finally
        {
            try{tdBuffer.close();}catch(Exception e) {}
        }

    }
    

    // UDP-Request thread    
    
    private class GPSDLUDPReqThread extends Thread {
       
        GPSDataLoader_SA loader;
        
        /**
         * Starts the thread itself, so creating the object is enough to begin sending requests.
         */
        GPSDLUDPReqThread(GPSDataLoader_SA loader) 
        {
            this.loader = loader;
            start();
        }
    
        public void run() 
        {
            loader.runUDPReq();
        }
    }
}
