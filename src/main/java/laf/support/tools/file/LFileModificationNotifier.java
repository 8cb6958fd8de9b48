/*
 * Polls registered files on a background thread and records an LFileInfo whenever a file's
 * last-modified time changes. addFile stores each file's current time as its baseline. start
 * launches an Inspector that calls checkModifications every step milliseconds until stop sets the
 * volatile flag. Changes pile up in a synchronized list, which callers read with
 * getModifiedFileInfoList and empty with refreshModifiedFileInfoList.
 */
package laf.support.tools.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>File의 변경 여부를 확인하기 위한 Utils 클래스</p>
 */
public class LFileModificationNotifier {

     /**
      * Maps each File to the last-modified value last seen, shared between addFile and the
      * scanning thread.
      */
     private Hashtable fileTimes = new Hashtable();
     private volatile boolean stopped = false;
     private List modifiedFiles = Collections.synchronizedList(new ArrayList());

     public LFileModificationNotifier() {
     }

     public void addFile(File f) throws Exception {

          checkExists(f);
          fileTimes.put(f, new Long(f.lastModified()));

     }

     private void checkExists(File f) throws Exception {

          if (!f.exists())
               throw new Exception(" File does not exist() : " + f.getPath());

     }

     private void checkModifications() {
          File[] files = (File[]) fileTimes.keySet().toArray(new File[0]);

          for (int i = 0; i < files.length; i++) {
               File f = files[i];
               Long oldTime = (Long) fileTimes.get(f);
               Long newTime = new Long(f.lastModified());
               // A change in either direction counts. A deleted file reports 0, so deletion is
               // recorded too. The new time becomes the baseline, so each change is reported once.
               if (!newTime.equals(oldTime)) {
                    LFileInfo info = new LFileInfo(f, newTime.longValue());
                    modifiedFiles.add(info);
                    fileTimes.put(f, newTime);
               }
          }
     }

     public LFileInfo[] getModifiedFileInfoList() {
          return (LFileInfo[]) modifiedFiles.toArray(new LFileInfo[0]);
     }

     public void start() {
          this.start(3000);
     }

     /**
      * Each call starts another thread, so two calls without stop scan the same state twice.
      */
     public void start(long step) {
          this.stopped = false;
          (new Thread(new Inspector(this, step))).start();
     }

     public void refreshModifiedFileInfoList() {
          modifiedFiles.clear();
     }

     /**
      * The thread sees the flag only after its current sleep ends.
      */
     public void stop() {
          this.stopped = true;
     }

     private boolean isStopped() {
          return stopped;
     }

     public class Inspector implements Runnable {

          private final LFileModificationNotifier notifier;
          private final long step;

          public Inspector(LFileModificationNotifier notifier, long step) {
               this.notifier = notifier;
               this.step = step;
          }

          public void run() {
               while (!notifier.isStopped()) {
                    System.out.println("scanning.....");
                    notifier.checkModifications();
                    try {
                         // An interrupt only shortens the sleep; scanning continues until stop.
                         Thread.sleep(step);
                    } catch (InterruptedException e) {
                    }
               }
               System.out.println("scanning is ceased.....");
          }
     }

     public static void main(String[] args) throws Exception {
         LFileModificationNotifier n = new LFileModificationNotifier();
         n.addFile(new File("C:/outfile/test/mapper.xmld"));
         n.addFile(new File("C:/outfile/test/neoloc.jar"));

         n.start();
         try {
             Thread.sleep(10000);
         } catch (Exception e) {
         }

         LFileInfo[] changedInfo = n.getModifiedFileInfoList();
         int size = changedInfo.length;
         for (int i = 0; i < size; i++) {
             System.out.println(changedInfo[i]);
         }
         n.stop();
     }

}
