/*
 * Stand-in for MiPlatform's com.tobesoft.platform.PlatformRequest, which no registry serves.
 * Only the members that lafx.bridge.miplatform calls. receiveData parses the request body, an
 * XML document in the tags that LMiplatformConstant names:
 *
 *   <root>
 *     <params><param id="ID" type="STRING|INTEGER|DECIMAL|DATE|BINARY|CURRENCY">value</param></params>
 *     <dataset id="ID">
 *       <colinfo><column id="COL" type="STRING|INT|DECIMAL|DATE|BLOB|CURRENCY" size="50"/></colinfo>
 *       <record type="insert|update|delete"><column id="COL">value</column>
 *         <org_record><column id="COL">original value</column></org_record></record>
 *     </dataset>
 *   </root>
 *
 * A record without type is a normal row; binary values are Base64, dates yyyyMMddHHmmss.
 */
package com.tobesoft.platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;

public class PlatformRequest {

    /** The one encoding method this stand-in reads: XML (3 in LMiplatformConstant). */
    private static final int ENCODE_XML = 3;

    private final HttpServletRequest request;
    private String charset;
    private final VariableList variableList = new VariableList();
    private final DatasetList datasetList = new DatasetList();

    public PlatformRequest(HttpServletRequest request, String charset) throws IOException {
        this.request = request;
        this.charset = charset;
    }

    /**
     * Reads and parses the body. An empty body leaves both lists empty; a body that is not such
     * a document throws IOException.
     */
    public void receiveData() throws IOException {
        byte[] body = request.getInputStream().readAllBytes();
        if (body.length == 0) {
            return;
        }
        Document document;
        try {
            InputSource source = new InputSource(new ByteArrayInputStream(body));
            if (!new String(body, 0, Math.min(5, body.length), "ISO-8859-1").equals("<?xml")) {
                source.setEncoding(charset);
            }
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        } catch (Exception e) {
            throw new IOException("Not a MiPlatform XML request: " + e.getMessage(), e);
        }
        if (document.getXmlEncoding() != null) {
            charset = document.getXmlEncoding();
        }
        Element root = document.getDocumentElement();
        if (!"root".equals(root.getTagName())) {
            throw new IOException("Not a MiPlatform XML request: root element is " + root.getTagName());
        }
        for (Element part : children(root, null)) {
            if ("params".equals(part.getTagName())) {
                for (Element param : children(part, "param")) {
                    String type = param.getAttribute("type");
                    variableList.add(param.getAttribute("id"),
                            new Variant(type.length() == 0 ? "STRING" : type.toUpperCase(), param.getTextContent()));
                }
            } else if ("dataset".equals(part.getTagName())) {
                datasetList.addDataset(part.getAttribute("id"), readDataset(part));
            }
        }
    }

    private static Dataset readDataset(Element element) {
        Dataset dataset = new Dataset(element.getAttribute("id"));
        for (Element colinfo : children(element, "colinfo")) {
            for (Element column : children(colinfo, "column")) {
                String size = column.getAttribute("size");
                dataset.addColumn(column.getAttribute("id"), column.getAttribute("type").toUpperCase(),
                        size.length() == 0 ? 0 : Integer.parseInt(size));
            }
        }
        for (Element record : children(element, "record")) {
            String type = record.getAttribute("type").toLowerCase();
            int row = dataset.appendRow(type.equals("insert") || type.equals("update") ? type : "normal");
            for (Element column : children(record, "column")) {
                dataset.setColumn(row, column.getAttribute("id"), column.getTextContent());
            }
            for (Element org : children(record, "org_record")) {
                for (Element column : children(org, "column")) {
                    dataset.setOrgColumn(row, column.getAttribute("id"), column.getTextContent());
                }
            }
            if (type.equals("delete")) {
                dataset.deleteRow(row);
            }
        }
        return dataset;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    public VariableList getVariableList() {
        return variableList;
    }

    public DatasetList getDatasetList() {
        return datasetList;
    }

    public int getCompressMethod() {
        return ENCODE_XML;
    }

    /** The encoding the body declared, else the one given to the constructor. */
    public String getCharset() {
        return charset;
    }
}
