/*
 * Preference key names and their default values, used with the Preferences nodes that
 * AbstractApplication returns.
 */
package com.dalvara.base.constants;

public class PrefConstants {
	
	public static final String FEEDBACK_SENT = "feedbackSent";
	
	public static final boolean FEEDBACK_SENT_DEFAULT = false;
	
	public static final String SUBMIT_ANONYMOUS_KEY = "submitAnonymousKey";
	
	public static final boolean SUBMIT_ANONYMOUS_KEY_DEFAULT = false;
	
	public static final String USE_HTTP_PROXY = "useHTTPProxy";
	
	public static final boolean USE_HTTP_PROXY_DEFAULT = false;
	
	public static final String HTTP_PROXY_HOST = "HTTPProxyHost";
	
	public static final String HTTP_PROXY_PORT = "HTTPProxyPort";
	
	/**
	 * Starter reads this with default 0 and writes it back plus one before init, so the first
	 * recorded start stores 1.
	 */
	public static final String APPLICATION_STARTUP_COUNT = "applicationStartupCount";
}
