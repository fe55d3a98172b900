package me.zhouzhuo810.sardine;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Common facade for all operations provided by Sardine.
 */
public interface Sardine {

    /**
     * Set the credentials for authentication.
     *
     * @param username The user name.
     * @param password The password.
     */
    void setCredentials(String username, String password);

    /**
     * Retrieve the InputStream for the given url, dont forget to close it.
     *
     * @param url url for location.
     * @return The InputStream for the given url.
     */
    InputStream get(String url);

    /**
     * List the resources on the given url.
     *
     * @param url url for listing.
     * @return The list of resources.
     */
    List list(String url);

    /**
     * Upload the given file to the given url location.
     *
     * @param url         url for upload location.
     * @param f           file.
     * @param contentType file content type.
     */
    void put(String url, File f, String contentType);

    /**
     * Creates a new collection at the given url.
     *
     * @param url url for the new collection.
     */
    void createDirectory(String url);

    /**
     * Check the resource exists.
     *
     * @param url url path.
     * @return true if the resource exists, false otherwise.
     */
    boolean exists(String url);

    /**
     * Delete the url resource.
     *
     * @param url url path.
     */
    void delete(String url);

}
