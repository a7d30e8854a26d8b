/*
 * Checks how ClientParameters resolves URLs: file parameters against a server base set by
 * SetupDefaultParameters, the URL path and file-name helpers, and a file URI with one slash. Where
 * a parameter set is needed, example/event.txt is read from a file URL.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class ClientParametersTest
{

    private static ClientParameters example() throws Exception
    {
        return new ClientParameters(new File("example/event.txt").toURI().toURL());
    }

    @Test
    public void filesNamedInAParameterFileOnAServerPortComeFromThatPort() throws Exception
    {
        ClientParameters params = example();
        // After the base is set to an http URL, a file parameter resolves in that server directory
        // and keeps host and port.
        params.SetupDefaultParameters(new URL("http://127.0.0.1:8080/ev/event.txt"));
        assertEquals("http://127.0.0.1:8080/ev/map.png", params.getParameterURL("maplayer1map1").toString());
    }

    @Test
    public void urlHelpersKeepThePortAndTheSlashAfterTheServer() throws Exception
    {
        assertEquals("http://127.0.0.1:8080/ev", ClientParameters.GetURLPath(new URL("http://127.0.0.1:8080/ev/event.txt")).toString());
        assertEquals("http://127.0.0.1:8080/ev/race.txt", ClientParameters.UpdateURLFileName(new URL("http://127.0.0.1:8080/ev/event.txt"), "race.txt").toString());
        // A base whose path is only a slash yields the file name directly after the host's slash.
        assertEquals("http://example.org/race.txt", ClientParameters.UpdateURLFileName(new URL("http://example.org/"), "race.txt").toString());
    }

    @Test
    public void fileUriWithOneSlashStaysAbsolute() throws Exception
    {
        ClientParameters params = example();
        // file:/tmp/stored, with one slash, must give the same URI as the absolute path
        // /tmp/stored.
        params.setParameter("stored-uri", "file:/tmp/stored");
        assertEquals(new File("/tmp/stored").toURI(), params.getParameterURI("stored-uri"));
    }
}
