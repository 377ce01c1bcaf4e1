package com.dalvara.base.ui;

import com.dalvara.base.Starter;
import com.dalvara.base.configuration.menuConfig.MenuConfiguration;
import com.dalvara.base.configuration.menuConfig.jaxb.Entry;
import com.dalvara.base.configuration.menuConfig.jaxb.EntryType;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Keeps track of the application's windows: gives each registered window its own menu bar built
 * from the menu configuration, routes the menu items to their handler methods, shows windows at
 * their saved bounds and stores those bounds in the application's preferences.
 */
public class UIManager {

	private static final Logger logger = Logger.getLogger(UIManager.class.getName());

	private static final String WINDOW_BOUNDS_PREFIX = "window_bounds.";

	private static final String WINDOW_LIST_START = "windowListStart";

	private final MenuConfiguration menuConfiguration;

	private final List<AbstractApplicationWindow> windows = new ArrayList<AbstractApplicationWindow>();

	/**
	 * The menu items of each window's menu bar by entry id; the key null holds the default menu
	 * bar of OS X.
	 */
	private final Map<AbstractApplicationWindow, Map<String, JMenuItem>> menuItems = new HashMap<AbstractApplicationWindow, Map<String, JMenuItem>>();

	private AbstractApplicationWindow frontmostWindow = null;

	public UIManager(MenuConfiguration menuConfiguration) {
		this.menuConfiguration = menuConfiguration;
	}

	public MenuConfiguration getMenuConfiguration() {
		return menuConfiguration;
	}

	/**
	 * Gives the window its menu bar and keeps track of it until it is disposed.
	 */
	public void registerApplicationWindow(final AbstractApplicationWindow window) {
		windows.add(window);
		installMenuBar(window);

		// Added after the window's own listeners, so they still find it registered when it closes.
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				frontmostWindow = window;
			}

