package com.dalvara.pe.constants;

/**
 * a list of preferences for PADEdit
 *
 */
public class PrefConstants {

    /**
     * Each preference key is paired with the default that its readers pass.
     */
    public static final String CHECK_FOR_UPDATES_ON_STARTUP = "checkForUpdatesOnStartup";
    public static final boolean CHECK_FOR_UPDATES_ON_STARTUP_DEFAULT = true;
    /**
     * Once the startup question has been answered, this is stored as false so it is asked only
     * once.
     */
    public static final String ASK_FOR_UPDATE_CHECK_ON_STARTUP = "askForOnlineUpdateOnStartup";
    public static final boolean ASK_FOR_UPDATE_CHECK_ON_STARTUP_DEFAULT = true;
    public static final String ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP = "askForAnonymousKeySubmission";
    public static final boolean ASK_FOR_ANONYMOUS_KEY_SUBMISSION_DEFAULT = true;    
}
