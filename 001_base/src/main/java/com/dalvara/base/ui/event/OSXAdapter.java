/*
 * Each public setter first asks isSupported whether Desktop offers the matching action, and only
 * then gives Desktop a listener or handler that forwards the event to the given Method through
 * invoke. The reopen and foreground setters add a new listener on every call, so calling one twice
 * runs the handler twice per event. setFileHandler instead replaces whatever open-file handler
 * Desktop held before.
 */
package com.dalvara.base.ui.event;

import java.awt.Desktop;
import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes the application events of OS X (reopen, foreground, background, open file) to methods
 * of a target object, through the application events of java.awt.Desktop. Where the platform
 * does not support an event, its handler is not installed.
 */
public class OSXAdapter {

	private static final Logger logger = Logger.getLogger(OSXAdapter.class.getName());

	public static void setAppReOpenedHandler(final Object target, final Method handler) {
		if (isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
			Desktop.getDesktop().addAppEventListener(new AppReopenedListener() {
				@Override
				public void appReopened(AppReopenedEvent event) {
					invoke(target, handler);
				}
			});
		}
	}

	public static void setAppMovedToBackgroundHandler(final Object target, final Method handler) {
		addForegroundHandler(target, handler, false);
	}

	public static void setAppRaisedToForegroundHandler(final Object target, final Method handler) {
		addForegroundHandler(target, handler, true);
	}

	/**
	 * One listener class serves both directions: raised picks which of its two callbacks forwards
	 * to the handler, and the other callback does nothing.
	 */
	private static void addForegroundHandler(final Object target, final Method handler, final boolean raised) {
		if (isSupported(Desktop.Action.APP_EVENT_FOREGROUND)) {
			Desktop.getDesktop().addAppEventListener(new AppForegroundListener() {
				@Override
				public void appRaisedToForeground(AppForegroundEvent event) {
					if (raised) {
						invoke(target, handler);
					}
				}

				@Override
				public void appMovedToBackground(AppForegroundEvent event) {
					if (!raised) {
						invoke(target, handler);
					}
				}
			});
		}
	}

	/**
	 * The handler takes the path of each file to open.
	 */
	public static void setFileHandler(final Object target, final Method handler) {
		if (isSupported(Desktop.Action.APP_OPEN_FILE)) {
			Desktop.getDesktop().setOpenFileHandler(new OpenFilesHandler() {
				@Override
				public void openFiles(OpenFilesEvent event) {
					// Each file is a separate call, so the handler must take one parameter that a
					// String can be passed to. A file whose call fails is logged, and the next
					// file still runs.
					for (File file : event.getFiles()) {
						invoke(target, handler, file.getPath());
					}
				}
			});
		}
	}

	private static boolean isSupported(Desktop.Action action) {
		// isDesktopSupported is checked first because getDesktop throws on a platform without
		// desktop support.
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
	}

	private static void invoke(Object target, Method handler, Object... args) {
		try {
			// With no args the handler must take no parameters. A wrong argument count and any
			// exception thrown by the handler end up in the log here instead of propagating back
			// into Desktop.
			handler.invoke(target, args);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Could not call " + handler.getName() + "!", ex);
		}
	}
}
