package org.zenterel.framework.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * One plain settings file per name, conf/&lt;name&gt;.conf (the folder is the system property
 * zenterel.conf), read on each getInstance: "[section]" lines open a section, "key=value" lines
 * fill it, and lines starting with # are comments.
 */
public class JConfigEx {

	private final DData values = new DData();

	public static JConfigEx getInstance(String name) {
		JConfigEx config = new JConfigEx();
		String section = "";
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("zenterel.conf", "conf"), name + ".conf"), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (!line.startsWith("#") && line.indexOf('=') > 0) {
					config.values.set(section + "." + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("settings " + name + " not readable: " + e.getMessage(), e);
		}
		return config;
	}

	public String getString(String section, String key) {
		return values.getString(section + "." + key);
	}

	public int getInt(String section, String key) {
		return Integer.parseInt(getString(section, key));
	}
}
