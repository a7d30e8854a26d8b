/*
 * Holds client settings as a case-insensitive key/value map, loaded from text files of "key:value"
 * lines. The constructor reads the first file, and readParametersFromFile merges further files
 * into the same map, so later values override earlier ones. SetupDefaultParameters derives host
 * and filebase from the parameter file's own URL when they are not set. Typed getters parse the
 * stored string on each call. The URL helpers resolve relative names against filebase. A time zone
 * offset is kept beside the map.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * <B>Conventions:</B>
 * <ol>
 * <li>All keys are stored in lower case
 * </ol>
 */
public class ClientParameters {
	private static final Logger logger = Logger.getLogger(ClientParameters.class);
	/**
	 * Keys are stored lower-cased. Values are stored untrimmed, and the typed getters trim them.
	 */
	private HashMap<String, String> keyvals = null;
	private long timezoneoffset = 0;
	private URL parametersURL;
	
	public ClientParameters(URL parURL) {
		parametersURL = parURL;
		readParametersFromFile(parURL);
	}

	public URL getParametersURL() {
		return parametersURL;
	}

	public void setTimeZoneMillis(long timezoneoffset) {
		this.timezoneoffset = timezoneoffset;
	}

	public long getTimeZoneMillis() {
		return timezoneoffset;
	}

	/**
	 * Each line is split at its first colon only, so values may themselves contain colons, as URIs
	 * do. Lines without a colon are ignored. A key starting with "-" removes that key instead of
	 * setting it. An IOException is logged, not thrown, and any keys read before it stay in the
	 * map.
	 */
	public void readParametersFromFile(URL parURL) {
		logger.debug("Reading parameters from " + parURL);
		if (keyvals == null) {
			keyvals = new HashMap<String, String>();
		}

		BufferedReader parFile = null;
		int linecount = 0;
		int keyvalcount = 0;
		try {
			parFile = new BufferedReader(new InputStreamReader(parURL
					.openStream()));

			String line = "";
			while ((line = parFile.readLine()) != null) {
				String keyval[] = line.split(":", 2);

				if (keyval.length == 2) {
					if (keyval[0].startsWith("-")) {
						// Remove key/value
						String keyToRemove = keyval[0].substring(1);
						String removed = keyvals.remove(keyToRemove.toLowerCase());
						if (removed != null) {
							keyvalcount--;
						}
					} else {
						keyvals.put(keyval[0].toLowerCase(), keyval[1]);
						// Counts puts, not distinct keys, so a key repeated within one file is
						// counted twice.
						keyvalcount++;
					}
				}
				linecount++;
			}

		} catch (IOException e) {
			logger.error("Cannot read parameter file " + e.getMessage());
		} finally {
			logger.debug("Succesfully read " + linecount + " - " + keyvalcount
					+ " parameters");
			try {
				parFile.close();
			} catch (Exception e) {
			}
		}
	}

	public void SetupDefaultParameters(URL parURL) {
		if (isParameter("timezone")) {
			// The timezone value must be a whole number, or getParameterLong throws.
			setTimeZoneMillis(getParameterLong("timezone"));
		}
		if (!isParameter("host")) {
			// try to obtain host name from URL
			if (parURL.getProtocol().startsWith("file")) {
				setParameter("host", parURL.getProtocol() + ":"
						+ parURL.getHost());
			} else {
				setParameter("host", parURL.getProtocol() + "://"
						+ parURL.getAuthority());
			}
		}
		// The directory of the file's path is kept and the file name dropped. For the path
		// "/races/x/params.txt" the split gives "", "races", "x", "params.txt", so filebase
		// becomes "/races/x" after the protocol and authority. For "/params.txt" it becomes empty.
		if (!isParameter("filebase")) {
			// try to obtain file base from URL
			String[] pa = parURL.getPath().split("/");
			String filebase = "";
			if (pa.length > 1) {
				filebase = pa[0];
			}
			for (int i = 1; i < pa.length - 1; i++) {
				filebase += "/" + pa[i];
			}
			if (parURL.getProtocol().startsWith("file")) {
				setParameter("filebase", parURL.getProtocol() + ":"
						+ parURL.getHost() + filebase);
			} else {
				setParameter("filebase", parURL.getProtocol() + "://"
						+ parURL.getAuthority() + filebase);
			}
		}
	}

