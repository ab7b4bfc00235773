/*
 * Collects R.layout ids for the tabbed, drawer, theme, open-source-library and file-properties
 * screens, so those screens refer to layouts through these fields and not through R.
 */
package app.res;

import com.valdaza.busybox.installer.R;

/**
 * Layout ids of the themed screens.
 */
public final class LayoutIds {
    /**
     * Each field is the R.layout id whose name follows it, so renaming a layout file in res means
     * renaming it here too.
     */
    public static final int activity_tabs = R.layout.activity_tabs;
    public static final int tab_bar = R.layout.tab_bar;
    public static final int activity_drawer = R.layout.activity_drawer;
    public static final int activityThemes = R.layout.activity_themes;
    public static final int themeItem = R.layout.item_theme;
    public static final int openSourceLibrariesActivity = R.layout.activity_open_source_libraries;
    public static final int openSourceLibraryItem = R.layout.item_open_source_library;

    // file properties
    public static final int FILE_PROPERTIES = R.layout.activity_file_properties;
    /**
     * The file-properties screen's fragments and the row layouts of their lists, such as
     * item_file_group and item_permission.
     */
    public static final int filePropertiesFragment = R.layout.fragment_file_properties;
    public static final int fragment_app_details = R.layout.fragment_app_details;
    public static final int fragment_checksums = R.layout.fragment_checksums;
    public static final int fragment_file_groups = R.layout.fragment_file_groups;
    public static final int fragment_file_permissions = R.layout.fragment_file_permissions;
    public static final int item_file_group = R.layout.item_file_group;
    public static final int item_permission = R.layout.item_permission;
    public static final int largeFileItem = R.layout.item_large_file;
    public static final int largeFilesFragment = R.layout.fragment_large_files;
}
