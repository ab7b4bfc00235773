package app.core.editor.listeners;

/**
 * A fragment of the editor screen that may take the back press before its activity.
 */
public interface FabMenuListener {

    /** Whether the fragment took the back press. */
    boolean onBackPressed();
}
