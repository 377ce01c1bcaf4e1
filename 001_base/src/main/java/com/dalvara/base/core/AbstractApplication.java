package com.dalvara.base.core;

import com.dalvara.base.configuration.menuConfig.MenuConfiguration;
import com.dalvara.base.constants.PrefConstants;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.event.OSXAdapter;
import com.dalvara.base.util.ApplicationUtilities;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * AbstractApplication is the base class for all applications using this framework.
 * Applications inherit from AbstractApplication and must implement this abstract class.
 * AbstractApplication contains a set of methods used mostly for performing routine tasks; such
 * as but not limited to: 
 * <ul><li>decide how to quit the application
 * <li>load resources like localized Strings
 * <li>open browser and email windows
 * <li>prepare Preference file handling
 * </ul>
 *
 */
public abstract class AbstractApplication implements Runnable {

    private final Logger logger = Logger.getLogger( AbstractApplication.class.getName() );
    
    /**
     * The bundles load when the instance is constructed, so a missing bundle makes construction
     * fail with MissingResourceException.
     */
    private final ResourceBundle labelResources = ResourceBundle.getBundle( "resources.localized.localizedStrings" );
    
    private final ResourceBundle messageResources = ResourceBundle.getBundle( "resources.localized.localizedMessages" );
    
    private final ResourceBundle idResources = ResourceBundle.getBundle( "resources.localized.IDs" );
    
    private Platform platform = Platform.UNKNOWN;
    
    private UIManager uiManager = null;
    
    private boolean defaultMenuBarVisible = false;

    public UIManager getUIManager() {
    	return uiManager;
    }

	public Platform getPlatform() {
    	return platform;
    }

	public void setPlatform( Platform platform) {
    	this.platform = platform;
    }

	/**
     * The tag tells you whether the application is an Agent or not. An agent is an application that is only loaded into memory but not being rendered yet.
     *
     * @return true if the application is an Agent, false if not.
     */
    public abstract boolean isAgent();

    /**
     * Gets the ResourceBundle to access localized label resources for this application. 
     * Thereby, the resource bundle is the file resources/localized/localizedStrings.properties 
     * and its language-dependend copies.
     * 
     * @return the initialized ResourceBundle
     */
    public ResourceBundle getLabelResourceBundle() {
    	return labelResources;
    	}

    /**
     * Gets the ResourceBundle to access localized message resources for this application. 
     * Thereby, the resource bundle is the file resources/localized/localizedMessages.properties 
     * and its language-dependend copies.
     * 
     * @return the initialized ResourceBundle
     */
    public ResourceBundle getMessageResourceBundle() {
    	return messageResources;
    	}

    /**
     * Gets the ResourceBundle to access localized resources for this application. 
     * Thereby, the resource bundle is the file resources/localized/IDs.properties 
     * and its language-dependend copies.
     * 
     * @return the initialized ResourceBundle
     */
    public ResourceBundle getIDResourceBundle() {
    	return idResources;
    	}

     /**
     * Retrieves a localized Label-String from the application's localized labels bundle 
     * (resources/localized/localizedStrings.properties).
     *
     * @param key Resource ID of the String to retrieve
     *
     * @return String the localized String
     */
    public String getLabel( String key ) {
    	// The cast passes a null array instead of an array holding one null, so the overload below
    	// skips MessageFormat and returns the raw text.
    	return getLabel( key, (Object[]) null );
    }

     /**
     * Retrieves a localized Label-String from the application's localized labels bundle 
     * (resources/localized/localizedStrings.properties). Furthermore, a MessageFormat 
     * replaces some of the values of the localized String, as described in the documentation
     * of <code>MessageFormat.format</code>
     *
     * @see java.text.MessageFormat.Format
     * 
     * @param key Resource ID of the String to retrieve
     * @param args 
     * 
     * @return the localized String with the replaced values
     */
    public String getLabel( String key, Object... args ) {
        // Any failure, whether a missing key or a bad pattern, returns the key wrapped in '#', for
        // example "#ok#", instead of throwing.
        try {
            String value = labelResources.getString( key );
            if ( args != null ) {
                // Formatting runs only when arguments were given, so single quotes and braces in
                // unformatted labels are returned as written.
                value = MessageFormat.format( value, args );
            }
            return value;
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return "#" + key + "#";
        }
    }
    
