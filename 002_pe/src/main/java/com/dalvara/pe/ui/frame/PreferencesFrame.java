/*
 * Builds the preferences window from a network tab and a storage tab placed into the map that the
 * base frame passes to initTabs. The storage tab is an anonymous panel. Its instance initializer
 * creates one check box and then fills it from the application preferences. savePreferences writes
 * the check box state back under the same key. Clicking the box flags the window's root pane as
 * modified.
 */
package com.dalvara.pe.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.ui.frame.AbstractPreferencesFrame;
import com.dalvara.base.util.ui.panel.AbstractPreferencesTabPanel;
import com.dalvara.base.util.ui.panel.NetworkPreferencesTabPanel;
import com.dalvara.pe.constants.PADEditConstants;
import com.dalvara.pe.constants.PrefConstants;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedMap;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class PreferencesFrame extends AbstractPreferencesFrame {
	protected void initTabs(SortedMap<AbstractPreferencesFrame.ITab, AbstractPreferencesTabPanel> tabPanelMap) {
		tabPanelMap.put(Tab.NETWORK, new NetworkPreferencesTabPanel(this, PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP_DEFAULT));
		tabPanelMap.put(Tab.STORAGE, getStorageTab());
	}

	private AbstractPreferencesTabPanel getStorageTab() {

		// The initializer block runs before the field declared after it. That is harmless only
		// because the field has no initializer. Giving it one would overwrite the check box that
		// initUI assigns.
		return new AbstractPreferencesTabPanel() {
			{
				initUI();
			}

			private JCheckBox alwaysAskForFilenameButton;

			private void initUI() {
				setLayout(new VerticalFlowLayout());

				// Copy the default check box margin.
				Insets defaultMargin = UIManager.getInsets("CheckBox.margin");

				// Works on a copy so that the OS X change below never alters the Insets object
				// shared through UIManager.
				Insets visualMargin = new Insets(defaultMargin.top, defaultMargin.left, defaultMargin.bottom, defaultMargin.right);
				if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
					// On OS X the top margin grows by 10 and the left margin becomes exactly 10,
					// whatever the default was.
					visualMargin.set(visualMargin.top + 10, 10, visualMargin.bottom, visualMargin.right);
				}

				ActionListener documentModifiedListener = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Sets the flag on every click, even when the box is toggled back. Nothing
						// in this panel clears it again.
						getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
					}
				};

				alwaysAskForFilenameButton = new JCheckBox(PreferencesFrame.this.getLabel("window.preferencesFrame.alwaysAskForFilename"));
				alwaysAskForFilenameButton.putClientProperty("Quaqua.Component.visualMargin", visualMargin);
				alwaysAskForFilenameButton.addActionListener(documentModifiedListener);
				add(alwaysAskForFilenameButton);

				// load in the preferences - this needs to be done after all the
				// UI components have been created.
				loadPreferences();
			}

			public void savePreferences() {
				PreferencesFrame.this.getApplication().getPreferences().putBoolean(PADEditConstants.ALWAYS_ASK_FOR_FILENAME, alwaysAskForFilenameButton.isSelected());
			}

			public void loadPreferences() {
				// A missing key reads as true, so the box starts checked until the user saves it
				// unchecked.
				alwaysAskForFilenameButton.setSelected(PreferencesFrame.this.getApplication().getPreferences().getBoolean(PADEditConstants.ALWAYS_ASK_FOR_FILENAME, PADEditConstants.ALWAYS_ASK_FOR_FILENAME_DEFAULT));
			}
		};
	}

	protected enum Tab implements AbstractPreferencesFrame.ITab {
		/**
		 * Enum natural order is declaration order, so STORAGE sorts before NETWORK even though
		 * initTabs puts NETWORK first.
		 */
		STORAGE, NETWORK
	}
}
