/*
 * Reads the authentication server's address from webstudio.properties on the class path, loading
 * the file again on each call.
 */
package com.qualabex.common.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings of the server program, read from webstudio.properties on the class path.
 */
public final class WebStudioConfig {
    /**
     * The leading slash makes getResourceAsStream resolve the name from the class path root, not
     * from this class's package.
     */
    private static final String SETTINGS_FILE = "/webstudio.properties";

    private WebStudioConfig() {
    }

    public static String getWebStudioAuthServerAddress() {
        Properties settings = new Properties();
        try (InputStream in = WebStudioConfig.class.getResourceAsStream(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read " + SETTINGS_FILE, e);
        }
        // Gives null when the key is absent from the file.
        return settings.getProperty("webstudio.auth.server.address");
    }
}
