package laf.support.tools.file;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * <p>파일 작업 및 조작에 조력하는 유틸리티 메소드를 제공한다.</p>
 * <p>간단한 파일의 정보를 문자열로 조작하므로 File 클래스를 참조하지 않는다.<br/>
 * File 클래스가 제공하는 물리적 조작은 LFileCopy 유틸리티 메소드를 사용한다.</p>
 *
 */
public final class LFileUtil {

     /**
      * Matches one backslash; the regex escape and the Java string escape each double it.
      */
     public static final Pattern dosSeperator = Pattern.compile("\\\\");
     public static final Pattern lastSeperator = Pattern.compile("/$");

     /**
      * 외부 생성방지.
      */
     private LFileUtil() {}

     /**
      * <p>지정한 경로의 파일이름을 절취해서 리턴한다.</p>
      *
      */
     public static String getFileNameChop(String filePath) {
          if (filePath == null) return null;

          // Backslashes become '/' so Windows and Unix paths split the same way: "C:\dir\a.txt"
          // gives "a.txt", and "dir/" gives "".
          String path = dosSeperator.matcher(filePath).replaceAll("/");
          int p = path.lastIndexOf("/");

          if (p > -1) return path.substring(p + 1);
          else return path;
     }


    /**
     * <p>지정한 경로에서 파일이름을 제외한 경로를 절취해서 리턴한다.</p>
     *
     */
    public static String getFilePathChop(String filePath) {
        if (filePath == null) return null;

        String path = dosSeperator.matcher(filePath).replaceAll("/");
        int p = path.lastIndexOf("/");

        // Keeps the trailing '/', so "dir/a.txt" gives "dir/". A path with no separator gives
        // "./".
        if (p > -1) return path.substring(0, p+1);
        else return "./";
    }

     /**
      * <p>지정한 경로의 끝에 경로구분자가 있는 전경로를 반환한다.</p>
      *
      */
     public static String getCompleteLeadingSeperator(String path) {
          if (path == null) return null;
          path = dosSeperator.matcher(path).replaceAll("/");

          if (!path.endsWith("/")) {
               path = path + "/";
          }

          return path;
     }

     /**
      * <p>지정한 경로에서 끝에 경로구분자를 제거한다.</p>
      *
      */
     public static String getRemoveLeadingSeperator(String path) {
          if (path == null) return null;
          path = dosSeperator.matcher(path).replaceAll("/");

          // Removes at most one trailing '/': "a//" gives "a/".
          return lastSeperator.matcher(path).replaceAll("");
     }

     /**
      * <p>지정한 파일Byte크기를 단위를 붙인 문자열로 반환한다.</p>
      *
      */
     public static String getFilesizeString(long fileSize) {
          // The pattern ends in a space so the unit is separated, e.g. 1536 gives "1.50 KB".
          return getFilesizeString(fileSize, "#,###.00 ");
     }

     /**
      * <p>지정한 파일Byte크기의 자리수에 콤마를 붙여 반환한다.</p>
      *
      */
     public static String getFilesizeString(long fileSize, String pattern) {
          double convertedsize = fileSize;
          String unitString = "byte";

          // Units step by 1024: 0x100000 is 1024 KB, 0x40000000 is 1024 MB, and 0x10000000000L is
          // 1024 GB. Values below 1024, negatives included, stay in bytes.
          if (1024 <= fileSize) {
               if (1024 <= fileSize && (0x100000) > fileSize) {
                    convertedsize = (fileSize / 1024d);
                    unitString = "KB";
               } else if ((0x40000000) > fileSize) {
                    convertedsize = (fileSize / (double) (0x100000));
                    unitString = "MB";
               } else if ((0x10000000000L) > fileSize) {
                    convertedsize = (fileSize / (double) (0x40000000));
                    unitString = "GB";
               } else {
                    convertedsize = (fileSize / (double) (0x10000000000L));
                    unitString = "TB";
               }
          }
          return new DecimalFormat(pattern).format(convertedsize) + unitString;
     }

}
