/*
 * Shows and edits network preferences: whether to allow anonymous key submission, whether to check
 * for updates on startup, and either the system proxy or an HTTP proxy host and port. initUI
 * builds the controls, wires the listeners and fills the controls through loadPreferences;
 * savePreferences writes the values back and applies the chosen proxy to NetworkHandler. The two
 * action buttons disable this panel and the parent frame, show a progress animation, and hand the
 * long call a callback that restores the controls on the event queue. Any user edit sets the root
 * pane's Window.documentModified client property.
 */
package com.dalvara.base.util.ui.panel;

import com.dalvara.base.Starter;
import com.dalvara.base.constants.PrefConstants;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.imaging.AnimatedIcon;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.ApplicationUtilities;
import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.base.util.ui.frame.AbstractPreferencesFrame;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class NetworkPreferencesTabPanel extends AbstractPreferencesTabPanel {

	private JCheckBox allowAnonymousKeySubmissionButton;
	private JCheckBox checkForUpdatesOnStartupButton;
	
	private JRadioButton useSystemDefaultsButton;
	private JRadioButton useHTTPProxyButton;
	private JButton checkForUpdatesButton;
	private JButton checkSettingsButton;
	private JLabel keyLabel;
	private JLabel checkForUpdatesAnimationLabel;
	private JLabel checkSettingsAnimationLabel;
	private JLabel proxyHostLabel;
	private JLabel proxyPortLabel;
	private JTextField proxyHostField;
	private JTextField proxyPortField;
	
	/**
	 * Preference key under which the check-on-startup checkbox is read and written; the caller
	 * supplies it together with the default below.
	 */
	private String checkForUpdatesOnStartup;
	private boolean checkForUpdatesOnStartupDefault;
	/**
	 * Owner frame; it is disabled and enabled along with this panel, and it is passed to the
	 * update and connection checks.
	 */
	private AbstractPreferencesFrame parentFrame;

	
	
	/**
	 * The whole UI is built and filled from stored preferences before the constructor returns.
	 */
	public NetworkPreferencesTabPanel(AbstractPreferencesFrame parentFrame, String checkForUpdatesOnStartup, boolean checkForUpdatesOnStartupDefault) {
		super();
		
		this.parentFrame = parentFrame;
		this.checkForUpdatesOnStartup = checkForUpdatesOnStartup;
		this.checkForUpdatesOnStartupDefault = checkForUpdatesOnStartupDefault;
		
		initUI();
	}
	
	
	
	private void initUI() {
		setLayout(new VerticalFlowLayout());
		
		Insets buttonInsets = UIManager.getInsets("CheckBox.margin");
		// A copy is taken so that the set call below changes only this margin, not the Insets
		// object held in the UI defaults.
		Insets visualMargin = new Insets(buttonInsets.top, buttonInsets.left, buttonInsets.bottom, buttonInsets.right);
		if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
			// On OS X the top margin grows by 10 and the left margin is fixed at 10.
			visualMargin.set(visualMargin.top + 10, 10, visualMargin.bottom, visualMargin.right);
		}
		
		allowAnonymousKeySubmissionButton = new JCheckBox(Starter.getApplication().getLabel("AllowAnonymousKeySubmission"));
		checkForUpdatesOnStartupButton = new JCheckBox(Starter.getApplication().getLabel("CheckForUpdatesOnStartup"));
		
		checkForUpdatesButton = new JButton(Starter.getApplication().getLabel("CheckNow"));
		useSystemDefaultsButton = new JRadioButton(Starter.getApplication().getLabel("UseSystemDefaultSettings"));
		useHTTPProxyButton = new JRadioButton(Starter.getApplication().getLabel("UseHTTPProxy"));
		checkSettingsButton = new JButton(Starter.getApplication().getLabel("TestSettings"));
		
		checkForUpdatesAnimationLabel = new JLabel();
		checkForUpdatesAnimationLabel.setSize(20, 20);
		checkForUpdatesAnimationLabel.setPreferredSize(new Dimension(20, 20));
		checkSettingsAnimationLabel = new JLabel();
		checkSettingsAnimationLabel.setSize(20, 20);
		checkSettingsAnimationLabel.setPreferredSize(new Dimension(20, 20));
		
		ButtonGroup proxyGroup = new ButtonGroup();
		proxyGroup.add(useSystemDefaultsButton);
		proxyGroup.add(useHTTPProxyButton);
		
		proxyHostField = new JTextField();
		proxyHostField.setPreferredSize(new Dimension(250, (int) proxyHostField.getPreferredSize().getHeight()));
		proxyPortField = new JTextField();
		proxyPortField.setPreferredSize(new Dimension(60, (int) proxyPortField.getPreferredSize().getHeight()));
		// Port field accepts at most five digits, and no port above 65535; an insertion that
		// would break either rule, such as a pasted number, is refused whole
		proxyPortField.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offset, String str, AttributeSet attrSet) throws BadLocationException {
				if (str.length() == 0 || getLength() + str.length() > 5) {
					return;
				}
				for (int i = 0; i < str.length(); i++) {
					if (!Character.isDigit(str.charAt(i))) {
						return;
					}
				}
				// Checks the text as it would read after the insertion; for example "655" with
				// "99" inserted at offset 3 gives 65599, which is refused. The five-digit limit
				// above keeps parseInt within int range.
				if (Integer.parseInt(new StringBuilder(getText(0, getLength())).insert(offset, str).toString()) > 65535) {
					return;
				}
				
				super.insertString(offset, str, attrSet);
			}
		});
		
		// Fixed 20-pixel blank labels indent the two action buttons.
		JLabel spacerLabel1 = new JLabel();
		spacerLabel1.setSize(20, 20);
		spacerLabel1.setPreferredSize(new Dimension(20, 20));
		JLabel spacerLabel2 = new JLabel();
		spacerLabel2.setSize(20, 20);
		spacerLabel2.setPreferredSize(new Dimension(20, 20));

		JPanel checkForUpdatesPanel = new JPanel();
		checkForUpdatesPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		checkForUpdatesPanel.add(spacerLabel1);
		checkForUpdatesPanel.add(checkForUpdatesButton);
		checkForUpdatesPanel.add(checkForUpdatesAnimationLabel);
		
		JPanel checkSettingsPanel = new JPanel();
		checkSettingsPanel.add(spacerLabel2);
		checkSettingsPanel.add(checkSettingsButton);
		checkSettingsPanel.add(checkSettingsAnimationLabel);
		
		keyLabel = new JLabel();
		keyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		keyLabel.setText(Starter.getApplication().getMessage("YourAnonymousKey", NetworkHandler.getAnonymousKey()));
		keyLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		proxyHostLabel = new JLabel();
		proxyHostLabel.setText(Starter.getApplication().getLabel("ProxyHost") + ":");
		proxyPortLabel = new JLabel();
		proxyPortLabel.setText(Starter.getApplication().getLabel("ProxyPort") + ":");
		
		JPanel proxyPanel = new JPanel(new FlowLayout());
		proxyPanel.add(proxyHostLabel);
		proxyPanel.add(proxyHostField);
		proxyPanel.add(proxyPortLabel);
		proxyPanel.add(proxyPortField);

		add(allowAnonymousKeySubmissionButton);
		add(keyLabel);
		add(checkForUpdatesOnStartupButton);
		add(checkForUpdatesPanel);
		add(useSystemDefaultsButton);
		add(useHTTPProxyButton);
		add(proxyPanel);
		add(checkSettingsPanel);
		
		// On OS X the margin goes through the Quaqua visualMargin client property, elsewhere
		// through setMargin. In both cases the second checkbox and the first radio button get 10
		// extra pixels on top, which separates the three groups.
		if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
			allowAnonymousKeySubmissionButton.putClientProperty("Quaqua.Component.visualMargin", visualMargin);
			checkForUpdatesOnStartupButton.putClientProperty("Quaqua.Component.visualMargin", new Insets(visualMargin.top + 10, visualMargin.left, visualMargin.bottom, visualMargin.right));
			useSystemDefaultsButton.putClientProperty("Quaqua.Component.visualMargin", new Insets(visualMargin.top + 10, visualMargin.left, visualMargin.bottom, visualMargin.right));
			useHTTPProxyButton.putClientProperty("Quaqua.Component.visualMargin", visualMargin);
			// Extra top padding for the proxy fields on Mac
			proxyPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		} else {
			allowAnonymousKeySubmissionButton.setMargin(visualMargin);
			checkForUpdatesOnStartupButton.setMargin(new Insets(visualMargin.top + 10, visualMargin.left, visualMargin.bottom, visualMargin.right));
			useSystemDefaultsButton.setMargin(new Insets(visualMargin.top + 10, visualMargin.left, visualMargin.bottom, visualMargin.right));
			useHTTPProxyButton.setMargin(visualMargin);
		}
		
		
		
		// ACTION LISTENERS AND OTHER CONFIG
		
		checkForUpdatesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Progress animation shown beside the button until the callback clears it.
				AnimatedIcon animatedIcon = new AnimatedIcon(new ImageIcon(getClass().getResource("/resources/_progress.gif")));
				checkForUpdatesAnimationLabel.setIcon(animatedIcon);
				
				// Controls stay disabled while the check runs, so neither button can start a
				// second check and no settings can change meanwhile.
				disableUI();
				
				// Whatever thread runs this callback, the restore is posted to the event queue,
				// where Swing components have to be changed.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								checkForUpdatesAnimationLabel.setIcon(null);
								enableUI();
							}
						});
					}
				};
				// Uses the checkbox as it is now, even if that state has not been saved yet.
				ApplicationUtilities.checkForUpdates(parentFrame, true, allowAnonymousKeySubmissionButton.isSelected(), runnable);
			}
		});
		
		checkSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				AnimatedIcon animatedIcon = new AnimatedIcon(new ImageIcon(getClass().getResource("/resources/_progress.gif")));
				checkSettingsAnimationLabel.setIcon(animatedIcon);
				
				disableUI();
				
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								checkSettingsAnimationLabel.setIcon(null);
								enableUI();
							}
						});
					}
				};
				// Tests the proxy as entered in the fields, without saving it. An empty port field
				// makes valueOf throw, and the port stays 0.
				if (useHTTPProxyButton.isSelected()) {
					int port = 0;
					try {
						port = Integer.valueOf(proxyPortField.getText());
					} catch (Exception e) {}
					ApplicationUtilities.checkConnection(parentFrame, true, new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHostField.getText(), port)), runnable);
				} else {
					ApplicationUtilities.checkConnection(parentFrame, true, NetworkHandler.getSystemProxy(), runnable);
				}
			}
		});
		
		// Selecting either radio button enables or disables the proxy host and port controls to
		// match.
		ActionListener validateButtonsListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				validateButtons();
			}
		};
		useSystemDefaultsButton.addActionListener(validateButtonsListener);
		useHTTPProxyButton.addActionListener(validateButtonsListener);
		

		// Programmatic setSelected calls fire no ActionEvent, so only user clicks reach this
		// listener.
		ActionListener changeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
			}
		};
		allowAnonymousKeySubmissionButton.addActionListener(changeListener);
		checkForUpdatesOnStartupButton.addActionListener(changeListener);
		useSystemDefaultsButton.addActionListener(changeListener);
		useHTTPProxyButton.addActionListener(changeListener);
		
		// Loading must come before the key listener below is created, because that listener takes
		// the loaded texts as its starting point; otherwise the first keystroke after loading
		// would count the loaded values as an edit.
		loadPreferences();
		
		// Compares the field texts with the last texts seen, so keys that change nothing, such as
		// arrows, do not flag a change. Whichever of the three key events first sees new text sets
		// the flag.
		KeyListener keyListener = new KeyListener() {
			private String lastHostContent = proxyHostField.getText();
			private String lastPortContent = proxyPortField.getText();
			public void keyPressed(KeyEvent evt) { checkForChange(); }
			public void keyReleased(KeyEvent evt) { checkForChange(); }
			public void keyTyped(KeyEvent evt) { checkForChange(); }
			
			private void checkForChange() {
				if (!lastHostContent.equals(proxyHostField.getText()) || !lastPortContent.equals(proxyPortField.getText())) {
					lastHostContent = proxyHostField.getText();
					lastPortContent = proxyPortField.getText();
					getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
				}
			}
		};
		proxyHostField.addKeyListener(keyListener);
		proxyPortField.addKeyListener(keyListener);
	}
	
	
	
	/**
	 * Re-enables every control and then lets validateButtons disable the proxy fields again when
	 * the system defaults are selected.
	 */
	private void enableUI() {
		parentFrame.enableUI();
		
		// Enable all of the controls
		keyLabel.setEnabled(true);
		allowAnonymousKeySubmissionButton.setEnabled(true);
		checkForUpdatesOnStartupButton.setEnabled(true);
		useSystemDefaultsButton.setEnabled(true);
		useHTTPProxyButton.setEnabled(true);
		checkForUpdatesButton.setEnabled(true);
		checkSettingsButton.setEnabled(true);
		proxyHostLabel.setEnabled(true);
		proxyPortLabel.setEnabled(true);
		proxyHostField.setEnabled(true);
		proxyPortField.setEnabled(true);
		
		// Validate to set the proxy settings fields to the correct state
		validateButtons();
	}
	
	
	
	/**
	 * Turns off every control in this panel and in the parent frame; enableUI is the counterpart
	 * called from the check callbacks.
	 */
	private void disableUI() {
		parentFrame.disableUI();
		
		// Disable all of the controls
		keyLabel.setEnabled(false);
		allowAnonymousKeySubmissionButton.setEnabled(false);
		checkForUpdatesOnStartupButton.setEnabled(false);
		useSystemDefaultsButton.setEnabled(false);
		useHTTPProxyButton.setEnabled(false);
		checkForUpdatesButton.setEnabled(false);
		checkSettingsButton.setEnabled(false);
		proxyHostLabel.setEnabled(false);
		proxyPortLabel.setEnabled(false);
		proxyHostField.setEnabled(false);
		proxyPortField.setEnabled(false);
	}
	
	
	
	/**
	 * Writes every control to the preferences and then applies the proxy right away. The host is
	 * stored even when the system defaults are selected.
	 */
	@Override
	public void savePreferences() {
		Preferences prefs = Starter.getApplication().getPreferences();
		prefs.putBoolean(PrefConstants.SUBMIT_ANONYMOUS_KEY, allowAnonymousKeySubmissionButton.isSelected());
		prefs.putBoolean(checkForUpdatesOnStartup, checkForUpdatesOnStartupButton.isSelected());
		prefs.putBoolean(PrefConstants.USE_HTTP_PROXY, useHTTPProxyButton.isSelected());
		prefs.put(PrefConstants.HTTP_PROXY_HOST, proxyHostField.getText());
		// An empty or unparseable port field is saved as 0.
		int port = 0;
		try {
			port = Integer.valueOf(proxyPortField.getText());
		} catch (Exception e) {}
		prefs.putInt(PrefConstants.HTTP_PROXY_PORT, port);
		
		// Applies the HTTP proxy built from the fields, or the system proxy when the system
		// defaults are selected.
		if (useHTTPProxyButton.isSelected()) {
			NetworkHandler.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHostField.getText(), port)));
		} else {
			NetworkHandler.setProxy(NetworkHandler.getSystemProxy());
		}
	}
	
	
	
	/**
	 * Sets the controls from the stored preferences, falling back to the given defaults.
	 * setSelected fires no ActionEvent, so this neither flags a modification nor updates the proxy
	 * fields by itself; hence the explicit validateButtons call at the end.
	 */
	@Override
	public void loadPreferences() {
		Preferences prefs = Starter.getApplication().getPreferences();
		allowAnonymousKeySubmissionButton.setSelected(prefs.getBoolean(PrefConstants.SUBMIT_ANONYMOUS_KEY, PrefConstants.SUBMIT_ANONYMOUS_KEY_DEFAULT));
		checkForUpdatesOnStartupButton.setSelected(prefs.getBoolean(checkForUpdatesOnStartup, checkForUpdatesOnStartupDefault));
		// Both radio buttons derive from the one stored boolean, one of them negated, so exactly
		// one ends up selected.
		useSystemDefaultsButton.setSelected(!prefs.getBoolean(PrefConstants.USE_HTTP_PROXY, PrefConstants.USE_HTTP_PROXY_DEFAULT));
		useHTTPProxyButton.setSelected(prefs.getBoolean(PrefConstants.USE_HTTP_PROXY, PrefConstants.USE_HTTP_PROXY_DEFAULT));
		proxyHostField.setText(prefs.get(PrefConstants.HTTP_PROXY_HOST, ""));
		// The port is stored with putInt but read back as a string, which works because
		// Preferences keeps values as strings. For example, a port field saved empty is stored as
		// 0 and comes back as "0".
		proxyPortField.setText(prefs.get(PrefConstants.HTTP_PROXY_PORT, ""));
		validateButtons();
	}
	
	
	
	/**
	 * The proxy host and port labels and fields are enabled only while the HTTP proxy button is
	 * selected.
	 */
	private void validateButtons() {
		if (useHTTPProxyButton.isSelected()) {
			proxyHostLabel.setEnabled(true);
			proxyPortLabel.setEnabled(true);
			proxyHostField.setEnabled(true);
			proxyPortField.setEnabled(true);
		} else {
			proxyHostLabel.setEnabled(false);
			proxyPortLabel.setEnabled(false);
			proxyHostField.setEnabled(false);
			proxyPortField.setEnabled(false);
		}
	}

}
