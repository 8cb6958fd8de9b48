package laf.support.tools.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import laf.core.log.LLog;
import laf.core.log.LLogUtils;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;
import net.sf.jazzlib.ZipOutputStream;

/**
 * <p>디렉토리의 Zip 압축 및 해제 유틸리티.</p>
 */
public class LZip {

     /**
      * 디렉토리의 zip 및 바이너리 파일등을 압축할 수 있다.
      * @param basedir (C:/this/is/base/dir)
      * @param target (C:/this/is/base/dir/zip/target.zip)
      * @throws IOException
      */
     public static void compress(File basedir, File target) throws IOException {

          // All regular files are listed before the target is opened, so a target inside basedir
          // is not added to itself. Empty directories produce no entries.
          File[] sourceFiles = collectFiles(basedir);

          ZipOutputStream out = null;
          FileInputStream fis = null;
          try {
               out = new ZipOutputStream(new FileOutputStream(target));
               for (int i = 0, size = sourceFiles.length; i < size; i++) {
                    fis = new FileInputStream(sourceFiles[i]);
                    // The entry name is the file path after basedir's path, without the leading
                    // separator.
                    out.putNextEntry(new ZipEntry(relativePath(basedir, sourceFiles[i])));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                         out.write(buf, 0, len);
                    }
                    // Each source is closed before the next opens, so only one input handle is
                    // open at a time. Setting fis to null keeps finally from closing it twice.
                    out.closeEntry();
                    closeQuietly(fis);
                    fis = null;
               }
               // Closing out writes the central directory, so a failure here must reach the caller.
               out.close();
               out = null;
          } catch (IOException e) {
               throw e;
          } finally {
               // Closing out also closes the FileOutputStream it wraps; out is still open only
               // after a failure.
               closeQuietly(out);
               closeQuietly(fis);
          }

     }

     /**
      * zip 및 바이너리 파일등 압축된 아카이브 파일을 지정한 해제 아웃풋 디렉토리에 해제한다.
      * @param archive (C:/this/is/base/dir/zip/target.zip)
      * @param outputDirectory (C:/this/is/base/dir a/zip/outfolder/)
      * @throws IOException
      */
     public static void extract(File archive, File outputDirectory) throws IOException {

          // The output directory must already exist; the folders inside it are created.
          if (!outputDirectory.isDirectory()) {
               throw new IOException("The outputDirectory is not adequate to a file system");
          }

          ZipInputStream zin = null;
          OutputStream out   = null;
          try {
               zin = new ZipInputStream(new FileInputStream(archive));
               // The trailing separator stops a sibling from passing the prefix test: with root
               // "/tmp/out/", the entry "../out2/x" resolves to "/tmp/out2/x", which starts with
               // "/tmp/out" but not "/tmp/out/".
               String outputRoot = outputDirectory.getCanonicalPath() + File.separator;
               ZipEntry entry;
               while((entry = zin.getNextEntry()) != null) {
                     // Canonical form resolves ".." and symbolic links before the check below.
                     File outFile = new File(outputDirectory, entry.getName());
                     // 엔트리가 해제 디렉토리 밖을 가리키지 않도록 확인한다.
                     if (!outFile.getCanonicalPath().startsWith(outputRoot)) {
                          throw new IOException("Entry is outside of the outputDirectory : " + entry.getName());
                     }
                     if (entry.isDirectory()) {
                          outFile.mkdirs();
                          continue;
                     }
                     outFile.getParentFile().mkdirs();
                     out = new FileOutputStream(outFile);
                     byte[] buf = new byte[1024];
                     int len;
                     // read returns -1 at the end of the current entry, so this loop copies
                     // exactly one entry.
                     while ((len = zin.read(buf)) > 0) {
                             out.write(buf, 0, len);
                     }
                     closeQuietly(out);
                     // Setting out to null keeps finally from closing it twice.
                     out = null;
               }
          } catch (IOException e) {
               throw e;
          } finally {
               closeQuietly(out);
               closeQuietly(zin);
          }

     }

     /**
      * Interal use method.
      * @param base
      * @param file
      */
     private static String relativePath(File base, File file) {
          String basePath = base.getPath();
          String filePath = file.getPath();
          // Cuts through the first occurrence of basePath: base "/data/in" and file
          // "/data/in/a/b.txt" give "a/b.txt". Separators become '/', as zip entry names need.
          return filePath.substring(filePath.indexOf(basePath)+basePath.length()+1).replace(File.separatorChar, '/');
     }

     /**
      * InputStream을 닫는다.(IOException에 대해 로깅만 처리.)
      * @param is
      */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LZip", "close(InputStream is)", "Error closing InputStream : " + e));
            }
        }
    }

    /**
     * OutputStream을 닫는다.(IOException에 대해 로깅만 처리.)
     * @param os
     */
    private static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                LLog.lafj.println(LLogUtils.toDefaultLogForm("LZip", "close(OutputStream os)", "Error closing OutputStream : " + e));
            }
        }
    }

     /**
     * Internal method.
     * @param basedir
     */
    private static File[] collectFiles(File basedir) {
        List<File> paths = new ArrayList<File>();
        collectFiles(paths, basedir);
        return paths.toArray(new File[0]);
    }

    /**
     * Internal method.
     * @param paths
     * @param bf
     */
    private static void collectFiles(List paths, File bf) {
        // Anything that is not a regular file is walked as a directory.
        if (bf.isFile()) {
            paths.add(bf);
        } else {
            File[] listed = bf.listFiles();
            for (int i = 0, s = listed.length; i < s; i++) {
                collectFiles(paths, listed[i]);
            }
        }
    }

    public static void main(String[] args) throws IOException {

         LZip.compress(new File("E:/temp"), new File("E:/test.zip"));

    }

}
