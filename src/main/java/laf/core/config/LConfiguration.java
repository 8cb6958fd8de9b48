package laf.core.config;

import java.io.File;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * laf.xml 파일로부터 프레임워크 환경설정 값을 읽어온다.
 * 
 * 파일 위치는 System.getProperty("laf.home") + "/conf/laf.xml" 이다. 키는 루트
 * &lt;configuration&gt;부터의 경로이며, elem&lt;val&gt;은 &lt;elem name="val"&gt;을 가리킨다.
 * 예) /configuration/laf/auto-dao/spec&lt;orders&gt;/procedure-type
 * 
 * getInstance 때마다 파일의 위치와 수정 시간을 확인하여, 파일이 바뀌었으면 다시 읽고 Observer들에게 알린다.
 */
public class LConfiguration extends Observable {

    private static LConfiguration instance;

    private File confFile;

    private Document document;

    private long lastModifiedTime = 0;

    private LConfiguration() throws LConfigurationException {
        refresh();
    }

    /**
     * 환경설정 정보를 읽기 위한 유일한 객체를 반환한다.
     */
    public static synchronized LConfiguration getInstance() throws LConfigurationException {
        if (instance == null) {
            instance = new LConfiguration();
        }
        instance.refresh();
        return instance;
    }

    /**
     * 파일(laf.home이 바뀐 경우 포함)이 바뀌었으면 다시 읽고 Observer들에게 알린다.
     */
    private synchronized void refresh() throws LConfigurationException {
        File file = new File(new File(System.getProperty("laf.home"), "conf"), "laf.xml").getAbsoluteFile();
        if (!file.equals(confFile)) {
            confFile = file;
            document = null;
        }
        if (!confFile.canRead()) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()", "LAF_CNF_001", confFile
                    + " is not readable"));
            throw new LConfigurationException("LAF_CNF_001", confFile + " is not readable");
        }
        if (document != null && lastModifiedTime == confFile.lastModified()) {
            return;
        }
        try {
            lastModifiedTime = confFile.lastModified();
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(confFile);
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()", "LAF_CNF_002",
                    "Cannot load Configuration file : " + e));
            throw new LConfigurationException("LAF_CNF_002", "Cannot load Configuration file : " + confFile, e);
        }
        setChanged();
        notifyObservers();
    }

    /**
     * 키를 XPath로 바꾼다. elem&lt;val&gt;은 elem[@name='val']이 된다.
     */
    private static String toXPath(String key) {
        return key.replaceAll("<([^>]*)>", "[@name='$1']");
    }

    private synchronized Object evaluate(String key, javax.xml.namespace.QName type) throws LConfigurationException {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            return xpath.evaluate(toXPath(key), document, type);
        } catch (Exception e) {
            throw new LConfigurationException("LAF_CNF_003", "Illegal configuration key : " + key, e);
        }
    }

    /**
     * 키에 해당하는 값을 읽는다. 키가 없으면 LConfigurationException(LAF_CNF_004)을 던진다.
     */
    public String get(String key) throws LConfigurationException {
        Node node = (Node) evaluate(key, XPathConstants.NODE);
        if (node == null) {
            throw new LConfigurationException("LAF_CNF_004", "There is no configuration value of key(" + key + ")");
        }
        return node.getTextContent();
    }

    /**
     * 키에 해당하는 값을 읽는다. 키가 없으면 기본값을 반환한다.
     */
    public String getString(String key, String defaultValue) throws LConfigurationException {
        Node node = (Node) evaluate(key, XPathConstants.NODE);
        return node == null ? defaultValue : node.getTextContent();
    }

    /**
     * 키에 해당하는 boolean 값을 읽는다. 키가 없으면 기본값을 반환한다.
     */
    public boolean getBoolean(String key, boolean defaultValue) throws LConfigurationException {
        String value = getString(key, null);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * 경로에 해당하는 노드들을 반환한다.
     */
    public NodeList getNodeList(String path) throws LConfigurationException {
        return (NodeList) evaluate(path, XPathConstants.NODESET);
    }

    /**
     * 경로에 해당하는 노드들의 속성 값을 차례로 반환한다. 노드가 없으면 빈 배열이다.
     */
    public String[] getAttributeValues(String path, String attributeName) throws LConfigurationException {
        NodeList nodes = getNodeList(path);
        String[] values = new String[nodes.getLength()];
        for (int i = 0; i < values.length; i++) {
            Node attribute = nodes.item(i).getAttributes().getNamedItem(attributeName);
            values[i] = attribute == null ? null : attribute.getNodeValue();
        }
        return values;
    }
}