    /**
     * Returns the URL with its last path element dropped, built the same way as filebase above, or
     * null if the result is malformed.
     */
    public static URL GetURLPath(URL in) {
        String[] pa = in.getPath().split("/");
        String urlpathstr = "";
        if (pa.length > 1) {
            urlpathstr = pa[0];
        }
        for (int i = 1; i < pa.length - 1; i++) {
            urlpathstr += "/" + pa[i];
        }

        try {
            if (in.getProtocol().startsWith("file")) {
                return new URL(in.getProtocol() + ":"
                        + in.getHost() + urlpathstr);
            } else {
                return new URL(in.getProtocol() + "://"
                        + in.getAuthority() + urlpathstr);
            }
        } catch (MalformedURLException e1) {
            return null;
        }
    }

    /**
     * Replaces the last path element, so "/a/b.txt" with "c.txt" becomes "/a/c.txt". Returns null
     * if the result is malformed.
     */
    public static URL UpdateURLFileName(URL in, String newFileName) {
        String[] pa = in.getPath().split("/");
        String urlpathstr = "";
        // A path of just "/" splits to no elements, so the name goes right after that slash.
        if (pa.length == 0) {
            urlpathstr += "/" + newFileName;
        } else {
            urlpathstr = pa[0];
            for (int i = 1; i < pa.length - 1; i++) {
                urlpathstr += "/" + pa[i];
            }
            urlpathstr += "/" + newFileName;
        }

        try {
            if (in.getProtocol().startsWith("file")) {
                return new URL(in.getProtocol() + ":"
                        + in.getHost() + urlpathstr);
            } else {
                return new URL(in.getProtocol() + "://"
                        + in.getAuthority() + urlpathstr);
            }
        } catch (MalformedURLException e1) {
            return null;
        }
    }

	public String setParameter(String key, String value) {
		if (keyvals == null) {
			keyvals = new HashMap<String, String>();
		}
		logger.debug("Set parameter (key,value)=(" + key + "," + value + ")");
		// Returns the previous value for the key, or null if there was none.
		return keyvals.put(key.toLowerCase(), value);
	}

    public boolean isParameter(String key) {
        return keyvals.containsKey(key.toLowerCase());
    }

	public String getParameter(String key) {
		return keyvals.get(key.toLowerCase());
	}

