package com.dalvara.base.util.ui.frame;

import com.explodingpixels.macwidgets.MacUtils;
import com.explodingpixels.macwidgets.PreferencesTabBar;
import com.explodingpixels.widgets.WindowUtils;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.util.ui.panel.AbstractPreferencesTabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Usage:
 * <ol>
 * <li>extend class
 * <li>name the tabs by adding default labels in the resource bundle in the form
 * Preferences&lt;TAB NAME&gt;
 * <li>provide the tab panels by implementing
 * {@link #initTabs(SortedMap)}
 * </ol>
 * 
 */
public abstract class AbstractPreferencesFrame extends AbstractApplicationWindow {

	/**
	 * Offers a flexible preference frame design suitable for [enumeration]
	 * distinct tabs.
	 * 
	 */
	protected static interface ITab {
		/**
		 * @return the tab name.
		 */
		public String name();
	}

	private JButton cancelButton;

	private JButton saveButton;

	private JPanel currentTab;

	private JPanel contentPanel;

	/**
	 * Maps each tab to its panel.
	 */
	private SortedMap<ITab, AbstractPreferencesTabPanel> tabs = new TreeMap<ITab, AbstractPreferencesTabPanel>();

	public AbstractPreferencesFrame() {

		// Dispose the window on close
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// On ESC close the window, unless the user wants to keep unsaved
		// changes
		setAllowEscapeToCloseWindow(true, new AbstractAction() {
			@Override public void actionPerformed(ActionEvent evt) {

				// if UI is disabled, do nothing
				if (getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE) {
					return;
				}

				// if there have been changes, ask user about what to do
				if (showDiscardChangesDialog() || !isDirty()) {
					dispose();
				}
			}
		});

		// initTabs runs inside this constructor, before any subclass field initializers or
		// constructor body have run. An implementation must not rely on its own instance fields.
		// The map is a TreeMap, so ITab keys must be mutually comparable, or put throws
		// ClassCastException. Tabs appear in the keys' sort order, which for enum constants is
		// declaration order.
		initTabs(tabs);

		// Setup GUI
		initUI();
	}

	/**
	 * Disables the UI of the window: the buttons are disabled and the window
	 * cannot be closed.
	 */
	public void disableUI() {

		// On OS X the save and cancel buttons are never created, so they are only touched on other
		// platforms.
		if (getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
			cancelButton.setEnabled(false);
			saveButton.setEnabled(false);
		}

		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Reenables the UI of the window, after {@link #disableUI()} was called.
	 */
	public void enableUI() {

		if (getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
			cancelButton.setEnabled(true);
			saveButton.setEnabled(true);
		}

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override public void setVisible(boolean visible) {
		super.setVisible(visible);

		setResizable(false);
	}

	/**
	 * Creates tabs.
	 */
	private void initUI() {
		setTitle(getLabel("Preferences"));
		setLayout(new BorderLayout());
		if (getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {

			// Set up Mac Look&Feel
			MacUtils.makeWindowLeopardStyle(getRootPane());

			// Repaint the window when its focus changes
			WindowUtils.createAndInstallRepaintWindowFocusListener(this);

			// Initialize the content panel
			contentPanel = new JPanel();
			// Setting border and BG-color
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			contentPanel.setLayout(new BorderLayout());
			contentPanel.setBackground(new Color(0xe8, 0xe8, 0xe8));
			contentPanel.setOpaque(true);
			add(contentPanel, BorderLayout.CENTER);

			// Tab-bar setup
			final PreferencesTabBar tabBar = new PreferencesTabBar();
			add(tabBar.getComponent(), BorderLayout.NORTH);
			tabBar.installWindowDraggerOnWindow(this);

			boolean firstTab = true;
			for (final ITab tab : tabs.keySet()) {

				// The tab name is capitalized to build the label key, and lower-cased for the icon
				// file. For example, GENERAL gives the label "PreferencesGeneral" and
				// "/resources/tab_general.png". An empty name makes substring throw.
				String tabName = tab.name().substring(0, 1).toUpperCase()
						+ tab.name().substring(1).toLowerCase();
				tabBar.addTab( // add the tab with its icon and click behavior
						getLabel("Preferences" + tabName),
						new ImageIcon(getClass().getResource("/resources/tab_" + tab.name().toLowerCase() + ".png")),
						new ActionListener() {

							@Override public void actionPerformed(ActionEvent e) {
								switchToTab(tab); // replace panel with the one
													// specific for this tab
							}
						});

				// make first tab the currently visible
				if (firstTab) {
					firstTab = false;
					tabBar.showTab(getLabel("Preferences" + tabName));
				}
			}
		} else {
			setIconImage(new ImageIcon(getClass().getResource("/resources/preferences_window_icon_win.png")).getImage());

			JTabbedPane tabPane = new JTabbedPane();
			tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			for (final ITab tab : tabs.keySet()) {
				String tabName = tab.name().substring(0, 1).toUpperCase()
						+ tab.name().substring(1).toLowerCase();

				AbstractPreferencesTabPanel panel;
				tabPane.addTab(getLabel("Preferences" + tabName), panel = tabs.get(tab));
				panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}

			add(tabPane, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel();
			saveButton = new JButton();
			saveButton.setText(getLabel("Save"));
			saveButton.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// if UI is disabled, do nothing
					if (getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE) {
						return;
					}
					saveChanges();
					dispose();
				}
			});

			cancelButton = new JButton();
			cancelButton.setText(getLabel("Cancel"));
			cancelButton.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {

					// if UI is disabled, do nothing
					if (getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE) {
						return;
					}

					// if there have been changes, ask user about what to do
					if (showDiscardChangesDialog() || !isDirty()) {
						dispose();
					}
				}
			});
			buttonPanel.add(cancelButton);
			buttonPanel.add(saveButton);

			// Enter triggers Save.
			getRootPane().setDefaultButton(saveButton);

			add(buttonPanel, BorderLayout.SOUTH);
		}

		// The window never packs smaller than 500×400, even when the tab panels are smaller.
		setMinimumSize(new Dimension(500, 400));

		addWindowListener(new WindowAdapter() {
			// Closing through the window's close control saves the changes. This differs from ESC
			// and Cancel, which discard them after confirmation.
			@Override public void windowClosing(WindowEvent e) {

				// if UI is disabled, do nothing
				if (getDefaultCloseOperation() == JFrame.DO_NOTHING_ON_CLOSE) {
					return;
				}

				// The save is skipped while the UI is disabled, because of the check above.
				saveChanges();

			}
		});

		pack();

	}

	/**
	 * Fills the given map with the panel of each tab. Called by the
	 * constructor before the UI is set up.
	 * 
	 * @see ITab
	 */
	protected abstract void initTabs(SortedMap<ITab, AbstractPreferencesTabPanel> tabs);

	/**
	 * Saves every property made within the forms and marks the window as
	 * unmodified.
	 * 
	 */
	public void saveChanges() {

		for (AbstractPreferencesTabPanel preferencesTabPanel : tabs.values()) {
			preferencesTabPanel.savePreferences();
		}

		// Clearing "Window.documentModified" marks the window as clean for isDirty. On the Aqua
		// look and feel the same property also drives the close button's modified indicator.
		getRootPane().putClientProperty("Window.documentModified", false);
	}

	/**
	 * Switches when clicking on a tab symbol on Mac Look&Feel.
	 * 
	 * @param tab
	 *        the tab whose panel is shown
	 */
	public void switchToTab(ITab tab) {

		// The previous panel must be removed first, because BorderLayout shows only one component
		// in CENTER.
		if (currentTab != null) {
			contentPanel.remove(currentTab);
		}

		// tabs.get returns null for a tab with no panel. In that case nothing is shown, and
		// nothing is removed on the next switch.
		contentPanel.add(currentTab = tabs.get(tab), BorderLayout.CENTER);

		if (currentTab != null) {
			// Make tab border invisible
			if (getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
				currentTab.setBorder(BorderFactory.createEmptyBorder());
			} else {
				currentTab.setBorder(new TitledBorder((String) null));
			}
		}

		// The panel is laid out again, so the added panel gets its size, and repainted, so the
		// removed panel does not remain visible.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * Shows a popup asking whether the unsaved changes of the preferences
	 * window  should be reverted.
	 * 
	 * @return true, if the user has confirmed to discard the changes.
	 */
	private boolean showDiscardChangesDialog() {

		getLabel("OK");

		if (isDirty()) {

			JExtendedDialog dialog = new JExtendedDialog(getLabel("DiscardChanges"), getMessage("ReallyDiscardChanges"), JOptionPane.WARNING_MESSAGE);
			Object[] options = { getLabel("OK"), getLabel("Cancel") };
			dialog.setOptions(options);
			dialog.setInitialValue(options[1]);

			Object selectedValue = dialog.showDialog(this);

			// The dialog returns the chosen option object, so it is compared with the OK label
			// string. A closed dialog returns null and counts as not confirmed.
			if (selectedValue != null && selectedValue.equals(getLabel("OK"))) {
				return true;
			}
		}
		return false;
	}

	public boolean isDirty() {
		// A missing property counts as not dirty.
		return getRootPane().getClientProperty("Window.documentModified") != null ? (Boolean) getRootPane()
				.getClientProperty("Window.documentModified") : false;
	}

}
