/*
 * Holds the feedback article id used by the feedback prompts and the about box, the preference key
 * names and prefixes, and a dataset count.
 */
package com.dalvara.pe.constants;

/**
 * constants for PADEdit
 *
 */
public class PADEditConstants {

    public static final int FEEDBACK_ARTICLE_ID = 119;

    /**
     * Recent files are stored under this prefix plus an index from 0 to 9, for example
     * recent_file.0 for the newest entry.
     */
    public static final String APPLICATION_RECENT_FILES = "recent_file.";
    public static final String APPLICATION_PREFERENCES_COLWIDTH_PREFIX = "col_width.";
    public static final String APPLICATION_FIX_OPTIONS_PREFIX = "fix_options.";
    public static final String APPLICATION_LAST_DIRECTORY = "last_directory";
    public static final String EXPORT_INCLUDE_HEADER = "export_include_header";
    public static final String ALWAYS_ASK_FOR_FILENAME = "alwaysAskForFilename";
    public static final boolean ALWAYS_ASK_FOR_FILENAME_DEFAULT = true;

    public static final int DATASET_COUNT = 15;

}
