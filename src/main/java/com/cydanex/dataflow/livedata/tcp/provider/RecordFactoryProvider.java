/*
 * Maps a record id read from the connection to the record class that decodes its body. This covers
 * records sent by the client as well as by the server. Each case passes the body buffer to that
 * record's decoding constructor.
 */
package com.cydanex.dataflow.livedata.tcp.provider;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.EventRaceWithData;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.HandleAlias;
import com.cydanex.dataflow.livedata.tcp.HandleWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.UTCTime;
import com.cydanex.protocol.session.KeepAlive;

import java.nio.ByteBuffer;

/**
 * Decodes the records of the live data connection, in both directions.
 */
public class RecordFactoryProvider implements IRecordFactory {

	@Override
	public IRecord create(int id, ByteBuffer body) {
		// Case labels need the id fields to be compile-time constants, and two equal ids would not
		// compile.
		switch (id) {
		case SignIn.id: return new SignIn(body);
		case Shutdown.id: return new Shutdown(body);
		case UTCTime.id: return new UTCTime(body);
		// KeepAlive is built without reading the body.
		case KeepAlive.id: return new KeepAlive();
		case LiveDataRequest.id: return new LiveDataRequest(body);
		case LiveDataRequestResponse.id: return new LiveDataRequestResponse(body);
		case ConnectionStatus.id: return new ConnectionStatus(body);
		case HandleAlias.id: return new HandleAlias(body);
		case HandleWithData.id: return new HandleWithData(body);
		case EventWithData.id: return new EventWithData(body);
		case EventRaceWithData.id: return new EventRaceWithData(body);
		// An id not listed gives null, and the caller of create decides what to do with it.
		default: return null;
		}
	}
}
