package app.playback.ui.paging;

/**
 * Represents the type of content displayed on a page.
 */
public enum ContentType {
    /**
     * Any code that switches on this enum must handle a new constant.
     */
    IMAGE,
    VIDEO
}
