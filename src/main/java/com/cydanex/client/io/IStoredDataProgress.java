package com.cydanex.client.io;

/**
 * Fetch lifecycle: begin and end come in pairs; progress reports num out of den.
 */
public interface IStoredDataProgress {

	/** Called to indicate fetching of stored data has started */
	void begin();
	
	/** Called as progress is made on stored data fetch */
	void progress(long num, long den);
	
	/** Called when fetching of stored data has finished */
	void end();

	/** Called when fetching of stored data has failed */
	void error(String message);
}
