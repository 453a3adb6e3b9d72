package ch.wsl.batscope4.api.upload;

import java.sql.Connection;
import java.util.List;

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

    /**
     * Uploads the rows of the ids in the host's database for the user (name, e-mail and key);
     * returns the server's response to each id.
     */
    List<String> upload(Connection connection, List<? extends Number> ids, String userName, String userEmail, int userKey) throws Exception;

    String getName();

    String getAuthor();

    String getVersion();
}
