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
 * JFileChooser and FileDialog to show the standard dialogs for load file dialog.
 * 
 * On Mac, this implementation shows a sheet or, for a Frame parent without sheets,
 * a standard FileDialog.
 * 
 * On all other OS: Shows a JFileChooser instance but is highly customizable
 * to reflect the standard FileDialog functionality.
 * 
 */
public class JExtendedOpenDialog {

	private File[] files = null;
	private String title = null;
	/**
	 * Besides setting the chooser's mode, this decides the OS X FileDialog path, which is taken
	 * only for FILES_ONLY.
	 */
	private int fileSelectionMode = JFileChooser.FILES_ONLY;
	private boolean isSheetEnabled = true;

	/**
	 * Initializes a JExtendedOpenDialog
	 * 
	 * @param title the title of the dialog
	 */
	public JExtendedOpenDialog(String title)
	{
		this.title = title;
	}
	
	/**
	 * If a multi sheet is enabled, uses sheet instead of dialogs.
	 * 
	 * @return if uses sheets
	 */
	public boolean isSheetEnabled() {
		return isSheetEnabled;
	}
	
	/**
	 * Enable / diable use of multi sheets, default is: sheets enabled
	 * 
	 * @param isSheetEnabled if uses sheets
	 */
	public void setSheetEnabled(boolean isSheetEnabled) {
		this.isSheetEnabled = isSheetEnabled;
	}
	
	/**
	 * Sets the file selection mode.
	 * 
	 * @param fileSelectionMode fileSelectionMode see {@link JFileChooser#setFileSelectionMode(int)}
	 */
	public void setFileSelectionMode(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}
	
	/**
	 * Shows a load file dialog with a parent component and a multiSelection option
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param multiSelection selection mode: enable multi selection (if the file dialog
	 * for OSX is shown, the multiSelection is embedded in the standard file dialog)
	 * 
	 * @return the selected files (list) or null if canceled
	 */
	public File[] showOpenDialog(Component parentComponent, boolean multiSelection)
	{
		return showOpenDialog(parentComponent, null, multiSelection);
	}

	/**
	 * Shows a load file dialog with a parent component
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showOpenDialog(Component parentComponent)
	{
		return showOpenDialog(parentComponent, null);
	}
	
	/**
	 * Shows a load file dialog with a preselected directory / filename
	 * 
	 * @param path pre-selected path
	 * @param multiSelection selection mode: enable multi selection (if the file dialog
	 * for OSX is shown, the multiSelection is embedded in the standard file dialog)
	 * 
	 * @return the selected files (list) or null if canceled
	 */
	public File[] showOpenDialog(String path, boolean multiSelection)
	{
		return showOpenDialog(null, path, multiSelection);
	}

	/**
	 * Shows a load file dialog with a preselected directory / filename
	 * 
	 * @param path pre-selected path
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showOpenDialog(String path)
	{
		return showOpenDialog(null, path);
	}
	
	/**
	 * Shows a load file dialog with a parent component and a preselected directory / filename and multiSelect
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param path pre-selected path
	 * @param multiSelection selection mode: enable multi selection (if the file dialog
	 * for OSX is shown, the multiSelection is embedded in the standard file dialog)
	 * 
	 * @return the selected files (list) or null if canceled
	 */
	public File[] showOpenDialog(Component parentComponent, String path, boolean multiSelection)
	{
		return showOpenDialog(parentComponent, null, path, multiSelection);
	}
	
	/**
	 * Shows a load file dialog with a parent component and a preselected directory / filename
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param path pre-selected path
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showOpenDialog(Component parentComponent, String path)
	{
		return showOpenDialog(parentComponent, null, path);
	}
	
	/**
	 * Shows a load file dialog with a parent component a preselected directory / filename and an accessory
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param accessory additional Swing component (JComponent)
	 * @param path pre-selected path
	 * 
	 * @return the selected file (or null if canceled)
	 */
	public File showOpenDialog(Component parentComponent, JComponent accessory, String path)
	{
		File[] files = showOpenDialog(parentComponent, accessory, path, false);
		if ( files != null && files.length > 0 ) {
			return files[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Shows a load file dialog with a parent component a preselected directory / filename, an accessory,
	 * and a multiSelect boolean
	 * 
	 * @param parentComponent parent component of the dialog, used for the positioning
	 * of the sheet, instance of frame for FileDialog on OSX
	 * @param accessory additional Swing component (JComponent)
	 * @param path pre-selected path
	 * @param multiSelection selection mode: enable multi selection (if the file dialog
	 * for OSX is shown, the multiSelection is embedded in the standard file dialog)
	 * 
	 * @return an array of the selected files (or null if canceled)
	 */
	public File[] showOpenDialog(Component parentComponent, JComponent accessory, String path, final boolean multiSelection)
	{
		// Cleared first so that a cancel returns null and not the files from an earlier call.
		this.files = null;
		// The chooser is built on every path because the sheet branch and the final fallback both
		// use it.
		final JFileChooser chooser = new JFileChooser(path);
			chooser.setDialogTitle(title);
			chooser.setMultiSelectionEnabled(multiSelection);
			
			chooser.setFileSelectionMode(fileSelectionMode);
			if ( accessory != null ) {
				chooser.setAccessory(accessory);
			}
		
		// The sheet branch returns files without waiting for the listener, so the result is only
		// correct if the sheet reports its choice before the method returns.
		if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && parentComponent != null && isSheetEnabled ) {
			JSheet.showOpenSheet(chooser, parentComponent, new SheetListener() {
				public void optionSelected( final SheetEvent evt ) {
					if ( evt.getOption() == JFileChooser.APPROVE_OPTION ) {
						if (multiSelection)
						{
							files = chooser.getSelectedFiles();
						} else {
							if ( chooser.getSelectedFile() != null ) {
								files = new File[] { chooser.getSelectedFile() };
							}
						}
					}
				}
			});
		} else if ( Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X && accessory == null && fileSelectionMode == JFileChooser.FILES_ONLY && parentComponent instanceof Frame ) {
			FileDialog fileDialog = new FileDialog((Frame)parentComponent);
				fileDialog.setMode( FileDialog.LOAD );
				// A null path lets the dialog choose its own starting directory.
				fileDialog.setDirectory(path);
				fileDialog.setTitle(title);
				fileDialog.setMultipleMode( multiSelection );
				
				fileDialog.setVisible(true);
				
				if (multiSelection)
				{
					// getFiles() returns an empty array when nothing was chosen, not null, so a
					// cancelled multi-selection gives an empty array rather than null.
					files = fileDialog.getFiles();
				} else {
					if ( fileDialog.getFile() != null ) {
						// getFile() only returns the name, the directory is needed for the full path
						files = new File[] { new File( fileDialog.getDirectory(), fileDialog.getFile() ) };
					} else {
						files = null;
					}
				}
		} else {
			// Cancel or an error leaves files as null.
			if ( chooser.showOpenDialog( parentComponent ) == JFileChooser.APPROVE_OPTION ) {
				if (multiSelection)
				{
					files = chooser.getSelectedFiles();
				} else {
					if ( chooser.getSelectedFile() != null ) {
						files = new File[] { chooser.getSelectedFile() };
					}
				}
			}
		}
		return files;
	}
}
