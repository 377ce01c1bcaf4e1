package com.dalvara.base.util.ui.panel;

import javax.swing.JPanel;

/**
 * A tab of the preferences window; it writes its controls to the preferences and fills them from
 * there.
 */
public abstract class AbstractPreferencesTabPanel extends JPanel {

	public abstract void savePreferences();

	public abstract void loadPreferences();
}
