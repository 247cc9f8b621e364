// Stand-in for android-remote-stacktrace's ExceptionHandler (a crash reporter whose server can't be had):
// it saves each uncaught exception's trace in the app's files and hands on to the handler that was there.
// It sends nothing.
package com.nullwire.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ExceptionHandler {

    public static void register(Context context, String url) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Registering again replaces this handler rather than stacking another one on it.
        if (previous instanceof TraceSaver) {
            previous = ((TraceSaver) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new TraceSaver(context.getFilesDir(), previous));
    }

    private static class TraceSaver implements Thread.UncaughtExceptionHandler {
        final File folder;
        final Thread.UncaughtExceptionHandler previous;

        TraceSaver(File folder, Thread.UncaughtExceptionHandler previous) {
            this.folder = folder;
            this.previous = previous;
        }

        public void uncaughtException(Thread thread, Throwable e) {
            try {
                folder.mkdirs();
                PrintWriter out = new PrintWriter(new FileWriter(new File(folder, System.currentTimeMillis() + ".stacktrace")));
                e.printStackTrace(out);
                out.close();
            } catch (IOException ignored) {
                // The trace is lost; the previous handler still runs.
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
