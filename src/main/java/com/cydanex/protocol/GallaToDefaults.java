package com.cydanex.protocol;

import com.cydanex.utils.Duration;

/**
 * DefaultTimeout is three DefaultKeepAlive intervals, 30 s against 10 s, so one or two late
 * keep-alive records do not close a connection.
 */
public class GallaToDefaults {

	/** Wait before connecting again after a failed connect */
	public static final Duration DefaultReconnect = new Duration(5, Duration.Unit.SECONDS);
	/** Interval at which the peer is asked to send keep-alive records */
	public static final Duration DefaultKeepAlive = new Duration(10, Duration.Unit.SECONDS);
	/** A connection on which nothing arrives for this long is closed */
	public static final Duration DefaultTimeout = new Duration(30, Duration.Unit.SECONDS);
}
