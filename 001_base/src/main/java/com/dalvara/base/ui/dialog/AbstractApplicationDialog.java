package com.dalvara.base.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * This class extends JDialog. It uses the same root class but adds 
 * functionality to quickly access essential application data that can
 * e.g. be used for rendering localized labels in derived classes. 
 * 
 */
public class AbstractApplicationDialog extends JDialog {
	
	private boolean allowEscape = false;
	private AbstractApplication application;
	
	/**
	 * Constructs a new dialog with the specified owner and
	 * <code>modalityType</code>.
	 * 
	 * @param owner the <code>Window</code> from which the dialog is displayed
	 * @param modalityType specifies whether dialog blocks input to other
	 *            application windows when shown. If <code>modalityType</code>
	 *           if <code>null</code>, <code>APPLICATION_MODAL</code> is used.
	 */
	public AbstractApplicationDialog(Window owner, Dialog.ModalityType modalityType) {
		// The owner and modality are passed unchanged; the application reference is taken from
		// Starter, which must already have been started.
		super(owner, modalityType);
		application = Starter.getApplication();
	}

	/**
	 * Only delegates to JDialog and adds no behavior of its own.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Gets a reference to the started abstract application using this dialog.
	 * 
	 * @return the used application
	 */
	public AbstractApplication getApplication()
	{
		return application;
	}
	
	/**
	 * Retrieves a localized Label-String from the application's localized labels bundle (resources/localized/localizedStrings.properties)
	 *
	 * @param key Resource ID of the String to retrieve
	 * 
	 * @return a localized String
	 */
	public String getLabel( String key ) {
	    return application.getLabel( key );
	}
	
	/**
	 * Retrieves a localized Label-String from the application's localized labels bundle (resources/localized/localizedStrings.properties)<p>
	 * 
	 * Furthermore, a MessageFormat replaces some of the values of the localized String, as described in the documentation of <code>
	 * MessageFormat.format<code><p>
	 *
	 * @param key Resource ID of the String to retrieve
	 *
	 * @return a localized String
	 */
	public String getLabel( String key, Object... args ) {
	    return application.getLabel( key, args );
	}
	
	/**
	 * Retrieves a localized Message-String from the application's localized message bundle (resources/localized/localizedMessages.properties)
	 *
	 * @param key Resource ID of the String to retrieve
	 * 
	 * @return the localized String
	 */
	public String getMessage( String key ) {
		return application.getMessage( key );
	}

	/**
	 * Retrieves a localized Message-String from the application's localized message bundle (resources/localized/localizedMessages.properties)<p>
	 * 
	 * Furthermore, a MessageFormat replaces some of the values of the localized String, as described in the documentation of <code>
	 * MessageFormat.format<code><p> 
	 *
	 * @param key Resource ID of the String to retrieve
	 * 
	 * @return the localized String
	 */
	public String getMessage( String key, Object... args ) {
		return application.getMessage( key, args );
	}

	/**
	 * Defines if the Escape key closes this dialog after pressing. Does nothing if
	 * the according mode is already set.
	 * 
	 * @param allowEscapeToCloseDialog
	 */
	public void setAllowEscapeToCloseDialog(boolean allowEscapeToCloseDialog) {
	
		// The default action posts WINDOW_CLOSING instead of disposing directly, so Escape follows
		// the dialog's default close operation and any window listeners.
		setAllowEscapeToCloseDialog(allowEscapeToCloseDialog, 
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					getToolkit().getSystemEventQueue().postEvent(new WindowEvent(AbstractApplicationDialog.this, WindowEvent.WINDOW_CLOSING));
				}
		});
	}

	/**
	 * Defines if the Escape key closes this dialog after pressing. If the mode 
	 * should be changed, an action will be attached or removed from the Escape key binding.
	 * 
	 * This is only necessary if you override the  {@link setAllowEscapeToCloseDialog setAllowEscapeToCloseDialog(allowEscapeToCloseDialog)} method. If not
	 * you have to attach an Action to the Escape key-binding anyway e.g. when initializing the
	 * GUI, and the event has to be handled there.
	 * 
	 * @param allowEscapeToCloseDialog
	 * @param action
	 */
	public void setAllowEscapeToCloseDialog(boolean allowEscapeToCloseDialog, Action action) {
	
		// Bindings are changed only when the mode actually flips; calling again with the same
		// value keeps the previous action, even if a new action is passed.
		if ( !allowEscapeToCloseDialog ) {
		
			if (allowEscape) {
				KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				// Putting null removes the Escape binding from the input map, and the action is
				// then cleared as well.
				rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( ks, null );
				rootPane.getActionMap().put( "escape", null);
			}
			
		} else {
		
			if (!allowEscape) {
				KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has
				// focus.
				rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( ks, "escape" );
				rootPane.getActionMap().put( "escape", action );
			}
		}
		
		// Recorded last, so the checks above compare against the previous mode.
		allowEscape = allowEscapeToCloseDialog;
    }

    }
