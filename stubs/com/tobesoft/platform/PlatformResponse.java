/*
 * Stand-in for MiPlatform's com.tobesoft.platform.PlatformResponse, which no registry serves.
 * Only the members that lafx.bridge.miplatform calls. sendData writes the variables and datasets
 * as the XML document that PlatformRequest reads (see there), in the given charset; this
 * stand-in writes XML whatever the compress method.
 */
package com.tobesoft.platform;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.tobesoft.platform.data.ColumnInfo;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;
import com.tobesoft.platform.util.XmlString;

public class PlatformResponse {

    private final HttpServletResponse response;
    private final String charset;

    public PlatformResponse(HttpServletResponse response, int compressMethod, String charset) throws IOException {
        this.response = response;
        this.charset = charset;
    }

    public void sendData(VariableList variableList, DatasetList datasetList) throws IOException {
        response.setContentType("text/xml;charset=" + charset);
        Writer out = new OutputStreamWriter(response.getOutputStream(), charset);
        out.write("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n<root>\n<params>\n");
        for (Iterator it = variableList.getMapIter(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Variant value = (Variant) entry.getValue();
            out.write("<param id=\"" + XmlString.encode((String) entry.getKey()) + "\" type=\"" + value.getTypeName()
                    + "\">" + text(value) + "</param>\n");
        }
        out.write("</params>\n");
        for (int d = 0; d < datasetList.size(); d++) {
            Dataset dataset = datasetList.getDataset(d);
            out.write("<dataset id=\"" + XmlString.encode(dataset.getId()) + "\">\n<colinfo>\n");
            for (int c = 0; c < dataset.getColumnCount(); c++) {
                ColumnInfo info = dataset.getColumnInfo(c);
                out.write("<column id=\"" + XmlString.encode(info.getColumnID()) + "\" type=\"" + info.getColumnTypeStr()
                        + "\" size=\"" + info.getColumnSize() + "\"/>\n");
            }
            out.write("</colinfo>\n");
            for (int r = 0; r < dataset.getRowCount(); r++) {
                out.write("<record>");
                for (int c = 0; c < dataset.getColumnCount(); c++) {
                    out.write("<column id=\"" + XmlString.encode(dataset.getColumnID(c)) + "\">"
                            + text(dataset.getColumnByOrder(r, c)) + "</column>");
                }
                out.write("</record>\n");
            }
            out.write("</dataset>\n");
        }
        out.write("</root>\n");
        out.flush();
    }

    private static String text(Variant value) {
        String text = value.getString();
        return text == null ? "" : XmlString.encode(text);
    }
}
