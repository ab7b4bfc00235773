/*
 * Sends analytics events from anywhere in the app to whatever loggers have been registered. The
 * static logEvent, logEventWithParams and EventBuilder.send calls all go through one private
 * MainLogger, which loops over the current array of registered loggers. addLogger updates a set
 * under a lock and then publishes a fresh array copy, so logging threads read without locking.
 * Events sent before any logger is added are simply dropped.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.HashSet;
import java.util.Set;

public class AppLogger {

    public interface Logger {

        void log(@NonNull String event, @Nullable Bundle params);
    }

    private static final class MainLogger implements Logger {

        @Override
        public void log(@NonNull String event, @Nullable Bundle params) {
            // Reading the volatile field once gives a fixed snapshot, so addLogger swapping the
            // array mid-loop cannot affect this call.
            Logger logger[] = activeLoggers;
            for (Logger l : logger) {
                l.log(event, params);
            }
        }
    }

    public static class EventBuilder {

        private final String name;
        private final Bundle params = new Bundle();

        /**
         * Package-private, so callers get a builder through newEvent.
         */
        EventBuilder(@NonNull @Size(max = 32) String name) {
            this.name = name;
        }

        /**
         * Each call logs again with the same builder-owned Bundle, including keys added since the
         * last send.
         */
        public void send() {
            logEventWithParams(name, params);
        }

        public EventBuilder addInt(@NonNull String key, int value) {
            this.params.putInt(key, value);
            return this;
        }

        public EventBuilder addString(@NonNull String key, @Size(max = 24) String value) {
            this.params.putString(key, value);
            return this;
        }
    }

    private final static Logger[] emptyLoggers = new Logger[0];
    /**
     * A set, so adding the same logger twice still delivers each event to it once.
     */
    private final static Set<Logger> loggers = new HashSet<>();

    static volatile Logger[] activeLoggers = emptyLoggers;

    private final static Logger mainLogger = new MainLogger();

    public static void addLogger(Logger logger) {
        if (logger == null) {
            throw new NullPointerException("logger == null");
        }
        // MainLogger forwards to every active logger, so registering it would make it call itself
        // without end.
        if (logger == mainLogger) {
            throw new IllegalArgumentException("Cannot add the main logger.");
        }
        synchronized (loggers) {
            loggers.add(logger);
            // A new array is built on every add, so a snapshot already being iterated is never
            // modified.
            activeLoggers = loggers.toArray(new Logger[loggers.size()]);
        }
    }

    public static void logEvent(@NonNull @Size(max = 32) String event) {
        mainLogger.log(event, null);
    }

    public static void logEventWithParams(@NonNull @Size(max = 32) String event, @Nullable Bundle params) {
        mainLogger.log(event, params);
    }

    public static EventBuilder newEvent(@NonNull String name) {
        return new EventBuilder(name);
    }
}
