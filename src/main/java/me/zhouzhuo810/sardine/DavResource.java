/*
 * Immutable holder for one PROPFIND response entry, filled in by OkHttpSardine.parse; the getters
 * return the stored values unchanged.
 */
package me.zhouzhuo810.sardine;

import java.util.Date;

/**
 * One entry of a WebDAV listing: the decoded path on the server and the properties it reported.
 */
public class DavResource {

    private final String path;
    private final String displayName;
    /**
     * Set to -1 by parse when the listing carries no getcontentlength value, or an empty one.
     */
    private final long contentLength;
    /**
     * Null when getlastmodified was absent or did not match the HTTP date pattern.
     */
    private final Date modified;
    private final boolean directory;

    public DavResource(String path, String displayName, long contentLength, Date modified, boolean directory) {
        this.path = path;
        this.displayName = displayName;
        this.contentLength = contentLength;
        this.modified = modified;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getContentLength() {
        return contentLength;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isDirectory() {
        return directory;
    }
}
