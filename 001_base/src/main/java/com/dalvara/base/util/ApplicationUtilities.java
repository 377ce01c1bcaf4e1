/*
 * Runs background network checks and small dialog helpers for the Swing application. The
 * connection and update checks each start a daemon worker thread that first takes its own
 * class-wide lock with tryLock, does the blocking network calls off the event thread, then hands
 * any dialog or menu change back to the event thread with EventQueue.invokeLater. The optional
 * onFinished callback runs at the end of the worker thread, whether or not the check ran. Resource
 * text is read as UTF-8 through the application class's class loader.
 */
package com.dalvara.base.util;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.base.util.net.NetworkHandler.Result;
import com.dalvara.base.util.ui.dialog.FeedbackDialog;
import com.dalvara.base.util.ui.dialog.UpdateInformationDialog;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ApplicationUtilities {
	/**
	 * Held by the worker thread for a whole update check, so a check started while another runs
	 * fails tryLock and returns at once instead of waiting.
	 */
	private static final Lock updateCheckLock= new ReentrantLock();
	/**
	 * Plays the same role for connection checks; it is separate from the update lock, so one check
	 * of each kind can run at the same time.
	 */
	private static final Lock connectionCheckLock= new ReentrantLock();
	
	public static void sendFeedback(final int type) {
		sendFeedback(null, type);
	}
	
	public static void sendFeedback(final JFrame owner, final int type) {
		// An APPLICATION_MODAL dialog blocks input to the application's other windows, and
		// setVisible(true) does not return until the dialog closes; the null argument centres it
		// on screen.
		final FeedbackDialog dialog= new FeedbackDialog(owner, Dialog.ModalityType.APPLICATION_MODAL, type);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
	
	public static void checkConnection(final boolean showMessage, final Proxy proxy, final Runnable onFinished) {
		checkConnection(null, showMessage, proxy, onFinished);
	}
	
	public static void checkConnection(final boolean showMessage, final Proxy proxy) {
		checkConnection(null, showMessage, proxy, null);
	}
	
	public static void checkConnection(final JFrame owner, final boolean showMessage, final Proxy proxy) {
		checkConnection(owner, showMessage, proxy, null);
	}
	
	/**
	 * Returns at once; onFinished runs on the worker thread, not the event thread, and may run
	 * before the result dialog appears, because that dialog is only queued.
	 */
	public static void checkConnection(final JFrame owner, final boolean showMessage, final Proxy proxy, final Runnable onFinished) {
		final Runnable task= new Runnable() {
			@Override
			public void run() {
				try {
					// If a check is already running, this one shows nothing, yet the outer finally
					// still runs onFinished.
					if(!connectionCheckLock.tryLock()) {
						return;
					}
					
					try {
						Result result= null;
						
						// ping the server three times; only the last result is evaluated
						for(int i= 0; i < 3; i++) {
							// A 150 ms pause comes before each ping, so three pings take at least
							// 450 ms plus network time.
							try { Thread.sleep(150); } catch(final InterruptedException e) {}
							
							result= NetworkHandler.pingServer(proxy);
						}
						
						// A copy that stays final, so the anonymous Runnable below can use it.
						final Result finalResult= result;
						
						if(showMessage) {
							EventQueue.invokeLater(new Runnable() {
								@Override
								public void run() {
									String message= Starter.getApplication().getMessage("ConnectionCheckSucceeded");
									
									// Example: a result code of 0 keeps the success text; any
									// other code gives the failure text with the result's
									// description, and no result at all gives it with an empty
									// description.
									if(finalResult == null || finalResult.getResultCode() != 0) {
										message= Starter.getApplication().getMessage("ConnectionCheckFailed", (finalResult == null ? "" : finalResult.getResultDescription()));
									}
									
									final JExtendedDialog dialog= new JExtendedDialog(Starter.getApplication().getLabel("Connectioncheck"), message, JOptionPane.INFORMATION_MESSAGE);
									final Object[] options= new Object[] {Starter.getApplication().getLabel("OK")};
									dialog.setOptions(options);
									dialog.setInitialValue(options[0]);
									dialog.showDialog(owner);
								}
							});
						}
					}
					catch(final IOException error) {
						// An IOException from any ping skips the pings left; with showMessage
						// false the failure is not reported at all.
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								if(showMessage) {
									final JExtendedDialog dialog= new JExtendedDialog(Starter.getApplication().getLabel("Connectioncheck"), Starter.getApplication().getMessage("ConnectionCheckFailed", error.toString()), JOptionPane.ERROR_MESSAGE);
									final Object[] options= new Object[] {Starter.getApplication().getLabel("OK")};
									dialog.setOptions(options);
									dialog.setInitialValue(options[0]);
									dialog.showDialog(owner);
								}
							}
						});
					} finally {
						// Released before onFinished runs, so onFinished may start a new check
						// without being turned away.
						connectionCheckLock.unlock();
					}
				} finally {
					if(onFinished != null) {
						onFinished.run();
					}
				}
			}
		};
		
		final Thread thread= new Thread(task);
		// A daemon thread does not keep the JVM alive on exit while a slow network call is still
		// pending.
		thread.setDaemon(true);
		thread.setName("ProxyCheckThread");
		thread.start();
	}
	
	public static void checkForUpdates(final boolean showMessage, final boolean sendAnonymousKey, final Runnable onFinished) {
		checkForUpdates(null, showMessage, sendAnonymousKey, onFinished);
	}
	
	public static void checkForUpdates(final boolean showMessage, final boolean sendAnonymousKey) {
		checkForUpdates(null, showMessage, sendAnonymousKey, null);
	}
	
	public static void checkForUpdates(final JFrame owner, final boolean showMessage, final boolean sendAnonymousKey) {
		checkForUpdates(owner, showMessage, sendAnonymousKey, null);
	}
	
	public static void checkForUpdates(final JFrame owner, final boolean showMessage, final boolean sendAnonymousKey, final Runnable onFinished) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The menu entry is disabled on the event thread; each path that ends a started
				// check re-enables it there.
				Starter.getApplication().getUIManager().disableMenuItem("menu.help.updateCheck");
			}
		});
		
		final Runnable task= new Runnable() {
			@Override
			public void run() {
				try {
					// Another running update check makes this one return with no dialog, but
					// onFinished still runs.
					if(!updateCheckLock.tryLock()) {
						return;
					}
					
					try {
						final Double latestVersion= NetworkHandler.getLatestApplicationVersion(sendAnonymousKey);
						
						// A null version means no download matched this application and platform.
						// That case is handled the same as "already up to date".
						if(latestVersion != null && latestVersion > Starter.getApplication().getApplicationVersion()) {
							final String versionHistory= NetworkHandler.getLatestApplicationVersionHistory(sendAnonymousKey);
							
							EventQueue.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Concatenating the Double gives its plain text, so a version
									// of 2.1 shows as "2.1".
									final UpdateInformationDialog dialog= new UpdateInformationDialog(owner, Dialog.ModalityType.APPLICATION_MODAL, latestVersion + "", versionHistory);
									dialog.setLocationRelativeTo(null);
									dialog.setVisible(true);
									
									// setVisible blocks on the modal dialog, so the menu entry
									// stays disabled until the user closes the update dialog.
									Starter.getApplication().getUIManager().enableMenuItem("menu.help.updateCheck");
								}
							});
						}
						else {
							if(showMessage) {
								EventQueue.invokeLater(new Runnable() {
									@Override
									public void run() {
										final JExtendedDialog dialog= new JExtendedDialog(Starter.getApplication().getLabel("Updatecheck"), Starter.getApplication().getMessage("NoUpdatesFound", Starter.getApplication().getApplicationVersion() + ""), JOptionPane.INFORMATION_MESSAGE);
										final Object[] options= new Object[] {Starter.getApplication().getLabel("OK")};
										dialog.setOptions(options);
										dialog.setInitialValue(options[0]);
										dialog.showDialog(owner);
										
										Starter.getApplication().getUIManager().enableMenuItem("menu.help.updateCheck");
									}
								});
							}
						}
					}
					catch(final IOException e) {
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								if(showMessage) {
									final JExtendedDialog dialog= new JExtendedDialog(Starter.getApplication().getLabel("Updatecheck"), Starter.getApplication().getMessage("UpdateCheckFailed"), JOptionPane.ERROR_MESSAGE);
									final Object[] options= new Object[] {Starter.getApplication().getLabel("OK")};
									dialog.setOptions(options);
									dialog.setInitialValue(options[0]);
									dialog.showDialog(owner);
								}
								
								Starter.getApplication().getUIManager().enableMenuItem("menu.help.updateCheck");
							}
						});
					} finally {
						// With showMessage false the up-to-date path queues nothing, so the entry
						// is re-enabled here; on the newer-version and failure paths this queues a
						// second enable.
						if(!showMessage) {
							EventQueue.invokeLater(new Runnable() {
								@Override
								public void run() {
									Starter.getApplication().getUIManager().enableMenuItem("menu.help.updateCheck");
								}
							});
						}
						
						updateCheckLock.unlock();
					}
				} finally {
					if(onFinished != null) {
						onFinished.run();
					}
				}
			}
		};
		
		final Thread thread= new Thread(task);
		thread.setDaemon(true);
		thread.setName("UpdateCheckThread");
		thread.start();
	}
	
	/**
	 * Reads the whole resource as text in 256-character chunks; a read error is printed and the
	 * text read so far is returned, while a failure to open gives a message string, never an
	 * exception.
	 */
	public static String getResourceAsString(final String name) {
		final StringBuilder buffer= new StringBuilder();
		
		try {
			// A name without a leading slash resolves against the package of the application's
			// class; one starting with "/" resolves from the classpath root.
			final InputStream is= Starter.getApplication().getClass().getResourceAsStream(name);
			// A missing resource gives no stream, and ends in the message below.
			if(is == null) {
				throw new FileNotFoundException(name);
			}
			// The encoding is fixed to UTF-8 rather than the platform default.
			final InputStreamReader isr= new InputStreamReader(is, "UTF-8");
			final char[] buf= new char[256];
			
			try {
				int read;
				
				while((read= isr.read(buf)) != -1) {
					buffer.append(buf, 0, read);
				}
			}
			catch(final IOException e) {
				e.printStackTrace();
			}
			finally {
				// The raw stream is closed first; closing the reader then closes the same stream
				// again.
				try {
					if(is != null) {
						is.close();
					}
					if(isr != null) {
						isr.close();
					}
				}
				catch(final IOException e) {
					e.printStackTrace();
				}
			}
			
			return buffer.toString();
		} catch (IOException e) {
			// Catches the FileNotFoundException thrown above and any encoding error from building
			// the reader.
			return "Could not load resource \"" + name + "\"!";
		}
	}
}
