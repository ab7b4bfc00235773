package app.playback.ui.paging;

/**
 * Chrome information attached to a playback page.
 */
public final class ChromeInfo {

}
