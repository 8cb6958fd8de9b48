/*
 * Tests assign handler, call start before any post, and stop afterwards. post depends on that
 * order because the port is known only once start has run. param, records and columnTypes pick
 * values out of a parsed answer by their id attributes.
 */
package lafx.bridge.miplatform;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import laf.core.exception.LException;
import lafx.bridge.miplatform.util.LMiplatformConstant;
import lafx.bridge.miplatform.util.LMiplatformRequest;
import lafx.bridge.miplatform.util.LMiplatformResponse;

/**
 * Embedded Tomcat 9 on 127.0.0.1 with an application's servlet that reads a MiPlatform request,
 * hands it to the test's handler and sends the response (with ErrorCode/ErrorMsg on failure),
 * and an HTTP client that posts a body and parses the XML answer.
 */
public class MiplatformServer {

    /**
     * Test-supplied logic run for each POST. Any exception it throws is turned into error
     * parameters in the answer rather than an HTTP failure.
     */
    public interface Handler {
        void handle(LMiplatformRequest request, LMiplatformResponse response) throws Exception;
    }

    /**
     * Written by test threads and read on Tomcat's request threads, hence volatile. A post made
     * before it is set throws NullPointerException inside the try, which is reported with code -1.
     */
    public static volatile Handler handler;
    private static Tomcat tomcat;
    /**
     * Set from the connector only after start, because port 0 lets the operating system choose any
     * free port.
     */
    private static int port;

    public static class MiplatformServlet extends HttpServlet {
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
            LMiplatformRequest req = new LMiplatformRequest(request);
            LMiplatformResponse res = new LMiplatformResponse(response, "UTF-8");
            try {
                // The request body must be read before the handler asks for datasets or
                // parameters.
                req.receiveData();
                handler.handle(req, res);
            } catch (Exception e) {
                // Framework exceptions pass on their own code, e.g. LAF_DAO_006; any other
                // exception reports -1.
                res.setParamString(LMiplatformConstant.ERROR_CODE, e instanceof LException ? ((LException) e).getCode() : "-1");
                res.setParamString(LMiplatformConstant.ERROR_MSG, e.getMessage());
            }
            // Sent on success and on failure alike, so the client always gets an XML answer to
            // parse.
            res.sendData();
        }
    }

    public static void start() throws Exception {
        tomcat = new Tomcat();
        // A fresh temporary base directory on each start keeps Tomcat's work files apart between
        // runs.
        tomcat.setBaseDir(Files.createTempDirectory("mip-tomcat").toString());
        Connector connector = new Connector();
        connector.setPort(0);
        connector.setProperty("address", "127.0.0.1");
        tomcat.setConnector(connector);
        // Root context with no document base; the servlet is registered in code.
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "mip", new MiplatformServlet());
        context.addServletMappingDecoded("/mip", "mip");
        tomcat.start();
        // Read after start, once the ephemeral port has been bound.
        port = connector.getLocalPort();
    }

    public static void stop() throws Exception {
        // destroy after stop releases the connector and its port.
        tomcat.stop();
        tomcat.destroy();
    }

    /** Posts the body to /mip?query as a MiPlatform client does and parses the answer. */
    public static Document post(String query, String body) throws Exception {
        // query is appended after "?" even when empty, giving /mip?.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/mip?" + query))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, java.nio.charset.StandardCharsets.UTF_8)).build();
        // The answer is read as raw bytes, so the XML parser takes the encoding from the
        // document's declaration.
        byte[] answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
    }

    public static String param(Document answer, String id) {
        // Searches every param element in the document. The first one whose id matches wins, and
        // null means none did.
        NodeList params = answer.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            if (param.getAttribute("id").equals(id)) {
                return param.getTextContent();
            }
        }
        return null;
    }

    /** Rows of a dataset, each column id to its text. */
    public static List<Map<String, String>> records(Document answer, String datasetId) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        NodeList datasets = answer.getElementsByTagName("dataset");
        for (int i = 0; i < datasets.getLength(); i++) {
            Element dataset = (Element) datasets.item(i);
            // Each dataset with that id adds its records, one ordered map per record.
            if (dataset.getAttribute("id").equals(datasetId)) {
                NodeList records = dataset.getElementsByTagName("record");
                for (int r = 0; r < records.getLength(); r++) {
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    NodeList columns = ((Element) records.item(r)).getElementsByTagName("column");
                    for (int c = 0; c < columns.getLength(); c++) {
                        row.put(((Element) columns.item(c)).getAttribute("id"), columns.item(c).getTextContent());
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Column id to type name from the dataset's colinfo. */
    public static Map<String, String> columnTypes(Document answer, String datasetId) {
        Map<String, String> types = new LinkedHashMap<String, String>();
        NodeList datasets = answer.getElementsByTagName("dataset");
        for (int i = 0; i < datasets.getLength(); i++) {
            Element dataset = (Element) datasets.item(i);
            if (dataset.getAttribute("id").equals(datasetId)) {
                // Types come from the dataset's first colinfo, in declaration order.
                NodeList columns = ((Element) dataset.getElementsByTagName("colinfo").item(0)).getElementsByTagName("column");
                for (int c = 0; c < columns.getLength(); c++) {
                    types.put(((Element) columns.item(c)).getAttribute("id"), ((Element) columns.item(c)).getAttribute("type"));
                }
            }
        }
        return types;
    }
}
