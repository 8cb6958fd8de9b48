/*
 * Stand-in for MiPlatform's com.tobesoft.platform.data.Variant, which no registry serves:
 * one typed value of a variable or of a dataset cell, with only the members that
 * lafx.bridge.miplatform calls. The value is either the object given or the text as read from
 * the wire (binary as Base64, dates as yyyyMMddHHmmss or yyyyMMdd).
 */
package com.tobesoft.platform.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.tobesoft.platform.util.Base64Converter;

public class Variant {

    static final String DATE_FORMAT = "yyyyMMddHHmmss";

    private final String typeName;
    private final Object value;

    /**
     * @param typeName a variable type (STRING, INTEGER, DECIMAL, DATE, BINARY, CURRENCY) or a
     *            column type (INT, BLOB and the like)
     */
    public Variant(String typeName, Object value) {
        this.typeName = typeName;
        this.value = value;
    }

    public String getTypeName() {
        return typeName;
    }

    /** 3 integer, 5 decimal, 7 date, 8 string, 13 binary, 0 any other type. */
    public int getType() {
        switch (typeName) {
        case "INTEGER": case "INT": return 3;
        case "DECIMAL": return 5;
        case "DATE": return 7;
        case "STRING": return 8;
        case "BINARY": case "BLOB": return 13;
        default: return 0;
        }
    }

    /** The wire text of the value; null stays null. */
    public String getString() {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            return Base64Converter.encode((byte[]) value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        return value.toString();
    }

    private String text() {
        return value == null ? "" : getString().trim();
    }

    /** Throws NumberFormatException when the value is not a whole number. */
    public int getInteger() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text());
    }

    /** Throws NumberFormatException when the value is not a number. */
    public double getDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text());
    }

    public byte[] getBinary() {
        return value instanceof byte[] ? (byte[]) value : Base64Converter.decode(getString());
    }

    /** Null for an empty value; throws IllegalArgumentException for text that is not a date. */
    public Date getDate() {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (text().length() == 0) {
            return null;
        }
        try {
            String format = text().length() <= 8 ? "yyyyMMdd" : DATE_FORMAT;
            return new SimpleDateFormat(format).parse(text());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text());
        }
    }

    /** Throws NumberFormatException when the value is not a decimal number. */
    public Currency getCurrency() {
        return value instanceof Currency ? (Currency) value : new Currency(text());
    }
}