    /**
     * The key must be present, or trim throws. A value that is not a UUID is packed from its first
     * eight characters. Each character shifts in 8 bits, with characters 0-3 going into the high
     * half and 4-7 into the low half. So "ab" gives a high half of 97*256+98 = 24930 and a low
     * half of 0. Anything past eight characters is ignored.
     */
    public UUID getParameterUUID(String key) {
        String value = keyvals.get(key.toLowerCase()).trim();
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ex) {
            // Pack the first characters of the value into the UUID bits
            long mostsig = 0;
            long leastsig = 0;
            int i=0;
            for (; i<value.length() && i<4; i++) {
                mostsig = mostsig*256 + value.charAt(i);
            }
            for ( ; i<value.length() && i<8; i++) {
                leastsig = leastsig*256 + value.charAt(i);
            }

            UUID res = new UUID(mostsig,leastsig);
            logger.warn("Key: "+key+" is not a valid UUID, trying to recover");
            logger.warn("  value "+value+" becomes UUID="+res.toString());
            return res;
        }
    }

	public URL makeProperURL(String value) {
		if (value.startsWith("http://") || value.startsWith("file://")) {
			// great do nothing
		} else if (isParameter("filebase")) {
			// test new file name in filebase
			value = getParameter("filebase") + "/" + value;
		}
		return nameToUrl(value);
	}

	public URL getParameterURL(String key) {
		return makeProperURL(keyvals.get(key.toLowerCase()).trim());
	}

	/**
	 * These getters need the key to be present, since a missing key makes trim throw. Badly
	 * formatted numbers throw NumberFormatException.
	 */
	public float getParameterFloat(String key) {
		return Float.parseFloat(keyvals.get(key.toLowerCase()).trim());
	}

	public double getParameterDouble(String key) {
		return Double.parseDouble(keyvals.get(key.toLowerCase()).trim());
	}

	public int getParameterInt(String key) {
		return Integer.parseInt(keyvals.get(key.toLowerCase()).trim());
	}

	public long getParameterLong(String key) {
		return Long.parseLong(keyvals.get(key.toLowerCase()).trim());
	}

	/**
	 * Reads an integer, and any non-zero value is true. Text such as "true" throws
	 * NumberFormatException.
	 */
	public boolean getParameterBoolean(String key) {
		return 0 != Integer.parseInt(keyvals.get(key.toLowerCase()).trim());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as UTC and returns epoch milliseconds. The stored timezone
	 * offset is not applied. Returns -1 when the key is missing or does not parse.
	 */
	public long getParameterDateLong(String key) {
		if (keyvals.containsKey(key.toLowerCase())) {
			try {
				DateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date datetime = formatter.parse(keyvals.get(key.toLowerCase()));
				return datetime.getTime();

			} catch (ParseException e) {
				logger.warn("Cannot parse date parameter " + key + " - "
						+ e.getMessage());
			}
		}
		return -1;
	}

	public URI getParameterURI(String key) {
        if (keyvals.containsKey(key.toLowerCase())) {
            String st = keyvals.get(key.toLowerCase());
            try {
                // "-" explicitly means no URI.
                if ("-".equals(st)) {
                    return null;
                }
                // A value with no colon is resolved as a relative name through filebase.
                if (st.indexOf(':') < 0) {
                    // One way of hacking to do "relative file path"
                    return getParameterURL(key).toURI();
                }
                if (st.startsWith("file:/")) {
                    // Drops "file:", so "file:/tmp/x" and "file:///tmp/x" become the File "/tmp/x".
                    return new File(st.substring(5)).toURI();
                }
                return new URI(st);
            } catch (Exception e) {
                logger.warn("Cannot parse uri parameter " + key + " - " + e.getMessage());
            }
        }

		return null;
	}

	/**
	 * Accepts decimal "r,g,b" or "r,g,b,a", or 6 or 8 hex digits RRGGBB[AA]. For example "FF8000"
	 * gives 255, 128, 0. Any other shape returns null. Decimal parts are not trimmed, so "255, 0,
	 * 0" throws.
	 */
	public Color getParameterColor(String key) {
		String val = keyvals.get(key.toLowerCase()).trim();
		String vec[] = val.split(",");
		if (vec.length == 3 || vec.length == 4) {
			int red = Integer.parseInt(vec[0]);
			int green = Integer.parseInt(vec[1]);
			int blue = Integer.parseInt(vec[2]);
			if (vec.length == 3) {
				return new Color(red, green, blue);
			} else {
				int alpha = Integer.parseInt(vec[3]);
				return new Color(red, green, blue, alpha);
			}
		} else if (val.length() == 6 || val.length() == 8) {
			int red, green, blue, alpha;
			red = hexVal(val.charAt(0)) * 16 + hexVal(val.charAt(1));
			green = hexVal(val.charAt(2)) * 16 + hexVal(val.charAt(3));
			blue = hexVal(val.charAt(4)) * 16 + hexVal(val.charAt(5));
			if (val.length() == 6) {
				return new Color(red, green, blue);
			} else {
				alpha = hexVal(val.charAt(6)) * 16 + hexVal(val.charAt(7));
				return new Color(red, green, blue, alpha);
			}
		} else {
			return null;
		}
	}

	/**
	 * Non-hex characters count as 0, so a mistyped hex colour yields wrong channels rather than an
	 * error.
	 */
	private int hexVal(char c) {
		switch (c) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'a':
		case 'A':
			return 10;
		case 'b':
		case 'B':
			return 11;
		case 'c':
		case 'C':
			return 12;
		case 'd':
		case 'D':
			return 13;
		case 'e':
		case 'E':
			return 14;
		case 'f':
		case 'F':
			return 15;
		default:
			return 0;
		}
	}

	public void resetParameters() {
		// The map is recreated by the next setParameter or readParametersFromFile. Lookups must
		// not be called before then.
		keyvals = null;
	}

	public static URL nameToUrl(String filename) {
		try {
			if (filename == null) {
				return null;
			} else if (filename.startsWith("http://")
					|| filename.startsWith("file://")) {
				return new URL(filename);
			} else {
				File file = new File(filename);
				if (file.exists()) {
					return file.toURI().toURL();
				} else {
					return new URL(filename);
				}
			}
		} catch (MalformedURLException e) {
			logger.error("Parameter URL invalid : " + filename
							+ "\nFile most likely not found\n" + e.getMessage());
		}
		return null; 
	}

	/**
	 * Copies every entry of the other parameters into this map through setParameter, so its values
	 * override existing ones.
	 */
	public void Add(ClientParameters otherParameters) {
		for (Map.Entry<String,String> entry : otherParameters.keyvals.entrySet()) {
			setParameter(entry.getKey(), entry.getValue());
		}
		
	}

}
