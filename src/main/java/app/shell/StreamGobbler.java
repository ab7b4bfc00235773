/*
 * Drains an input stream on its own thread, handing each line to a list or to a listener until the
 * stream ends. Each constructor sets just one of the two targets.
 */
package app.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler extends Thread {

    public interface LineListener {
        void onLine(String line);
    }

    private List<String> lines;
    private LineListener listener;
    private final BufferedReader reader;

    public StreamGobbler(InputStream is, LineListener l) {
        reader = new BufferedReader(new InputStreamReader(is));
        listener = l;
    }

    public StreamGobbler(InputStream is, List<String> lines) {
        reader = new BufferedReader(new InputStreamReader(is));
        this.lines = lines;
    }

    @Override
    public void run() {
        try {
            String line;
            // The list is filled from this thread, so its contents are complete only after the
            // thread ends. An IOException stops reading quietly, and the reader is closed either
            // way.
            while ((line = reader.readLine()) != null) {
                if (lines != null) lines.add(line);
                if (listener != null) listener.onLine(line);
            }
        }
        catch (IOException ignored) {}

        try { reader.close(); } catch (IOException ignored) {}
    }
}
