package com.cydanex.dataflow.livedata.provider;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URI;

public class LiveDataProviderFactory {

	/**
	 * @param uri tcp://HOST:PORT, or null for no live data
	 * @return A provider that reconnects after losing the connection, or null when uri is null
	 */
	public static ILiveDataProvider createFromUri(URI uri, IOService io, String user, String password) throws MalformedURLException {
		if (uri == null)
			return null;
		// URI gives -1 for a missing port. That is refused here, so no default port is assumed.
		if (!"tcp".equals(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0)
			throw new MalformedURLException("Live data URI must be tcp://HOST:PORT: " + uri);
		// Providers made here always reconnect.
		return new LiveDataProviderTCP(io, new InetSocketAddress(uri.getHost(), uri.getPort()), true, user, password);
	}
}