     /**
     * Retrieves a localized Message-String from the application's localized messages bundle 
     * (resources/localized/localizedMessages.properties).
     *
     * @param key Resource ID of the String to retrieve
     *
     * @return String the localized String
     */
    public String getMessage( String key ) {
    	// Same null-array cast as getLabel(String): the raw message text is returned without
    	// formatting.
    	return getMessage( key, (Object[]) null );
    }

     /**
     * Retrieves a localized Message-String from the application's localized message bundle 
     * (resources/localized/localizedMessages.properties). Furthermore, a MessageFormat 
     * replaces some of the values of the localized String, as described in the documentation
     * of <code>MessageFormat.format</code>
     *
     * @see java.text.MessageFormat.Format
     * 
     * @param key Resource ID of the String to retrieve
     * @param args 
     * 
     * @return String the localized String with the replaced values
     */
    public String getMessage( String key, Object... args ) {
        try {
            String value = messageResources.getString( key );
            if ( args != null ) {
                value = MessageFormat.format( value, args );
            }
            return value;
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return "#" + key + "#";
        }
    }

     /**
     * Retrieves a resource ID from the application's ID bundle (resources/localized/IDs.properties)
     *
     * @param key Resource ID to retrieve
     *
     * @return String the value stored for the given key
     */
    public String getID( String key ) {
        // Unlike getLabel and getMessage, a missing key throws MissingResourceException here
        // instead of returning a placeholder.
        return idResources.getString( key );
    }
    
    /**
     * Gets a preference handler that can be used by the application to store and load its preference.
     *
     * @return the preference API
     */
    public Preferences getPreferences() {
        // All whitespace is removed from the name, so "My App" is stored under the node
        // "com/dalvara/MyApp"; renaming the application moves it to a different node.
        return Preferences.userRoot().node( "com/dalvara/" + getApplicationName().replaceAll( "\\s", "" ) );
    }
    
    /**
     * Gets a preference object shared by all applications (not application-specific)
     *
     * @return the preference handler
     */
    public Preferences getGlobalPreferences() {
        // A fixed node shared by every application; an application actually named "application"
        // would use this same node.
        return Preferences.userRoot().node( "com/dalvara/" + "application" );
    }
    
    /**
     * Open a URL in the system browser, or a mailto: URL in the mail client.
     *
     * @param url the url to open
     *
     * @return whether the operation was successful or not
     * @throws IOException 
     */
    public boolean openURL( String url ) throws IOException {
        if ( Desktop.isDesktopSupported() ) {
            try {
				// Only the "mailto:" prefix, with that exact case, goes to the mail client;
				// everything else is sent to the browser.
				if (url.startsWith("mailto:")) {
					// A string that is not a valid URL throws MalformedURLException, an
					// IOException, to the caller instead of returning false.
					Desktop.getDesktop().mail( new URL(url).toURI() );
				} else {
					Desktop.getDesktop().browse( new URL(url).toURI() );
				}
                return true;
            }
            catch ( URISyntaxException ex ) {
                logger.log ( Level.INFO, "Could not open url \"" + url + "\"!", ex );
                return false;
            }
        } else {
        	return false;
        }
    }
    
    /**
     * Gets the name of the application, which is mostly inherited by the class that extends the AbstractApplication.
     * 
     * @see AbstractApplication
     * 
     * @return the name of the application
     */
    public abstract String getApplicationName();
    
    /**
     * Gets the version of the application as a double value
     *
     * @return application version
     */
    public abstract double getApplicationVersion();
    
    /**
     * Gets the amount an application has been run on this machine.
     * 
     * @return amount the application has been run.
     */
    public int getApplicationStartupCount() {
        return getPreferences().getInt( PrefConstants.APPLICATION_STARTUP_COUNT, 0 );
    }
    
    /**
     * Checks if the application is running in debug mode to simplify development (checks the com.dalvara.base.core.Application.isDebug property).
     * 
     * @return does the application run in debug mode?
     */
    public static boolean isDebug() {
        // Case-insensitive, so "TRUE" also enables debug; any other value, or no value at all,
        // means false.
        return System.getProperty( "com.dalvara.base.core.Application.isDebug", "false" ).toLowerCase().equals ( "true" );
    }
    
