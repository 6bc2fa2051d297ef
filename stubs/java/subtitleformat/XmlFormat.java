// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Timed Text Markup Language (TTML, DFXP) files: each {@code <p>} with a begin and an end (or
 * a duration), timed inside the begin of the {@code <div>} and {@code <body>} around it. Times
 * are clock times ("00:00:01.500", "00:00:01:12" with frames) or offsets ("1.5s", "1500ms",
 * "36f", "10000000t").
 */
public class XmlFormat implements SubtitleFormat {
    private static final Pattern CLOCK = Pattern.compile("^(\\d+):(\\d{2}):(\\d{2})(?:([.:])(\\d+))?$");
    private static final Pattern OFFSET = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|m|s|ms|f|t)$");

    private double frameRate;
    private double tickRate;

    @Override
    public TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // report errors by exception only
            root = builder.parse(new ByteArrayInputStream(TimedText.readAll(input))).getDocumentElement();
        } catch (Exception e) {
            throw new FormatParseException("Not XML: " + fileName, e);
        }
        if (!"tt".equals(name(root))) {
            throw new FormatParseException("No <tt> root in " + fileName);
        }
        frameRate = number(parameter(root, "frameRate"), 30);
        tickRate = number(parameter(root, "tickRate"), frameRate);
        TimedText result = new TimedText(fileName);
        walk(root, 0, result);
        return result;
    }

    private void walk(Element element, long offset, TimedText result) throws FormatParseException {
        long begin = offset + time(element.getAttribute("begin"));
        if ("p".equals(name(element))) {
            long end;
            if (!element.getAttribute("end").isEmpty()) {
                end = offset + time(element.getAttribute("end"));
            } else {
                end = begin + time(element.getAttribute("dur"));
            }
            StringBuilder text = new StringBuilder();
            collect(element, text);
            result.add(begin, end, Arrays.asList(text.toString().split("\n")));
            return;
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                walk((Element) children.item(i), begin, result);
            }
        }
    }

    /** The text of a paragraph; {@code <br/>} breaks lines, white space collapses. */
    private static void collect(Node node, StringBuilder text) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue().replaceAll("\\s+", " "));
            } else if (child instanceof Element) {
                if ("br".equals(name((Element) child))) {
                    text.append('\n');
                } else {
                    collect(child, text);
                }
            }
        }
    }

    /** Milliseconds; an absent time is 0. */
    private long time(String value) throws FormatParseException {
        value = value.trim();
        if (value.isEmpty()) {
            return 0;
        }
        Matcher clock = CLOCK.matcher(value);
        if (clock.matches()) {
            long millis = ((Long.parseLong(clock.group(1)) * 60 + Long.parseLong(clock.group(2))) * 60
                    + Long.parseLong(clock.group(3))) * 1000;
            if (":".equals(clock.group(4))) {
                millis += Math.round(Long.parseLong(clock.group(5)) * 1000 / frameRate);
            } else if (".".equals(clock.group(4))) {
                millis += Math.round(Double.parseDouble("0." + clock.group(5)) * 1000);
            }
            return millis;
        }
        Matcher offset = OFFSET.matcher(value);
        if (offset.matches()) {
            double amount = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h": return Math.round(amount * 3600000);
                case "m": return Math.round(amount * 60000);
                case "s": return Math.round(amount * 1000);
                case "ms": return Math.round(amount);
                case "f": return Math.round(amount * 1000 / frameRate);
                default: return Math.round(amount * 1000 / tickRate);
            }
        }
        throw new FormatParseException("Bad time expression " + value);
    }

    /** A ttp: parameter attribute of the root, whatever its prefix. */
    private static String parameter(Element root, String name) {
        for (int i = 0; i < root.getAttributes().getLength(); i++) {
            Node attribute = root.getAttributes().item(i);
            String local = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
            if (local.equals(name)) {
                return attribute.getNodeValue();
            }
        }
        return "";
    }

    private static double number(String value, double fallback) {
        try {
            return value.isEmpty() ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String name(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    }
}
