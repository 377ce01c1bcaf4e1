package com.dalvara.base;

import com.dalvara.base.constants.PrefConstants;
import com.dalvara.base.core.AbstractApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This abstract class does all the routine work to initialize the application. It:
 * <p><ul>
 * <li> checks the minimum OS version required for the application to run
 * <li> creates a socket (port) to check whether an instance of the application is already running
 * <li> increases the counter for the application startup count
 * <li> sets up an instance of an {@link AbstractApplication} and starts it.
 * </ul><p>
 * 
 */
public abstract class Starter
{
	
	private static final Logger logger = Logger.getLogger(Starter.class.getName());
	
    private static ServerSocket socket;
    
    private static AbstractApplication appInstance;
    
    /**
     * Method to start an application. This method should ideally be called from a static void main ( String[] args ) method our basically anywhere from within your main program execution code. You need to create an instance of the application before calling the startApplication() method, where you provide the Application as a paramater.
     *
     * @see com.dalvara.base.core.AbstractApplication
     * 
     * @param appInstance the initialized application to start
     */
    public static void startApplication( AbstractApplication appInstance )
    {
		// initialize logger configuration
    	initLogger();
		
    	// Stored before any platform check, because getApplication() reads this field from here on
    	// and dialogs created later fetch it through Starter.
    	Starter.appInstance = appInstance;
    	
        String version = System.getProperty ( "os.version" );
        // The length check (more than 3 characters) and the dot check guard the substring calls
        // below; a value like "10" skips the version check entirely.
        if ( getApplication().getPlatform() == AbstractApplication.Platform.OS_X && version != null && version.length() > 3 && version.indexOf( "." ) != -1 )
        {
            try
            {
                int v1 = Integer.parseInt ( version.substring( 0, version.indexOf( "." ) ) );
                // With two dots, as in "10.6.8", the minor part is the text between them (6); with
                // one dot, as in "10.6", it is everything after it.
                int v2 = ( version.lastIndexOf( "." ) != version.indexOf( "." ) ) ? Integer.parseInt ( version.substring( version.indexOf( "." ) + 1, version.lastIndexOf( "." ) ) ) : Integer.parseInt ( version.substring( version.indexOf( "." ) + 1 ) );
                
                // Only 10.x releases below 10.7 are rejected, so "10.6.8" exits while "10.7.5" and
                // "11.0" pass; the message names 10.7.5, but 10.7.0 is also accepted here.
                if ( v1 == 10 && v2 < 7 )
                {
                    logger.log(Level.SEVERE, "Cannot run on this OS X version: " + version + "! Minimum required is 10.7.5." );
                    // A version that does not parse is ignored by the empty catch below, and
                    // startup continues.
                    System.exit ( 1 );
                }
            }
            catch ( NumberFormatException ex )
            {
            }
        }
        
        // The single-instance lock applies only outside debug mode and only on platforms other
        // than Windows and OS X, which includes LINUX and UNKNOWN.
        if ( !AbstractApplication.isDebug() && getApplication().getPlatform() != AbstractApplication.Platform.WINDOWS && getApplication().getPlatform() != AbstractApplication.Platform.OS_X )
        {
            try
            {
                // Binding the fixed port works as the lock; the socket stays in the static field
                // so the port remains held while the process runs.
                socket = new ServerSocket( 39472 );
            }
            catch ( BindException ex )
            {
                logger.log(Level.SEVERE, "Could not start application. Another instance is probably already running." );
                // Exit code 0 is used here because a second instance is not treated as an error,
                // unlike the other I/O failure below.
                System.exit ( 0 );
            }
            catch ( IOException ex )
            {
                logger.log(Level.SEVERE, "Could not start application!", ex );
                System.exit ( 1 );
            }
        }

        // The count is read, incremented and written back before init(), so during the first run
        // getApplicationStartupCount() already returns 1.
        int startupCount = getApplication().getPreferences().getInt( PrefConstants.APPLICATION_STARTUP_COUNT, 0 );
        startupCount++;
        getApplication().getPreferences().putInt( PrefConstants.APPLICATION_STARTUP_COUNT, startupCount);

        getApplication().init();
        
        getApplication().run();
    }
    
	/**
	 * Reads logging.properties from the working directory if present; if the file is absent, the
	 * default JDK logging configuration stays in place.
	 */
	private static void initLogger() {
		File loggingConfig = new File( "logging.properties" );
		if ( loggingConfig.exists() ) try {
			FileInputStream loggingStream = new FileInputStream( "logging.properties" );
			LogManager.getLogManager().readConfiguration( loggingStream );
			// The stream is not closed when readConfiguration throws.
			loggingStream.close();
		}
		catch ( IOException ex ) {
			logger.log ( Level.SEVERE, "Unable to load logging.properties!", ex );
		}
		
	}

	/**
	 * Get an instance of the started application.
	 * 
	 * @return the started application
	 */
	public static AbstractApplication getApplication() {
		return appInstance;
	}
	
}