			@Override
			public void windowClosed(WindowEvent e) {
				window.removeWindowListener(this);
				windows.remove(window);
				menuItems.remove(window);
				if (frontmostWindow == window) {
					frontmostWindow = null;
				}
				updateWindowMenus();
			}
		});

		updateWindowMenus();
	}

	public boolean hasRegisteredApplicationWindow(Class<? extends AbstractApplicationWindow> windowClass) {
		return !getRegisteredApplicationWindows(windowClass).isEmpty();
	}

	public AbstractApplicationWindow getLastRegisteredApplicationWindow(Class<? extends AbstractApplicationWindow> windowClass) {
		List<AbstractApplicationWindow> registered = getRegisteredApplicationWindows(windowClass);
		return registered.isEmpty() ? null : registered.get(registered.size() - 1);
	}

	/**
	 * The registered windows of exactly this class, in the order of registration.
	 */
	public List<AbstractApplicationWindow> getRegisteredApplicationWindows(Class<? extends AbstractApplicationWindow> windowClass) {
		List<AbstractApplicationWindow> registered = new ArrayList<AbstractApplicationWindow>();
		for (AbstractApplicationWindow window : windows) {
			if (window.getClass() == windowClass) {
				registered.add(window);
			}
		}
		return registered;
	}

	public AbstractApplicationWindow getFrontmostWindow() {
		return frontmostWindow;
	}

	/**
	 * Shows the window in front, at the bounds saved for its class, or packed, kept within the
	 * screen's usable area and centred when none are saved.
	 */
	public void showWindow(AbstractApplicationWindow window) {
		if (!window.isVisible()) {
			Rectangle bounds = loadWindowBounds(window);
			if (bounds != null) {
				window.setBounds(bounds);
			} else {
				window.pack();
				Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				window.setSize(Math.min(window.getWidth(), screen.width), Math.min(window.getHeight(), screen.height));
				window.setLocationRelativeTo(null);
			}
		}
		showWindow(window, false);
	}

	/**
	 * Shows the window in front; with restoreBounds false it stays where the caller placed it.
	 */
	public void showWindow(AbstractApplicationWindow window, boolean restoreBounds) {
		if (restoreBounds) {
			showWindow(window);
			return;
		}
		if ((window.getExtendedState() & Frame.ICONIFIED) != 0) {
			window.setExtendedState(Frame.NORMAL);
		}
		window.setVisible(true);
		window.toFront();
		frontmostWindow = window;
	}

	public void saveWindowState(AbstractApplicationWindow window) {
		Rectangle bounds = window.getBounds();
		if (bounds.width > 0 && bounds.height > 0) {
			Starter.getApplication().getPreferences().put(WINDOW_BOUNDS_PREFIX + window.getClass().getName(), bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
		}
	}

	public void saveWindowPositions() {
		for (AbstractApplicationWindow window : windows) {
			saveWindowState(window);
		}
	}

	private Rectangle loadWindowBounds(AbstractApplicationWindow window) {
		String bounds = Starter.getApplication().getPreferences().get(WINDOW_BOUNDS_PREFIX + window.getClass().getName(), null);
		if (bounds == null) {
			return null;
		}
		String[] parts = bounds.split(",");
		return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
	}

	public void setMenuItemEnabled(AbstractApplicationWindow window, String id, boolean enabled) {
		JMenuItem item = getMenuItem(window, id);
		if (item != null) {
			item.setEnabled(enabled);
		}
	}

	public void setMenuItemChecked(AbstractApplicationWindow window, String id, boolean checked) {
		JMenuItem item = getMenuItem(window, id);
		if (item != null) {
			item.setSelected(checked);
		}
	}

	private JMenuItem getMenuItem(AbstractApplicationWindow window, String id) {
		Map<String, JMenuItem> items = menuItems.get(window);
		return items == null ? null : items.get(id);
	}

	/**
	 * Enables the item in every menu bar.
	 */
	public void enableMenuItem(String id) {
		setMenuItemEnabled(id, true);
	}

	/**
	 * Disables the item in every menu bar.
	 */
	public void disableMenuItem(String id) {
		setMenuItemEnabled(id, false);
	}

	private void setMenuItemEnabled(String id, boolean enabled) {
		for (Map<String, JMenuItem> items : menuItems.values()) {
			if (items.get(id) != null) {
				items.get(id).setEnabled(enabled);
			}
		}
	}

	/**
	 * Rebuilds every menu bar from the configuration, keeping the enabled and checked state of
	 * the items that were there before.
	 */
	public void updateAllMenus() {
		for (AbstractApplicationWindow window : windows) {
			Map<String, JMenuItem> oldItems = menuItems.get(window);
			installMenuBar(window);
			for (Map.Entry<String, JMenuItem> item : menuItems.get(window).entrySet()) {
				JMenuItem oldItem = oldItems.get(item.getKey());
				if (oldItem != null) {
					item.getValue().setEnabled(oldItem.isEnabled());
					item.getValue().setSelected(oldItem.isSelected());
				}
			}
			window.getRootPane().revalidate();
		}
		if (menuItems.containsKey(null)) {
			refreshDefaultMenuBar();
		}
		updateWindowMenus();
	}

	/**
	 * Lists the registered windows in the Window menu of every menu bar; the item of the menu
	 * bar's own window is checked.
	 */
	public void updateWindowMenus() {
		for (AbstractApplicationWindow owner : windows) {
			JMenu menu = (JMenu) menuItems.get(owner).get(WINDOW_LIST_START);
			if (menu == null) {
				continue;
			}
			int start = (Integer) menu.getClientProperty(WINDOW_LIST_START);
			while (menu.getMenuComponentCount() > start) {
				menu.remove(start);
			}
			for (final AbstractApplicationWindow window : windows) {
				JCheckBoxMenuItem windowItem = new JCheckBoxMenuItem(window.getTitle(), window == owner);
				windowItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						showWindow(window, false);
					}
				});
				menu.add(windowItem);
			}
		}
	}

	public void closeCurrentWindow() {
		if (frontmostWindow != null) {
			frontmostWindow.dispatchEvent(new WindowEvent(frontmostWindow, WindowEvent.WINDOW_CLOSING));
		}
	}

	public void minimizeCurrentWindow() {
		if (frontmostWindow != null) {
			frontmostWindow.setExtendedState(Frame.ICONIFIED);
		}
	}

	/**
	 * Maximises the frontmost window, or brings a maximised one back to its normal size.
	 */
	public void zoomCurrentWindow() {
		if (frontmostWindow != null) {
			frontmostWindow.setExtendedState(frontmostWindow.getExtendedState() == Frame.MAXIMIZED_BOTH ? Frame.NORMAL : Frame.MAXIMIZED_BOTH);
		}
	}

	/**
	 * Brings the registered window after the frontmost one to the front, in turn.
	 */
	public void showNextWindow() {
		if (!windows.isEmpty()) {
			showWindow(windows.get((windows.indexOf(frontmostWindow) + 1) % windows.size()), false);
		}
	}

	/**
	 * On OS X, makes a menu bar built from the configuration the application's default, where
	 * the platform supports that.
	 */
	public void refreshDefaultMenuBar() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_MENU_BAR)) {
			Map<String, JMenuItem> items = new HashMap<String, JMenuItem>();
			Desktop.getDesktop().setDefaultMenuBar(buildMenuBar(null, items));
			menuItems.put(null, items);
		}
	}

	private void installMenuBar(AbstractApplicationWindow window) {
		Map<String, JMenuItem> items = new HashMap<String, JMenuItem>();
		window.setJMenuBar(buildMenuBar(window, items));
		menuItems.put(window, items);
	}

	private JMenuBar buildMenuBar(AbstractApplicationWindow window, Map<String, JMenuItem> items) {
		JMenuBar menuBar = new JMenuBar();
		for (Entry entry : menuConfiguration.getMenuEntries()) {
			menuBar.add(buildMenuItem(entry, window, items));
		}
		return menuBar;
	}

	private JMenuItem buildMenuItem(final Entry entry, AbstractApplicationWindow window, Map<String, JMenuItem> items) {
		String text = entry.getText() != null ? entry.getText() : Starter.getApplication().getLabel(entry.getLabel());
		JMenuItem item;
		if (entry.getType() == EntryType.MENU) {
			JMenu menu = new JMenu(text);
			for (Entry child : entry.getEntry()) {
				if (child.getType() == EntryType.SEPARATOR) {
					menu.addSeparator();
				} else if (child.getType() == EntryType.WINDOW_LIST) {
					menu.putClientProperty(WINDOW_LIST_START, menu.getMenuComponentCount());
					items.put(WINDOW_LIST_START, menu);
				} else {
					menu.add(buildMenuItem(child, window, items));
				}
			}
			item = menu;
		} else {
			item = entry.getType() == EntryType.CHECKBOX ? new JCheckBoxMenuItem(text) : new JMenuItem(text);
			attachHandler(item, entry, window);
		}
		if (entry.getId() != null) {
			items.put(entry.getId(), item);
		}
		return item;
	}

	/**
	 * The handler is looked up on the window first and on the application second; an item whose
	 * handler is on neither is disabled.
	 */
	private void attachHandler(JMenuItem item, final Entry entry, AbstractApplicationWindow window) {
		Object target = null;
		Method method = null;
		for (Object candidate : new Object[] {window, Starter.getApplication()}) {
			if (method == null && candidate != null && entry.getHandlerMethod() != null) {
				method = findHandlerMethod(candidate.getClass(), entry.getHandlerMethod());
				target = candidate;
			}
		}
		item.setEnabled(entry.isEnabled() && method != null);
		if (method != null) {
			final Object handlerTarget = target;
			final Method handlerMethod = method;
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					invokeHandler(handlerTarget, handlerMethod, entry);
				}
			});
		}
	}

	/**
	 * A public method of that name without parameters, or with two String parameters for the
	 * entry's id and data.
	 */
	private static Method findHandlerMethod(Class<?> targetClass, String name) {
		for (Method method : targetClass.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && (types.length == 0 || (types.length == 2 && types[0] == String.class && types[1] == String.class))) {
				return method;
			}
		}
		return null;
	}

	private static void invokeHandler(Object target, Method method, Entry entry) {
		try {
			if (method.getParameterTypes().length == 2) {
				method.invoke(target, entry.getId(), entry.getData());
			} else {
				method.invoke(target);
			}
		} catch (IllegalAccessException ex) {
			logger.log(Level.SEVERE, "Could not call " + method.getName() + "!", ex);
		} catch (InvocationTargetException ex) {
			logger.log(Level.SEVERE, "Menu handler " + method.getName() + " failed!", ex.getCause());
		}
	}
}
