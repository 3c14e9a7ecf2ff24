/*
 * Parses an XML file with the JDK's DOM parser and copies its elements into XmlNode objects under
 * a #document node. When a DTD and tag are given, the file's own DOCTYPE is swapped for one naming
 * them, and the parse validates. Otherwise validation is off and no external DTD is loaded. Parser
 * and validity errors abort the parse; warnings are ignored.
 */
package com.sun.web.admin.util;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML file into XmlNodes, checked against its DTD when validation is on.
 */
public class XmlConfig
{
    private File file;
    private String dtd;
    private String dtdTag;
    private boolean validate = false;

    public XmlConfig(String fileName) {
        file = new File(fileName);
    }

    /**
     * The file is checked against the DTD dtd, with dtdTag as its top element.
     */
    public XmlConfig(String fileName, String dtd, String dtdTag) {
        this(fileName);
        this.dtd = dtd;
        this.dtdTag = dtdTag;
        // Validation starts on only when a DTD is given; setValidation can change it before
        // parseConfig.
        validate = (dtd != null);
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public void setValidation(boolean validate) {
        this.validate = validate;
    }

    /**
     * Returns the document node, whose child is the file's top element; an invalid
     * document throws the parser's error.
     */
    public XmlNode parseConfig() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(validate);
        // With validation off, this Xerces feature keeps the parser from fetching the DTD named in
        // the file's DOCTYPE.
        if (!validate)
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // A validating parser only reports validity errors by default; rethrowing them makes any
        // DTD violation end parseConfig with the parser's message.
        db.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }
            public void fatalError(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        InputSource source = new InputSource(file.toURI().toString());
        if (dtd != null) {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            // Removes the first DOCTYPE, with any bracketed internal subset, so only the one added
            // below applies.
            text = text.replaceFirst("<!DOCTYPE[^>\\[]*(\\[[^\\]]*\\])?\\s*>", "");
            // Captures leading whitespace and an optional XML declaration, so the new DOCTYPE goes
            // after the declaration, as XML requires. Without one, the DOCTYPE goes at the start.
            Matcher m = Pattern.compile("^\\s*(<\\?xml.*?\\?>)?", Pattern.DOTALL).matcher(text);
            m.find();
            // The validating parser checks the top element against this DOCTYPE name, so a file
            // whose top element is not dtdTag fails.
            text = m.group() + "<!DOCTYPE " + dtdTag + " SYSTEM \""
                + new File(dtd).toURI() + "\">" + text.substring(m.end());
            // The edited text replaces the file as input, while the file URI stays the system id.
            source.setCharacterStream(new StringReader(text));
        }
        Element top = db.parse(source).getDocumentElement();
        XmlNode document = new XmlNode(null, "#document", "", "", 0);
        document.addChild(toXmlNode(document, top));
        return document;
    }

    private static XmlNode toXmlNode(XmlNode parent, Element element) {
        XmlNode node = new XmlNode(parent, element.getTagName(), "", "", 0);
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attr = element.getAttributes().item(i);
            node.setAttribute(attr.getNodeName(), attr.getNodeValue());
        }
        // Text and CDATA children are joined, then trimmed; comments and other node kinds are
        // dropped. Example: <A> x <B/> y </A> gives A the value "x  y" and one child B.
        String text = "";
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
                node.addChild(toXmlNode(node, (Element) child));
            else if (child.getNodeType() == Node.TEXT_NODE
                     || child.getNodeType() == Node.CDATA_SECTION_NODE)
                text += child.getNodeValue();
        }
        node.setValue(text.trim());
        return node;
    }
}
