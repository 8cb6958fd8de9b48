/*
 * Pairs a file with a modification time, converted into an XCalendar when constructed, and renders
 * both as a framed text block for logging or printing.
 */
package laf.support.tools.file;

import java.io.File;

import laf.application.scheduler.calendar.XCalendar;

public class LFileInfo{

     private final File file;
     private final XCalendar calendar;

     public LFileInfo(File file, long time){
          this.file = file;
          this.calendar = XCalendar.getInstance(time);
     }

     public String toString(){
          StringBuffer buf = new StringBuffer();
          buf.append("-------------------------------------------------------------\r\n");
          buf.append("- File Path : " + file.getPath() + "\r\n");
          // Date fields are joined with '/' in year, month, day, hour, minute, second order,
          // exactly as XCalendar returns them.
          buf.append("- Date : " + calendar.getYear() + "/" + calendar.getMonth() + "/" + calendar.getDay() + "/" + calendar.getHour() + "/" + calendar.getMinute() + "/" + calendar.getSecond() + "\r\n");
          buf.append("-------------------------------------------------------------\r\n");
          return buf.toString();
     }

}
