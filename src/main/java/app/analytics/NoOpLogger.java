/*
 * Logger that ignores every event, shared as one instance through getInstance, for callers that
 * need a Logger that does nothing.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoOpLogger implements AppLogger.Logger {

    private static final NoOpLogger INSTANCE = new NoOpLogger();

    private NoOpLogger() {}

    public static NoOpLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(@NonNull String event, @Nullable Bundle params) {
    }
}
