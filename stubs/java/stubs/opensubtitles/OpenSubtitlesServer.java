// Stand-in for the OpenSubtitles XML-RPC service (api.opensubtitles.org), which this machine
// cannot reach. Not part of the app: the start command and tests run it and point the app's
// "opensubtitles.endpoint" setting at getEndpoint().
package stubs.opensubtitles;

import org.tinymediamanager.scraper.util.LanguageUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * An XML-RPC server on 127.0.0.1 with the two OpenSubtitles methods the app calls:
 * <ul>
 * <li>LogIn(user, password, language, userAgent): a new token and status "200 OK";</li>
 * <li>SearchSubtitles(token, [{query, sublanguageid}], {limit}): the .srt files of the folder
 * whose movie name holds every query word, in the languages asked for.</li>
 * </ul>
 * Files are named "Movie Name.lang.srt" with an ISO 639-2/B language ("Big Buck Bunny.eng.srt").
 * Each is downloaded gzip-compressed from /download/&lt;IDSubtitleFile&gt;.gz.
 */
public class OpenSubtitlesServer {
    private final File folder;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private NanoHTTPD http;

    /** Serves stubs/data/opensubtitles/ under the working directory. */
    public OpenSubtitlesServer() {
        this(new File("stubs/data/opensubtitles"));
    }

    public OpenSubtitlesServer(File folder) {
        this.folder = folder;
    }

    /**
     * @param port the port, or 0 for any free one
     */
    public void start(int port) throws IOException {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return OpenSubtitlesServer.this.serve(session);
            }

            @Override
            protected boolean useGzipWhenAccepted(Response response) {
                return false;
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/xml-rpc";
    }