    /**
     * Initialize the user interface, event handling. This method is usually called on startup by the Framework.
     */
    public void init() {
        // invokeAndWait blocks until the UI is set up on the event thread, so run() starts only
        // afterwards; calling init() from the event thread itself throws an Error.
        try {
            EventQueue.invokeAndWait( new Runnable() {
                @Override
                public void run () {
                	
                    // The guard keeps an already created UIManager if init() runs more than once.
                    if ( uiManager == null ) {
                    	uiManager = new UIManager( new MenuConfiguration() );
                    	}

                    if ( getPlatform() == Platform.OS_X ) {
                        try {
                        	// The handlers are looked up on AbstractApplication by name, so
                        	// renaming or changing the parameters of these public methods causes
                        	// NoSuchMethodException, which is only printed.
                        	OSXAdapter.setAppReOpenedHandler ( AbstractApplication.this, AbstractApplication.class.getMethod( "handleAppReOpen" ) );
                        	OSXAdapter.setAppMovedToBackgroundHandler ( AbstractApplication.this, AbstractApplication.class.getMethod( "handleAppMovedToBackground" ) );
                        	OSXAdapter.setAppRaisedToForegroundHandler ( AbstractApplication.this, AbstractApplication.class.getMethod( "handleAppRaisedToForeground" ) );
                        	OSXAdapter.setFileHandler ( AbstractApplication.this, AbstractApplication.class.getMethod( "handleOpenFile", String.class ) );
                        }
                        catch ( SecurityException ex ) {
                            ex.printStackTrace();
                        }
                        catch ( NoSuchMethodException ex ) {
                            ex.printStackTrace();
                        }
                    }
                }
            } );
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the application
     */
    @Override
    public abstract void run();

    /**
     * Handle the action of the user choosing "About".
     */
    public void handleAbout() {
    }

    /**
     * Quit the application. In some cases, the application stays alive, e.g. when the user presses "cancel" in the save dialog
     *
     * @return true if the application was quit / can be quit, false if not
     */
    public abstract boolean handleQuit();
    
    /**
     * Gets called when the user reopens the application.
     */
    public void handleAppReOpen() {
    }
    
    /**
     * Gets called when a file should be opened by the application.
     */
    public void handleOpenFile( String path ) {
    }
    
    /**
     * Gets called when the application is raised to the foreground. The first time, the default menu bar is refreshed.
     */
    public void handleAppRaisedToForeground() {
        // The flag is set before the refresh is queued, so the menu bar refresh happens only on
        // the first raise to the foreground.
        if ( !defaultMenuBarVisible ) {
            defaultMenuBarVisible = true;
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                    // Runs later on the event thread; it assumes init() has already created the
                    // UIManager.
                    getUIManager().refreshDefaultMenuBar();
                }
            });
        }
    }
    
    /**
     * Gets called when the application is moved to the background.
     */
    public void handleAppMovedToBackground() {
    }
    
    public void handleUpdateCheck() {
        ApplicationUtilities.checkForUpdates( true, getPreferences().getBoolean( PrefConstants.SUBMIT_ANONYMOUS_KEY, PrefConstants.SUBMIT_ANONYMOUS_KEY_DEFAULT ) );
    }
    
    public void handleWindowClose() {
        // These window handlers dereference uiManager, which stays null until init() has run.
        uiManager.closeCurrentWindow();
    }
    
    public void handleMinimizeWindow() {
        uiManager.minimizeCurrentWindow();
    }
    
    public void handleZoomWindow() {
        uiManager.zoomCurrentWindow();
    }

    public void handleShowNextWindow() {
        uiManager.showNextWindow();
    }
    
    /**
     * Stores all the changes that have been made to the preferences.
     */
    public void flushPreferences () {
        try {
            // The application node is flushed first; if it fails, the global node is not flushed.
            getPreferences().flush();
            getGlobalPreferences().flush();
        }
        catch (BackingStoreException ex ) {
            logger.log(Level.WARNING, "Could not save preferences!", ex );
        }
    }
    
    
    /**
     * An enum of supported platforms.
     * 
     */
    public enum Platform {
        OS_X, 
        WINDOWS, 
        LINUX, 
        UNKNOWN;
    }
    
}
