/*
 * Parses one XML context file with the JDK DOM parser and builds an LDCOContext from it in three
 * passes. The passes cover every parameter-items element, then every result-items element, then
 * every dco-statement element, and each is registered on the context in document order. A
 * statement keeps only the names of its parameter and result item sets. Any failure other than
 * LDCOContextException is logged and rethrown with code LAF_DCO_016 and the file name.
 */
package laf.application.dco.xml;

import java.io.File;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import laf.application.dco.LDCOContext;
import laf.application.dco.LDCOContextException;
import laf.application.dco.LDCOStatement;
import laf.application.dco.LParameterItem;
import laf.application.dco.LParameterItems;
import laf.application.dco.LResultItem;
import laf.application.dco.LResultItems;
import laf.application.dco.dynamic.LBasePart;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * context 파일(XML)을 읽어 LDCOContext를 만든다. 형식은 README의 DCO 절에 있다.
 */
public class LXmlDCOContextBuilder {

    /** 이름 없는 JDBC 타입의 null 값에 쓰는 코드(Types.OTHER로 바인딩된다) */
    private static final int OTHER_TYPE = -99999;

    /** $$는 문자 $, $name$은 동적 표시 하나 (LDCOStatement.processDynamicElements와 같은 규칙) */
    private static final Pattern MARKER = Pattern.compile("\\$\\$|\\$[^$]+\\$");

    public static LDCOContext buildDCOContext(File file) throws LDCOContextException {
        try {
            // DOM getAttribute returns an empty string, not null, for an absent attribute, so a
            // missing datasource-type or datasource-name is stored as "".
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            LDCOContext context = new LDCOContext();
            context.setCurrentDataSourceTypeName(root.getAttribute("datasource-type"));
            context.setCurrentDataSourceName(root.getAttribute("datasource-name"));

            // getElementsByTagName searches all descendants, so matching elements nested anywhere
            // in the file are read, not only direct children of the root.
            NodeList list = root.getElementsByTagName("parameter-items");
            for (int i = 0; i < list.getLength(); i++) {
                Element itemsElement = (Element) list.item(i);
                LParameterItems items = new LParameterItems(itemsElement.getAttribute("name"));
                NodeList children = itemsElement.getElementsByTagName("parameter-item");
                for (int j = 0; j < children.getLength(); j++) {
                    Element item = (Element) children.item(j);
                    // The XML order of parameter-item elements becomes the bind order. An empty
                    // jdbc-type maps to OTHER_TYPE through toJdbcType.
                    items.addParameterItem(
                        new LParameterItem(item.getAttribute("property"), toJdbcType(item.getAttribute("jdbc-type"))));
                }
                context.addParameterItems(items);
            }

            list = root.getElementsByTagName("result-items");
            for (int i = 0; i < list.getLength(); i++) {
                Element itemsElement = (Element) list.item(i);
                LResultItems items = new LResultItems(itemsElement.getAttribute("name"));
                NodeList children = itemsElement.getElementsByTagName("result-item");
                for (int j = 0; j < children.getLength(); j++) {
                    Element item = (Element) children.item(j);
                    String property = item.getAttribute("property");
                    String column = item.getAttribute("column");
                    String javaType = item.getAttribute("java-type");
                    // An empty column falls back to the property name; for example,
                    // property="userId" with no column reads column userId. An empty java-type
                    // leaves the type null. An unknown class name throws ClassNotFoundException,
                    // which ends up as LAF_DCO_016.
                    items.addResultItem(new LResultItem(property, column.equals("") ? property : column,
                        javaType.equals("") ? null : Class.forName(javaType)));
                }
                context.addResultItems(items);
            }

            list = root.getElementsByTagName("dco-statement");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                LDCOStatement statement = new LDCOStatement();
                statement.setName(element.getAttribute("name"));
                // getTextContent joins all text under the element, including text of nested
                // elements, and trim drops the surrounding whitespace and line breaks.
                statement.setSql(element.getTextContent().trim());
                // attribute() keeps an absent name as null, unlike the getAttribute calls above,
                // which would give "".
                statement.setParameterItemsName(attribute(element, "parameter-items"));
                statement.setResultItemsName(attribute(element, "result-items"));
                // Only the exact lowercase value "true" turns dynamic mode on; any other value or
                // an absent attribute leaves it off.
                statement.setDynamic("true".equals(element.getAttribute("dynamic")));
                if (statement.isDynamic()) {
                    Matcher marker = MARKER.matcher(statement.getSql());
                    // Adds one LBasePart per $name$ marker, in order of appearance. For example,
                    // "a $x$ and $$ b $y$" yields two parts, because $$ stands for a literal
                    // dollar sign and adds none.
                    while (marker.find()) {
                        if (!marker.group().equals("$$")) statement.addChildPart(new LBasePart());
                    }
                }
                // Gives each statement a back-reference to the context that holds it.
                statement.setDCOContext(context);
                context.addDCOStatement(statement);
            }
            return context;
        } catch (LDCOContextException e) {
            // Rethrown unchanged so its own message code is not replaced by LAF_DCO_016.
            throw e;
        } catch (Exception e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm(LXmlDCOContextBuilder.class.getName(),
                "buildDCOContext(File file)", "LAF_DCO_016", "Can't build a DCOContext from " + file + " : " + e));
            throw new LDCOContextException("LAF_DCO_016", "Can't build a DCOContext from " + file, e);
        }
    }

    /**
     * 속성 값. 속성이 없으면 null.
     */
    private static String attribute(Element element, String name) {
        // hasAttribute is needed because getAttribute alone cannot tell an absent attribute from
        // an empty one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * java.sql.Types의 상수 이름(VARCHAR 등)이나 숫자 코드. 비었으면 OTHER_TYPE.
     */
    private static int toJdbcType(String type) throws Exception {
        // Checked first because an empty string is neither a Types field name nor a number.
        if (type.equals("")) return OTHER_TYPE;
        try {
            // Reads a public static field of java.sql.Types by name, so "VARCHAR" gives the value
            // of Types.VARCHAR.
            return Types.class.getField(type).getInt(null);
        } catch (NoSuchFieldException e) {
            // If no field has that name, the text is read as a numeric code such as "12". Text
            // that is neither a name nor a number throws NumberFormatException, which ends up as
            // LAF_DCO_016.
            return Integer.parseInt(type);
        }
    }
}
