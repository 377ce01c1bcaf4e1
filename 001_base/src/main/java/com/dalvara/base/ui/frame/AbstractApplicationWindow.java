package com.dalvara.base.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public abstract class AbstractApplicationWindow extends JFrame {

	private boolean isFullScreen = false;
	private boolean fullScreenEnabled = false;
	private boolean allowEscape = false;
	private AbstractApplication application;

	/**
	 * Initialize the window icon using the operating system specific icon if it
	 * exists, otherwise use /resources/default_window_icon
	 */
	public AbstractApplicationWindow() {
		String iconPath = null;
		// Platforms other than OS_X and WINDOWS leave iconPath null, which makes the first lookup
		// "/resources/null" and falls through to the default icon.
		switch (Starter.getApplication().getPlatform()) {
		case OS_X:
			iconPath = "default_window_icon_mac.png";
			break;
		case WINDOWS:
			iconPath = "default_window_icon_win.png";
			break;
		}

		if (getClass().getResource("/resources/" + iconPath) != null) {
			setIconImage(new ImageIcon(getClass().getResource("/resources/" + iconPath)).getImage());
		} else if (getClass().getResource("/resources/default_window_icon") != null) {
			setIconImage(new ImageIcon(getClass().getResource("/resources/default_window_icon")).getImage());
		}

		// Set after the icon lookup, so code in the constructor above must use
		// Starter.getApplication() rather than getApplication().
		application = Starter.getApplication();
	}

	public AbstractApplication getApplication() {
		return this.application;
	}

	public String getLabel(String key) {
		return this.application.getLabel(key);
	}

	public String getLabel(String key, Object... parameters) {
		return this.application.getLabel(key, parameters);
	}

	public String getMessage(String key) {
		return this.application.getMessage(key);
	}

	public String getMessage(String key, Object... parameters) {
		return this.application.getMessage(key, parameters);
	}

	/**
	 * Install a key stroke in the root pane that will cause the window to close
	 * when the escape key is pressed
	 *
	 * @param allow True will install the escape listener, false will uninstall
	 *              the listener
	 */
	public void setAllowEscapeToCloseWindow(boolean allow) {
		setAllowEscapeToCloseWindow(allow, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getToolkit().getSystemEventQueue()
						.postEvent(new WindowEvent(AbstractApplicationWindow.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	public void setAllowEscapeToCloseWindow(boolean allow, Action escapeAction) {
		if (!allow) {
			// Clearing only happens when the binding was installed earlier, so a first call with
			// false leaves any escape binding set elsewhere in the root pane untouched.
			if (this.allowEscape) {
				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, null);
				rootPane.getActionMap().put("escape", null);

			}
		} else {
			// Installing only on a change from false to true means a second call with true keeps
			// the first action and ignores the new escapeAction.
			if (!this.allowEscape) {
				KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "escape");
				rootPane.getActionMap().put("escape", escapeAction);
			}
		}
		// The flag is recorded last so both branches above can compare against the previous state.
		this.allowEscape = allow;
	}

	/**
	 * Use the Mac OS API to make the window occupy the full screen
	 *
	 * This is accomplished my calling:
	 * FullScreenUtilities.setWindowCanFullScreen(window, true);
	 * FullScreenUtilities.addFullScreenListenerTo(window, new FullScreenListener
	 * () { ... }); via reflection
	 *
	 * Calling this method with enabled set to true causes the instance variable
	 * fullScreenEnabled to be set to true.
	 *
	 */
	public void setWindowCanFullScreen(boolean enabled) {
		// agent does not support full screen
		if (getApplication().isAgent()) {
			return;
		}

		// only call this code once
		if (enabled && !fullScreenEnabled) {
			fullScreenEnabled = true;
			try {
				Class utilsClass = Class.forName("com.apple.eawt.FullScreenUtilities");
				Class[] argumentsClasses = { Window.class, boolean.class };
				Method setWindowCanFullScreen = utilsClass.getMethod("setWindowCanFullScreen", argumentsClasses);
				// The method is static, so the receiver passed to invoke is ignored.
				setWindowCanFullScreen.invoke(utilsClass, this, enabled);
				Class listener = Class.forName("com.apple.eawt.FullScreenListener");
				// The listener interface is only reachable by reflection, so a dynamic proxy
				// stands in for it; every callback returns null, which suits its void methods.
				Object object = Proxy.newProxyInstance(AbstractApplicationWindow.class.getClassLoader(),
						new Class<?>[] { listener }, new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								if (method.getName().equals("windowEnteredFullScreen")) {
									isFullScreen = true;
									// The window state is saved on each transition so the stored
									// state matches the new full screen flag.
									getApplication().getUIManager().saveWindowState(AbstractApplicationWindow.this);
								}
								if (method.getName().equals("windowExitedFullScreen")) {
									isFullScreen = false;
									getApplication().getUIManager().saveWindowState(AbstractApplicationWindow.this);
								}
								return null;
							}
						});
				Class[] argumentClassArray = { Window.class, listener };
				Method addFullScreenListenerTo = utilsClass.getMethod("addFullScreenListenerTo", argumentClassArray);
				addFullScreenListenerTo.invoke(utilsClass, this, object);
			} catch (ClassNotFoundException cne) {
			} catch (Exception e) {
			}
		}
	}

	public boolean isWindowFullScreen() {
		// Both flags are needed: isFullScreen can only change through the listener, which exists
		// only once fullScreenEnabled is true.
		return isFullScreen && fullScreenEnabled;
	}

	/**
	 * Toggle the full screen state of the window.
	 *
	 * This is accomplished my calling:
	 * Application.getApplication().requestToggleFullScreen(window); via reflection
	 *
	 */
	public void toggleFullScreen() {
		// agent does not support full screen
		if (getApplication().isAgent()) {
			return;
		}

		// Toggling is ignored until setWindowCanFullScreen(true) has been called; reflection
		// failures are silently swallowed.
		if (fullScreenEnabled) {
			try {
				Class applicationClass = Class.forName("com.apple.eawt.Application");
				Method getApplication = applicationClass.getMethod("getApplication");
				Object application = getApplication.invoke(applicationClass);
				Method requestToggleFullScreen = application.getClass().getMethod("requestToggleFullScreen",
						new Class[] { Window.class });
				requestToggleFullScreen.invoke(application, this);
			} catch (Exception e) {
			}
		}
	}

}