    public void stop() {
        if (http != null) {
            http.stop();
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.startsWith("/download/") && uri.endsWith(".gz")) {
                return download(uri.substring("/download/".length(), uri.length() - 3));
            }
            if (uri.equals("/xml-rpc") && session.getMethod() == NanoHTTPD.Method.POST) {
                return xml(call(session));
            }
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not found");
        } catch (Exception e) {
            return xml(fault(e.toString()));
        }
    }

    private NanoHTTPD.Response download(String id) throws IOException {
        for (File file : subtitleFiles()) {
            if (id(file).equals(id)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                gzip.write(Files.readAllBytes(file.toPath()));
                gzip.close();
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/x-gzip",
                        new ByteArrayInputStream(bytes.toByteArray()), bytes.size());
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "No such subtitle");
    }

    private String call(NanoHTTPD.IHTTPSession session) throws Exception {
        int length = Integer.parseInt(session.getHeaders().get("content-length"));
        byte[] body = new byte[length];
        InputStream in = session.getInputStream();
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        String method = child(root, "methodName").getTextContent().trim();
        List<Object> params = new ArrayList<>();
        Element paramsElement = child(root, "params");
        if (paramsElement != null) {
            for (Element param : children(paramsElement, "param")) {
                params.add(value(child(param, "value")));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (method.equals("LogIn")) {
            // LogIn ignores its user, password, language and user agent arguments and gives a new
            // token on every call. Any credentials are accepted, unlike the real service, which
            // answers "401 Unauthorized" for a wrong password.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            result.put("token", token);
            result.put("status", "200 OK");
            // "seconds" is always 0.0 here, while the real service reports the time it took to
            // handle the call.
            result.put("seconds", 0.0);
        } else if (method.equals("SearchSubtitles")) {
            // Tokens stay valid until the server object is dropped: nothing here ends a session,
            // and there is no LogOut method.
            if (params.isEmpty() || !tokens.contains(params.get(0))) {
                result.put("status", "401 Unauthorized");
            } else {
                result.put("status", "200 OK");
                List<Object> data = search(params);
                result.put("data", data.isEmpty() ? (Object) Boolean.FALSE : data);
            }
            result.put("seconds", 0.0);
        } else {
            return fault("Unknown method " + method);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param>");
        write(result, xml);
        return xml.append("</param></params></methodResponse>").toString();
    }

    @SuppressWarnings("unchecked")
    private List<Object> search(List<Object> params) {
        int limit = Integer.MAX_VALUE;
        if (params.size() > 2 && params.get(2) instanceof Map && ((Map<String, Object>) params.get(2)).get("limit") instanceof Integer) {
            limit = (Integer) ((Map<String, Object>) params.get(2)).get("limit");
        }
        List<Object> data = new ArrayList<>();
        Object criteriaList = params.size() > 1 ? params.get(1) : null;
        if (!(criteriaList instanceof List)) {
            return data;
        }
        for (Object criteria : (List<Object>) criteriaList) {
            Map<String, Object> c = (Map<String, Object>) criteria;
            // Only the "query" text of each criteria struct is matched; moviehash, imdbid and the
            // other search keys of the real service are ignored. A struct without a query
            // therefore finds nothing.
            List<String> queryWords = words(String.valueOf(c.containsKey("query") ? c.get("query") : ""));
            String languageIds = String.valueOf(c.containsKey("sublanguageid") ? c.get("sublanguageid") : "all");
            Set<String> languages = new HashSet<>(Arrays.asList(languageIds.toLowerCase(Locale.ROOT).split("\\s*,\\s*")));
            for (File file : subtitleFiles()) {
                String[] parts = file.getName().split("\\.");
                String movie = file.getName().substring(0, file.getName().length() - 4 - parts[parts.length - 2].length() - 1);
                String language = parts[parts.length - 2].toLowerCase(Locale.ROOT);
                if (data.size() >= limit || queryWords.isEmpty() || !words(movie).containsAll(queryWords)
                        || !(languages.contains("all") || languages.contains(language))) {
                    continue;
                }
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("IDSubtitleFile", id(file));
                hit.put("SubFileName", file.getName());
                hit.put("MovieName", movie);
                hit.put("MovieReleaseName", movie);
                hit.put("SubLanguageID", language);
                hit.put("LanguageName", languageName(language));
                hit.put("SubFormat", "srt");
                hit.put("SubDownloadLink", getEndpoint().replace("/xml-rpc", "/download/" + id(file) + ".gz"));
                data.add(hit);
            }
        }
        return data;
    }

    /** Files named "name.lang.srt", in name order. */
    private List<File> subtitleFiles() {
        List<File> files = new ArrayList<>();
        File[] listed = folder.listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile() && file.getName().matches(".+\\.[A-Za-z]{3}\\.srt")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files);
        return files;
    }

    /** A stable number for a file, from its name. */
    private static String id(File file) {
        return String.valueOf(file.getName().hashCode() & 0x7fffffff);
    }

    private static String languageName(String code) {
        for (String iso2 : Locale.getISOLanguages()) {
            try {
                if (LanguageUtils.getISO3BLanguage(iso2).equals(code)) {
                    return new Locale(iso2).getDisplayLanguage(Locale.ENGLISH);
                }
            } catch (IllegalArgumentException unknown) {
                // not a language OpenSubtitles names
            }
        }
        return code;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    // XML-RPC values: struct -> Map, array -> List, int/i4 -> Integer, boolean -> Boolean,
    // double -> Double, anything else -> String.

    private static Object value(Element value) {
        Element typed = null;
        for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                typed = (Element) n;
                break;
            }
        }
        if (typed == null) {
            return value.getTextContent();
        }
        String type = typed.getTagName();
        if (type.equals("struct")) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Element member : children(typed, "member")) {
                map.put(child(member, "name").getTextContent().trim(), value(child(member, "value")));
            }
            return map;
        } else if (type.equals("array")) {
            List<Object> list = new ArrayList<>();
            Element data = child(typed, "data");
            if (data != null) {
                for (Element item : children(data, "value")) {
                    list.add(value(item));
                }
            }
            return list;
        } else if (type.equals("int") || type.equals("i4")) {
            return Integer.parseInt(typed.getTextContent().trim());
        } else if (type.equals("boolean")) {
            return typed.getTextContent().trim().equals("1");
        } else if (type.equals("double")) {
            return Double.parseDouble(typed.getTextContent().trim());
        }
        return typed.getTextContent();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object value, StringBuilder xml) {
        xml.append("<value>");
        if (value instanceof Map) {
            xml.append("<struct>");
            for (Map.Entry<String, Object> member : ((Map<String, Object>) value).entrySet()) {
                xml.append("<member><name>").append(escape(member.getKey())).append("</name>");
                write(member.getValue(), xml);
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value instanceof List) {
            xml.append("<array><data>");
            for (Object item : (List<Object>) value) {
                write(item, xml);
            }
            xml.append("</data></array>");
        } else if (value instanceof Integer) {
            xml.append("<int>").append(value).append("</int>");
        } else if (value instanceof Boolean) {
            xml.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
        } else if (value instanceof Double) {
            xml.append("<double>").append(value).append("</double>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        xml.append("</value>");
    }

    private static String fault(String message) {
        Map<String, Object> fault = new LinkedHashMap<>();
        fault.put("faultCode", 1);
        fault.put("faultString", message);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><fault>");
        write(fault, xml);
        return xml.append("</fault></methodResponse>").toString();
    }

    private static NanoHTTPD.Response xml(String body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml; charset=utf-8", body);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) {
                found.add((Element) nodes.item(i));
            }
        }
        return found;
    }
}
