package com.dalvara.base.ui.dialog;

import ch.randelshofer.quaqua.JSheet;
import ch.randelshofer.quaqua.SheetEvent;
import ch.randelshofer.quaqua.SheetListener;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * This function replaces and combines the working of the classes
 * JFileChooser and FileDialog to show the standard dialogs for save file dialog.
 * 
 * On Mac, this implementation shows a sheet or, for a Frame parent without sheets,
 * a standard FileDialog.
 * 
 * On all other OS: Shows a JFileChooser instance but is highly customizable
 * to reflect the standard FileDialog functionality.
 * 
 */
public class JExtendedSaveDialog {

	/**
	 * Instance state that holds the result; it is cleared at the start of each call.
	 */
	private File file = null;
	private String title = null;
	private boolean isSheetEnabled = true;

	/**
	 * Initializes a JExtendedSaveDialog
	 * 
	 * @param title the title of the dialog
	 */
	public JExtendedSaveDialog(String title)
	{
		this.title = title;
	}
	
	/**
	 * If a multi sheet is enabled, uses sheet instead of dialogs.
	 * 
	 * @return is sheets enabled
	 */
	public boolean isSheetEnabled() {
		return isSheetEnabled;
	}
	
	/**
	 * Enable / disable use of multi sheets, default is: sheets enabled
	 * 
	 * @param isSheetEnabled if uses sheets
	 */
	public void setSheetEnabled(boolean isSheetEnabled) {
		this.isSheetEnabled = isSheetEnabled;
	}

	/**
	 * Shows a save file dialog with a parent component
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showSaveDialog( Component parentComponent )
	{
		return showSaveDialog(parentComponent, null);
	}
	
	/**
	 * Shows a save file dialog with a parent component a preselected directory / filename
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param path pre-selected path
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showSaveDialog( Component parentComponent, String path )
	{
		return showSaveDialog(parentComponent, null, path);
	}
	
	/**
	 * Shows a save file dialog with a parent component a preselected directory / filename and an accessory
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param path pre-selected path
	 * @param accessory additional Swing component (JComponent)
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showSaveDialog( Component parentComponent, JComponent accessory, String path )
	{
		this.file = null;
		final JFileChooser chooser = new JFileChooser(path);
			chooser.setDialogTitle(title);
			if ( accessory != null ) {
				chooser.setAccessory(accessory);
			}
		
		// As with the open dialog, this returns file without waiting for the listener, so the
		// result depends on the sheet having finished first.
		if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && parentComponent != null && isSheetEnabled ) {
			JSheet.showSaveSheet(chooser, parentComponent, new SheetListener() {
				public void optionSelected( final SheetEvent evt ) {
					if ( evt.getOption() == JFileChooser.APPROVE_OPTION ) {
						file = chooser.getSelectedFile();
					}
				}
			});
		} else if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && accessory == null && parentComponent instanceof Frame ) {
			FileDialog fileDialog = new FileDialog((Frame)parentComponent);
				fileDialog.setMode( FileDialog.SAVE );
				// This directory comes from path, while the JFileChooser branch takes the same
				// path as its starting directory.
				fileDialog.setDirectory(path);
				fileDialog.setTitle(title);
				
				fileDialog.setVisible( true );
				if ( fileDialog.getFile() != null ) {
					// getFile() only returns the name, the directory is needed for the full path
					file = new File( fileDialog.getDirectory(), fileDialog.getFile() );
				}
		} else {
			// A cancel leaves file as null; the chosen file is returned whether or not it exists.
			if ( chooser.showSaveDialog( parentComponent ) == JFileChooser.APPROVE_OPTION ) {
				file = chooser.getSelectedFile();
			}
		}
		return file;
	}
}
