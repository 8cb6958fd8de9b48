package laf.support.tools.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import laf.core.exception.LException;
import laf.core.exception.LafException;
import laf.core.log.LLog;
import laf.core.log.LLogUtils;

/**
 * <p>Utility methods for collaboration of file manipulations.</p>
 *
 */
public abstract class LFileCopy {

    //-------------------------------------------------------------------------
    // [public] Constants
    //-------------------------------------------------------------------------

    public static final int BLOCK_SIZE = 0x1000;

    //-------------------------------------------------------------------------
    // [public] Static Methods
    //-------------------------------------------------------------------------

    /**
     * <p>Copys the input file to the output file.</p>
     *
     */
    public static void copy(File in, File out)
            throws LException {
        // Both streams go to copy(InputStream, OutputStream), which closes them whether the copy
        // succeeds or fails; only an input opened before the output fails to open is closed here.
        try {
            InputStream is = new BufferedInputStream(new FileInputStream(in));
            OutputStream os;
            try {
                os = new BufferedOutputStream(new FileOutputStream(out));
            } catch (IOException e) {
                is.close();
                throw e;
            }
            copy(is, os);
        } catch (IOException e) {
            // The failure is logged and rethrown as LafException with code LAF_FCO_001, so callers
            // handle only LException, not IOException.
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(File in, File out)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
    }

    /**
     * <p>Copys the input byte array to the output file.</p>
     *
     */
    public static void copy(byte[] in, File out)
            throws LException {
        // The byte array is already in memory and is not buffered. FileOutputStream creates or
        // truncates the output file before any byte is copied.
        try {
            copy(
                new ByteArrayInputStream(in),
                new BufferedOutputStream(new FileOutputStream(out))
            );
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(byte[] in, File out)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
    }

    /**
     * <p>Copys the file content to the newly created byte array.</p>
     *
     */
    public static byte[] copyToByteArray(File in)
            throws LException {
        try {
            // The whole file is read into one new array, so memory use grows with file size. An
            // empty file gives a zero-length array.
            return copyToByteArray(new BufferedInputStream(new FileInputStream(in)));
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copyToByteArray(File in)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
    }

    /**
     * <p>Copys the input stream to the output stream.</p>
     * <br>
     * <p>Closes both the input and output streams.</p>
     *
     */
    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        try {
            // Reads up to BLOCK_SIZE (4096) bytes at a time and writes only the len bytes actually
            // read; a 10000-byte input is written as 4096, 4096 and 1808 bytes.
            byte [] buf = new byte[BLOCK_SIZE];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Flushing inside the try lets a flush failure reach the caller, while failures from
            // the closes below are only logged.
            out.flush();
        } finally {
            // Each close has its own try, so a failing input close still lets the output close.
            // Neither close error is ever thrown.
            try {
                // A null in has already failed at read above; these checks only keep finally from
                // failing a second time.
                if (in != null) in.close();
            } catch ( IOException e ) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(InputStream in, OutputStream out)","IO Exception has occurred. : " + e));
            }
            try {
                if( out != null ) out.close();
            } catch ( IOException e ) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(InputStream in, OutputStream out)","IO Exception has occurred. : " + e));
            }
        }
    }

    /**
     * <p>Copys the input byte array to the output stream.</p>
     * <p>Closes the output stream.</p>
     *
     */
    public static void copy(byte[] in, OutputStream out) throws LException {
        try {
            // out is closed even when the copy fails.
            copy(new ByteArrayInputStream(in), out);
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(byte[] in, OutputStream out)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
    }

    /**
     * <p>Copys the input stream content to output byte array.</p>
     * <p>Closes the input stream.</p>
     *
     */
    public static byte[] copyToByteArray(InputStream in) throws LException {
        // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable after copy
        // closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copyToByteArray(InputStream in)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
        return out.toByteArray();
    }

    /**
     * <p>Copys the input reader to the output writer.</p>
     * <p>Closes both the reader and writer.</p>
     *
     */
    public static void copy(Reader in, Writer out)
            throws IOException {
        try {
            // Same loop as the byte version: a 4096-char buffer, with each partial read written by
            // its length.
            char[] buf = new char[BLOCK_SIZE];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(Reader in, Writer out)","IO Exception has occurred. : " + e));
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(Reader in, Writer out)","IO Exception has occurred. : " + e));
            }
        }
    }

    /**
     * <p>Copys the given input string to the given output writer.</p>
     * <p>Closes the output writer.</p>
     *
     */
    public static void copy(String in, Writer out)
            throws LException {
        try {
            copy(new StringReader(in), out);
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copy(String in, Writer out)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
    }

    /**
     * <p>Copys the given input content to the returned output string.</p>
     *
     */
    public static String copyToString(Reader input)
            throws LException {
        // Closing a StringWriter has no effect, so toString still returns the copied text after
        // copy closes both ends, including the caller's reader.
        StringWriter out = new StringWriter();
        try {
            copy(input, out);
        } catch (IOException e) {
            LLog.lafj.println(LLogUtils.toDefaultLogForm("LFileCopy","copyToString(Reader in)","LAF_FCO_001","IO Exception has occurred. : " + e));
            throw new LafException("LAF_FCO_001","IO Exception has occurred.",e);
        }
        return out.toString();
    }

}
