package com.jrummyapps.android.directorypicker;

/**
 * Events posted on the EventBus to the directory picker's sheet.
 */
public final class DirectoryEvents {

  /** A new directory of this name is to be made in the listed directory and opened. */
  public static final class DirectoryChangedEvent {

    public final String directoryName;

    public DirectoryChangedEvent(String directoryName) {
      this.directoryName = directoryName;
    }
  }

  private DirectoryEvents() {}
}
