package com.dalvara.base.ui.dialog;

import ch.randelshofer.quaqua.JSheet;
import ch.randelshofer.quaqua.SheetEvent;
import ch.randelshofer.quaqua.SheetListener;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * This function replaces and combines the working of the 2 classes
 * JOptionPane and JDialog to show the standard dialogs for showQuestionDialog,  ...
 * This implementation has the advantage of being able to show sheets on OS X when
 * passing this class the parent component. All methods already exist in JOptionPane.show*
 * implementations, so take a look there if you are unsure what to do!
 * 
 */
public class JExtendedDialog {

	public final static int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
	public final static int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
	public final static int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
	public final static int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
	public final static int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
	public final static int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

	/**
	 * Only the non-sheet paths use the title; sheets are shown without one.
	 */
	private String title;
	private JOptionPane pane;
	
	/**
	 * Written by the sheet listener; it is never reset, so a later call can return the result of
	 * an earlier one.
	 */
	private Object retValue;

	/**
	 * Instantiate a JExtendedDialog
	 * 
	 * @param title title of the dialog
	 * @param message message shown in the dialog
	 * @param messageType int to define the type of the message (eg. with a specific icon)
	 */
	public JExtendedDialog(String title, String message, int messageType)
	{
		this.title = title;
		pane = new JOptionPane(message, messageType);
	}

	/**
	 * Sets an array of buttons to show at the bottom of the dialog
	 * 
	 * @param options array of options
	 */
	public void setOptions(Object[] options)
	{
		pane.setOptions(options);
	}

	/**
	 * Sets the possible selection values for a JComboBox in the dialog
	 * 
	 * @param selectionValues array of values
	 */
	public void setSelectionValues(Object[] selectionValues) {
		pane.setSelectionValues(selectionValues);
	}

	/**
	 * Set the initial value of the input component
	 * 
	 * @param initialValue initially selected value
	 */
	public void setInitialValue(Object initialValue) {
		pane.setInitialValue(initialValue);
	}

	/**
	 * Set the initial value of the combo box
	 * 
	 * @param initialSelectionValue initially selected value
	 */
	public void setInitialSelectionValue(Object initialSelectionValue) {
		pane.setInitialSelectionValue(initialSelectionValue);
	}

	/**
	 * Set the icon that will be shown in the dialog
	 * 
	 * @param icon 
	 */
	public void setIcon(Icon icon)
	{
		pane.setIcon(icon);
	}

	/**
	 * Shows a dialog with this JOptionPane
	 * 
	 * @return the return value of the dialog (eg. the clicked option JButton)
	 */
	public Object showDialog()
	{
		return showDialog(null);
	}

	/**
	 * Shows a dialog with this JOptionPane with a parent component
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheets
	 * 
	 * @return the return value of the dialog (eg. the clicked option JButton)
	 */
	public Object showInputDialog(Component parentComponent)
	{
		// Sheets are used only on OS X, with a parent, and unless the disableSheets property is
		// set; any value other than "false" disables them.
		if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && parentComponent != null && System.getProperty( "com.dalvara.base.core.Application.disableSheets", "false" ).equals( "false" ) ) {
			JSheet.showInputSheet(parentComponent, pane.getMessage(), pane.getMessageType(), pane.getIcon(), pane.getSelectionValues(), pane.getInitialSelectionValue(),
				new SheetListener() {
					public void optionSelected( SheetEvent evt ) {
						// The value is cast to Integer, so a non-Integer value throws
						// ClassCastException; Cancel gives null, which matches JOptionPane's
						// result for Cancel.
						if ( ((Integer) evt.getValue()).intValue() == JOptionPane.CANCEL_OPTION ) {
							retValue = null;
						} else {
							retValue = evt.getInputValue();
						}
					}
				}
			);
			// Returns whatever retValue holds at this point, which is the selected value only if
			// the listener has already run.
			return retValue;
		} else {
			return JOptionPane.showInputDialog( parentComponent, pane.getMessage(), title, pane.getMessageType(), pane.getIcon(), pane.getSelectionValues(), pane.getInitialSelectionValue() );
		}
	}

	/**
	 * Shows a dialog with this JOptionPane with a parent component
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheets
	 * 
	 * @return the return value of the dialog (eg. the clicked option JButton)
	 */
	public Object showDialog(Component parentComponent)
	{
		// The condition matches showInputDialog, so both methods choose between a sheet and a
		// dialog in the same way.
		if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && parentComponent != null && System.getProperty( "com.dalvara.base.core.Application.disableSheets", "false" ).equals( "false" ) ) {
			JSheet.showSheet( pane, parentComponent, new SheetListener(){
			        public void optionSelected(final SheetEvent evt) {
						retValue = evt.getValue();
					}
			    });
			return retValue;
		} else {
			pane.createDialog( parentComponent, title ).setVisible( true );
			// The created dialog is modal, so setVisible blocks and the pane value is final here;
			// it is null if the dialog was closed without a choice.
			return pane.getValue();
		}
	}
}
