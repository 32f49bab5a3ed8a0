// Stand-in for Logentries' com.logentries.logger.AndroidLogger (not served): instead of sending to the
// Logentries service, it writes each line, tagged with its token, to logentries.log in the app's files folder.
package com.logentries.logger;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class AndroidLogger {

    public static final String LOG_FILE = "logentries.log";

    private final File logFile;
    private final String token;

    private AndroidLogger(File logFile, String token) {
        this.logFile = logFile;
        this.token = token;
    }

    public static synchronized AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl, boolean isUsingDataHub,
                                                            String dataHubAddr, int dataHubPort, String token, boolean logHostName) throws IOException {
        File logFile = new File(context.getFilesDir(), LOG_FILE);
        if (!logFile.exists() && !logFile.createNewFile()) {
            throw new IOException("Can't create " + logFile);
        }
        return new AndroidLogger(logFile, token);
    }

    public synchronized void log(String message) {
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(token + " " + message + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + logFile, e);
        }
    }
}
