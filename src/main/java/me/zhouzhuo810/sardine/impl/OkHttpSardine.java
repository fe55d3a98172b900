/*
 * Performs WebDAV operations as blocking HTTP calls on one OkHttpClient. Each request is built by
 * request(), which adds the Authorization header set by setCredentials. It is run by execute(),
 * which wraps IOException in RuntimeException, and check() then closes the response and throws on
 * any status outside 2xx. list and exists send a PROPFIND with Depth 1 or 0. list turns the
 * multistatus XML into DavResource objects through parse, text and parseDate.
 */
package me.zhouzhuo810.sardine.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import me.zhouzhuo810.sardine.DavResource;
import me.zhouzhuo810.sardine.Sardine;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WebDAV client over OkHttp. Failures are thrown as unchecked exceptions.
 */
public class OkHttpSardine implements Sardine {

    /**
     * Namespace URI for every element lookup, so whatever prefix the server gives DAV elements
     * does not matter.
     */
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:displayname/><d:getcontentlength/>"
            + "<d:getlastmodified/><d:resourcetype/></d:prop></d:propfind>";

    private final OkHttpClient client = new OkHttpClient();
    private String authorization;

    @Override
    public void setCredentials(String username, String password) {
        // A null username removes the header; a null password is sent as empty, so ("u", null)
        // encodes u: in UTF-8 Basic form.
        authorization = username == null ? null
                : Credentials.basic(username, password == null ? "" : password, StandardCharsets.UTF_8);
    }

    @Override
    public InputStream get(String url) {
        // The response stays open: the caller owns the returned stream and closes it to free the
        // connection.
        Response response = execute(request(url).get());
        return check(response, url).body().byteStream();
    }

    @Override
    public List<DavResource> list(String url) {
        // Depth 1 lists the collection's own entry together with its immediate members.
        try (Response response = execute(propfind(url, "1"))) {
            return parse(check(response, url).body().byteStream());
        }
    }

    @Override
    public void put(String url, File f, String contentType) {
        RequestBody body = RequestBody.create(f, contentType == null ? null : MediaType.parse(contentType));
        closeChecked(execute(request(url).put(body)), url);
    }

    @Override
    public void createDirectory(String url) {
        closeChecked(execute(request(url).method("MKCOL", null)), url);
    }

    @Override
    public boolean exists(String url) {
        // Only 404 counts as absent; other failures such as 401 still throw from check.
        try (Response response = execute(propfind(url, "0"))) {
            if (response.code() == 404) {
                return false;
            }
            check(response, url);
            return true;
        }
    }

    @Override
    public void delete(String url) {
        closeChecked(execute(request(url).delete()), url);
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    private Request.Builder propfind(String url, String depth) {
        return request(url).header("Depth", depth)
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY, MediaType.parse("application/xml; charset=utf-8")));
    }

    private Response execute(Request.Builder builder) {
        try {
            return client.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Response check(Response response, String url) {
        if (!response.isSuccessful()) {
            // Closed before throwing to release the connection; code and message come from the
            // status line and stay readable.
            response.close();
            throw new RuntimeException("HTTP " + response.code() + " " + response.message() + " for " + url);
        }
        return response;
    }

    private static void closeChecked(Response response, String url) {
        check(response, url).close();
    }

    private static List<DavResource> parse(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
            List<DavResource> list = new ArrayList<>();
            for (int i = 0; i < responses.getLength(); i++) {
                Element r = (Element) responses.item(i);
                // getPath decodes percent escapes and drops any scheme and host, so an href
                // /dav/My%20Notes/ becomes /dav/My Notes/.
                String path = URI.create(text(r, "href").trim()).getPath();
                String name = text(r, "displayname");
                if (name == null || name.isEmpty()) {
                    // Without a displayname the last path segment is used after one trailing slash
                    // is dropped: /dav/notes/ gives notes.
                    String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                    name = p.substring(p.lastIndexOf('/') + 1);
                }
                String length = text(r, "getcontentlength");
                String modified = text(r, "getlastmodified");
                // A collection element anywhere inside this response marks the entry as a
                // directory.
                boolean dir = r.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                // A missing or empty length becomes -1; a non-numeric one throws and is wrapped
                // below.
                list.add(new DavResource(path, name, length == null || length.isEmpty() ? -1 : Long.parseLong(length.trim()),
                        modified == null ? null : parseDate(modified.trim()), dir));
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        // Only the first match counts, and getTextContent joins the text of nested nodes too.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static Date parseDate(String value) {
        // Locale.US keeps the English day and month names of HTTP dates parseable whatever the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (Exception e) {
            // A bad date gives a null modified time rather than failing the whole listing.
            return null;
        }
    }
}
