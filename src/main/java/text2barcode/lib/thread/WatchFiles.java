/*
 * Polls template folders and prints the files dropped in them. Each pass sorts the templates with
 * their own compareTo, lists each existing folder and sends every regular file through watchFile.
 * watchFile filters the file in validFile, prints it as a cut PDF or as raw data, then trashes or
 * renames it as the template says. Zip archives are unpacked in place and their entries fed back
 * through watchFile. Passes repeat every notify milliseconds until stop interrupts the thread;
 * faild and message are empty hooks for errors and progress text.
 */
package text2barcode.lib.thread;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import text2barcode.lib.Archivo;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;

public class WatchFiles extends MThread implements Comparator<T2bTemplate> {
    /**
     * Copy-on-write so addPath and clearPaths can change the list while a pass iterates over its
     * snapshot.
     */
    private final List<T2bTemplate> paths = new CopyOnWriteArrayList<>();

    public int compare(T2bTemplate o1, T2bTemplate o2) {
        return o1.compareTo(o2);
    }

    public void run() {
        while(isRun) {
            Collections.sort(paths, this);
            for(T2bTemplate template : paths) {
                File path = template.path();
                if(path == null) continue;
                if(!path.exists()) continue;
                if(! (path.canRead() || path.canWrite()) ) {
                    faild(new SecurityException("Access denied by the system"));
                    continue;
                }
                // listFiles returns null when the path is not a directory or cannot be read.
                File[] list = path.listFiles();
                if(list == null) {
                    faild(new SecurityException("Access denied by the system"));
                    continue;
                }
                // An exception on one file is reported through faild and the loop moves on to the
                // next file.
                for(final File f : list) try {
                    // stop() interrupts this thread: the pass ends before the next file
                    if(Thread.currentThread().isInterrupted()) return;
                    if(!f.isFile()) continue;
                    String fileExt = Archivo.ext(f).toLowerCase();
                    watchFile(f, fileExt, template);
                } catch(Exception e) {
                    faild(e);
                }
            }
            try {
                // stop interrupts this sleep with an InterruptedException, which ends the loop
                // below.
                Thread.sleep(notify);
            } catch(Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public List<T2bTemplate> paths() {
        return this.paths;
    }

    public void addPath(T2bTemplate path) {
        synchronized(this) {
            paths.add(path);
        }
    }

    public void clearPaths() {
        synchronized (this) {
            paths.clear();
        }
    }

    public void faild(Exception e) {
    }

    public void message(String message) {
    }

    public boolean validFile(File file, String fileExt, T2bTemplate template) throws Exception {
        if(fileExt.equals("zip")) {
            // Zips are skipped unless the template enables unzipping, and a skipped zip is left
            // untouched in the folder.
            if (!template.isUnzip) return false;
            // descomprimir el documento zip
            message(Lang.get("unzipping_file", file));
            List<File> files = Archivo.unzip(file, file.getParentFile());
            Archivo.moveToTrash(file);
            // procesar los archivos extraidos del zip
            for (File f : files) {
                if(!f.isFile()) continue;
                // With this flag, extracted files of an unsupported type go to the trash; without
                // it they reach watchFile, where validFile rejects them and leaves them in the
                // folder.
                if (template.removeResiduesTheZip) {
                    if(!template.validExt(f)) {
                        Archivo.moveToTrash(f);
                        continue;
                    }
                }
                watchFile(f, Archivo.ext(f).toLowerCase(), template);
            }
            // False keeps watchFile from printing the archive itself, which has already been moved
            // to the trash.
            return false;
        }
        if(!template.validExt(fileExt)) return false;
        if(!template.validLookFileName(file)) return false;
        return true;
    }

    public void watchFile(File file, String fileExt, T2bTemplate template) throws Exception {
        if(!validFile(file, fileExt, template)) return;
        if(fileExt.equals("pdf")) {
            printPdf(file, template);
        } else {
            printRaw(file, template);
        }
    }

    public void printPdf(File file, T2bTemplate template) throws Exception {
        message(Lang.get("the_file_is_cutting", file));
        template.cutPdf(file);
        message(Lang.get("the_file_was_cutted", file.getName()));
        postProccesingFieAction(file, template);
    }

    public void printRaw(File file, T2bTemplate template) throws Exception {
        message(Lang.get("the_file_is_processing", file));
        message(Lang.get("printing_file_to", file.getName(), template.printername()));
        template.print(file, Archivo.ext(file));
        message(Lang.get("the_file_was_successful_print", file.getName()));
        postProccesingFieAction(file, template);
    }

    public void postProccesingFieAction(File file, T2bTemplate template) throws Exception {
        // Action 0 trashes the printed file, 1 renames it through changeExt, and any other value
        // leaves it where it is.
        if(template.postProccesingFieAction == 0) {
            if (!Archivo.moveToTrash(file)) throw new Exception("Could not delete '" + file + "' file");
            message(Lang.get("the_file_was_deleted", file.getName()));
        } else if(template.postProccesingFieAction == 1) {
            File renamefile = template.changeExt(file);
            // changeExt handing back the same path means the rename did not happen.
            if(file.equals(renamefile)) throw new Exception("Failed to rename '" + file + "' file");
            message(Lang.get("the_file_was_rename_for", file.getName(), renamefile.getName()));
        }
        message("\n");
    }
}
