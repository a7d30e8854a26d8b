package com.cydanex.dataflow.storeddata;

import com.cydanex.asio.IOService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;

/*******************************************************************************
 * Builds the stored-data provider for a stored-uri.
 ******************************************************************************/
public class StoredDataProviderFactory {

  /**
   * Null for a null URI. A file: URI of a directory gives the provider of the streams stored in
   * it (StoredDataProviderDirectory).
   */
  public static IStoredDataProvider createFromUri(URI uri, IOService io) throws FileNotFoundException, MalformedURLException {
    if (uri == null) {
      return null;
    }
    // Only file: URIs are accepted; any other scheme, or none, fails here before the file system
    // is touched.
    if (!"file".equals(uri.getScheme())) {
      throw new MalformedURLException("Unsupported stored data URI " + uri);
    }
    // File(URI) throws IllegalArgumentException for a file: URI that is not absolute or has an
    // authority, query or fragment.
    File directory = new File(uri);
    if (!directory.isDirectory()) {
      throw new FileNotFoundException("No stored data directory " + directory);
    }
    // The directory provider is returned wrapped in StoredDataProviderNested, not on its own.
    return new StoredDataProviderNested(new StoredDataProviderDirectory(directory));
  }
}
