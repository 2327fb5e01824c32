package logs;

import com.evernote.Evernote;
import com.evernote.android.log.LogFilesProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's log files (files/logs/log_<process>.txt, as LogFilesProvider names them) that exist
 * now, for diagnostic reports.
 */
public final class LogFileList {

    private LogFileList() {
    }

    public static List<File> getFiles() {
        List<File> files = new ArrayList<>();
        for (File file : new LogFilesProvider(Evernote::getAppContext).get().values()) {
            if (file != null && file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }
}
