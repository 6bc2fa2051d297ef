/*
 * Sends XML-RPC method calls as HTTP POST requests over a shared OkHttp client and turns the XML
 * reply into a Java object. call creates a fresh CallInvoker, which serializes the method name and
 * parameters, posts them with the configured User-Agent, requires status 200 and hands the body to
 * this instance's ResponseParser. The parser reads a methodResponse document and returns the
 * single param value or raises the server's fault. The OkHttp client is static, so instances share
 * the one fetched by the first constructor.
 */
package com.evtatra.castme.util.subtitle;

import de.timroes.axmlrpc.Call;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;
import de.timroes.axmlrpc.XMLUtil;
import de.timroes.axmlrpc.serializer.SerializerHandler;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.tinymediamanager.scraper.http.TmmHttpClient;
import org.w3c.dom.Element;

class XmlRpcClient {
    /**
     * Fetched from TmmHttpClient by the first constructor and reused by every later instance.
     */
    private static OkHttpClient httpClient;
    private URL url;
    private ResponseParser responseParser;
    private String userAgent = "";

    XmlRpcClient(URL url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
        // Sets up the serializer that deserializeValue later obtains with getDefault; it runs on
        // every construction.
        SerializerHandler.initialize(2);
        this.responseParser = new ResponseParser();
        if (httpClient == null) {
            httpClient = TmmHttpClient.getHttpClient();
        }
    }

    /**
     * Parameters are serialized in the order given; any failure, including a fault reported by the
     * server, reaches the caller as an XMLRPCException.
     */
    public Object call(String method, Object... params) throws XMLRPCException {
        return new CallInvoker().execute(method, params);
    }

    private class ResponseParser {
        /**
         * Given a param or fault element, takes its only child element and lets the default
         * serializer turn it into a Java value.
         */
        private Object deserializeValue(Element valueElement) throws XMLRPCException {
            Element valueData = XMLUtil.getOnlyChildElement(valueElement.getChildNodes());
            return SerializerHandler.getDefault().deserialize(valueData);
        }

        public Object parseResponse(InputStream responseStream) throws XMLRPCException {
            try {
                DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
                docfactory.setNamespaceAware(true);
                try {
                    // Rejecting DOCTYPE declarations keeps the response from declaring entities; a
                    // parser that lacks the feature lands in the catch and parses without it.
                    docfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser does not support this feature
                }
                DocumentBuilder doc = docfactory.newDocumentBuilder();
                Element document = doc.parse(responseStream).getDocumentElement();
                if (!document.getNodeName().equals("methodResponse")) {
                    throw new XMLRPCException("MethodResponse root tag is missing.");
                }
                // A valid reply has exactly one child, either params holding a single param, or
                // fault.
                Element firstChild = XMLUtil.getOnlyChildElement(document.getChildNodes());
                if (firstChild.getNodeName().equals("params")) {
                    Element param = XMLUtil.getOnlyChildElement(firstChild.getChildNodes());
                    if (!param.getNodeName().equals("param")) {
                        throw new XMLRPCException("The params tag must contain a param tag.");
                    }
                    return deserializeValue(param);
                } else if (firstChild.getNodeName().equals("fault")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> error = (Map<String, Object>) deserializeValue(firstChild);
                    // A fault's value is a struct whose faultString and faultCode become the
                    // message and code of the server exception.
                    throw new XMLRPCServerException((String) error.get("faultString"), (Integer) error.get("faultCode"));
                } else {
                    throw new XMLRPCException("The methodResponse tag must contain a fault or params tag.");
                }
            } catch (Exception e) {
                // Server faults pass through unchanged here, while parse and structure errors are
                // wrapped under a common message.
                if (e instanceof XMLRPCServerException) {
                    throw (XMLRPCServerException) e;
                }
                throw new XMLRPCException("Error getting result from server.", e);
            }
        }
    }

    private class CallInvoker {
        CallInvoker() {
        }

        public Object execute(String method, Object[] params) throws XMLRPCException {
            try {
                Call call = new Call(method, params);
                // Each call opens a new connection through the shared OkHttp client.
                final HttpURLConnection connection = new OkUrlFactory(httpClient).open(url);
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(call.getXML());
                writer.flush();
                // The request body is written and closed before the status is read, and reading
                // the status is what completes the exchange.
                writer.close();
                int responseCode = connection.getResponseCode();
                // Any status other than 200 fails before the response body is read.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new XMLRPCException("The status code of the http response must be 200.");
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new XMLRPCException("Invalid status code '" + responseCode + "' returned from server.");
                }

                InputStream responseInputStream = connection.getInputStream();
                return responseParser.parseResponse(responseInputStream);
            } catch (Exception e) {
                // Everything thrown above, including server faults and the status errors, is
                // wrapped once more, so the original exception is kept as the cause.
                throw new XMLRPCException(e);
            }
        }
    }
}
