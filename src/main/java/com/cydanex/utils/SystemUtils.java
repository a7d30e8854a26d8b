package com.cydanex.utils;

import com.cydanex.autolog.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Facts about this installation.
 */
public class SystemUtils
{
	private static final Logger logger = Logger.getLogger(SystemUtils.class);

	/**
	 * This installation's id, kept in ~/.cydanex-uuid; made on first use.
	 */
	public static final UUID globalUUID = loadGlobalUUID(new File(System.getProperty("user.home"), ".cydanex-uuid"));

	/**
	 * Runs once, during class initialization, so a slow or failing home directory delays the first
	 * use of this class.
	 */
	private static UUID loadGlobalUUID(File file)
	{
		try
		{
			// trim allows a trailing newline; content that is not a UUID goes to the catch below
			// and the file is left as it is.
			if (file.exists())
				return UUID.fromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
			UUID id = UUID.randomUUID();
			// Written without a trailing newline.
			Files.write(file.toPath(), id.toString().getBytes(StandardCharsets.US_ASCII));
			return id;
		}
		catch (IOException | IllegalArgumentException e)
		{
			// The id then lasts only for this run
			logger.warn("Cannot read or write " + file, e);
			return UUID.randomUUID();
		}
	}
}
