package ch.wsl.batscope4.api.upload;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of uploaders, which send rows of the host's database
 * to a server.
 */
public interface Uploader extends ExtensionPoint {

    /**
     * Reads the uploader's settings from the given file.
     */
    void override(String overridingFile);

    String getName();

    String getAuthor();

    String getVersion();
}
