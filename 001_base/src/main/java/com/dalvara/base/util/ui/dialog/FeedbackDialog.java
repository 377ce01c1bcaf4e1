/*
 * Shows a feedback form with a comment, name, e-mail and website, and posts them with the article
 * id given at construction through NetworkHandler.postFeedback. The post runs on a background
 * daemon thread. The constructor picks a platform-specific window icon and then calls initUI,
 * which builds the panels before addActionListeners, because the listeners attach to buttons that
 * addDialogButtons creates. While a post is in flight, disableUI locks every input and blocks
 * window closing. The outcome is handed back to the event thread with EventQueue.invokeLater,
 * which re-enables the form and then either records the send and closes, or shows an error
 * message.
 */
package com.dalvara.base.util.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.constants.PrefConstants;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.dialog.AbstractApplicationDialog;
import com.dalvara.base.ui.imaging.AnimatedIcon;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.net.NetworkHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class FeedbackDialog extends AbstractApplicationDialog {
    private JButton sendButton;
    private JButton cancelButton;
    private JTextPane comment;
    private JTextField username;
    private JTextField webpage;
    private JTextField email;
    private JLabel sendFeedbackAnimationLabel;
    /**
     * Passed unchanged as the first argument of postFeedback; the dialog does not check its value.
     */
    private final int targetArticleId;

    public FeedbackDialog(final Window parent, final Dialog.ModalityType modality, final int targetArticleId) {
        super(parent, modality);
        setAllowEscapeToCloseDialog(true);
        this.targetArticleId = targetArticleId;

        String iconFileName = "";
        switch (getApplication().getPlatform()) {
            case OS_X: {
                iconFileName = "feedback_dialog_icon_mac.png";
                break;
            }
            default: {
                iconFileName = "feedback_dialog_icon_win.png";
                break;
            }
        }
        // Tries the platform-specific icon first and falls back to the generic
        // feedback_dialog_icon.png; if neither resource exists, no icon is set here.
        if (getClass().getResource("/resources/" + iconFileName) != null) {
            setIconImage(new ImageIcon(getClass().getResource("/resources/" + iconFileName)).getImage());
        } else if (getClass().getResource("/resources/feedback_dialog_icon.png") != null) {
            setIconImage(new ImageIcon(getClass().getResource("/resources/feedback_dialog_icon.png")).getImage());
        }
        initUI();
    }

    private void initUI() {
        this.setTitle(getLabel("SendFeedback"));
        this.setResizable(true);
        this.setLayout(new BorderLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel backgroundPanel = new JPanel(new BorderLayout());
        backgroundPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The information text goes to NORTH, the form to CENTER and the buttons to SOUTH.
        // addDialogButtons must run before setDefaultButton and addActionListeners below, since it
        // creates sendButton and cancelButton.
        addInformationText(backgroundPanel);
        addTextArea(backgroundPanel);
        addDialogButtons(backgroundPanel);
        add(backgroundPanel, BorderLayout.CENTER);
        // Pressing Enter in the dialog triggers Send.
        this.getRootPane().setDefaultButton(sendButton);
        addActionListeners();
        // Preferred and minimum size are both 430x600, so the resizable dialog can only grow from
        // its packed size.
        this.setPreferredSize(new Dimension(430, 600));
        this.setMinimumSize(new Dimension(430, 600));
        pack();
        // Puts the initial focus on the name field, the first row of the form.
        username.requestFocus();
    }

    /**
     * Runs before the background post starts, so a second click on Send cannot start another post.
     * DO_NOTHING_ON_CLOSE keeps the title-bar close button from disposing the dialog while the
     * thread will still update its components.
     */
    private void disableUI() {
        cancelButton.setEnabled(false);
        sendButton.setEnabled(false);
        comment.setEnabled(false);
        webpage.setEnabled(false);
        email.setEnabled(false);
        username.setEnabled(false);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Undoes disableUI, including restoring DISPOSE_ON_CLOSE, and is called on every outcome path
     * of the post.
     */
    private void enableUI() {
        cancelButton.setEnabled(true);
        sendButton.setEnabled(true);
        comment.setEnabled(true);
        webpage.setEnabled(true);
        email.setEnabled(true);
        username.setEnabled(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void addActionListeners() {
        this.cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                FeedbackDialog.this.dispose();
            }
        });

        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The progress animation is shown in the fixed 20x20 label next to the buttons
                // until the result comes back.
                final AnimatedIcon submitAnimation = new AnimatedIcon(new ImageIcon(getClass().getResource("/resources/_progress.gif")));
                disableUI();
                sendFeedbackAnimationLabel.setIcon(submitAnimation);
                Runnable sendFeedbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocking network call made off the event thread. The anonymous flag
                            // comes from preferences and uses
                            // PrefConstants.SUBMIT_ANONYMOUS_KEY_DEFAULT when no value is stored.
                            final NetworkHandler.Result result = NetworkHandler.postFeedback(targetArticleId, username.getText(), email.getText(), webpage.getText(), comment.getText(), Starter.getApplication().getPreferences().getBoolean(PrefConstants.SUBMIT_ANONYMOUS_KEY, PrefConstants.SUBMIT_ANONYMOUS_KEY_DEFAULT));
                            // UI updates go back to the event thread. A result code of 0 counts as
                            // success; any other code shows the server's result description and
                            // leaves the form open, with its text intact, for another try.
                            EventQueue.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    sendFeedbackAnimationLabel.setIcon(null);
                                    enableUI();
                                    if (result.getResultCode() == 0) {
                                        // FEEDBACK_SENT is stored only on success, so failed
                                        // attempts leave that preference unchanged.
                                        Starter.getApplication().getPreferences().putBoolean(PrefConstants.FEEDBACK_SENT, true);
                                        // The message dialog is modal, so the feedback dialog
                                        // closes only after the user dismisses the thanks message.
                                        JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("ThanksForFeedback"));
                                        setVisible(false);
                                        dispose();
                                    } else {
                                        JOptionPane.showMessageDialog(FeedbackDialog.this, result.getResultDescription());
                                    }
                                }
                            });
                        } catch (MalformedURLException e) {
                            EventQueue.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    sendFeedbackAnimationLabel.setIcon(null);
                                    enableUI();
                                    JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("FeedbackError"));
                                }
                            });
                        } catch (IOException e) {
                            EventQueue.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    sendFeedbackAnimationLabel.setIcon(null);
                                    enableUI();
                                    JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("FeedbackError"));
                                }
                            });
                        }
                    }
                };
                Thread sendFeedbackThread = new Thread(sendFeedbackRunnable);
                // As a daemon thread, a pending post does not keep the JVM running when the
                // application exits.
                sendFeedbackThread.setDaemon(true);
                sendFeedbackThread.setName("SubmitCommentThread");
                sendFeedbackThread.start();
            }
        });
    }

    private void addInformationText(JPanel parent) {
        JTextPane titleText = new JTextPane();
        titleText.setEditable(false);
        // The message text is formatted with the application name.
        titleText.setText(getMessage("SendFeedbackMessage", getApplication().getApplicationName()));
        titleText.setOpaque(false);
        titleText.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        parent.add(titleText, BorderLayout.NORTH);
    }

    private void addTextArea(JPanel parent) {
        comment = new JTextPane();
        comment.setEditable(true);
        // On OS X the titled border, with the same * suffix as the name label, sits directly on
        // the comment pane. On other platforms the surrounding panel gets an empty titled border
        // instead.
        if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
            comment.setBorder(BorderFactory.createTitledBorder(Starter.getApplication().getLabel("YourComment") + "*"));
        }

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(comment);

        JPanel textAreaBackgroundPanel = new JPanel(new BorderLayout());
        if (getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
            textAreaBackgroundPanel.setBorder(BorderFactory.createTitledBorder(""));
        }
        textAreaBackgroundPanel.add(scrollPane, BorderLayout.CENTER);

        // Stacks the name, e-mail and website rows vertically. Each row is left-aligned, with a
        // 100 px label and a 250 px field, so the fields line up in one column; heights keep each
        // component's own preferred height.
        JPanel textAreaContour = new JPanel(new VerticalFlowLayout());

        JPanel usernamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel usernameLabel;
        usernamePanel.add(usernameLabel = new JLabel(Starter.getApplication().getLabel("YourName") + "*"));
        usernamePanel.add(username = new JTextField());
        usernameLabel.setPreferredSize(new Dimension(100, usernameLabel.getPreferredSize().height));
        username.setPreferredSize(new Dimension(250, username.getPreferredSize().height));
        textAreaContour.add(usernamePanel);
        JPanel emailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel emailLabel;
        emailPanel.add(emailLabel = new JLabel(Starter.getApplication().getLabel("YourEMail")));
        emailPanel.add(email = new JTextField());
        emailLabel.setPreferredSize(new Dimension(100, emailLabel.getPreferredSize().height));
        email.setPreferredSize(new Dimension(250, email.getPreferredSize().height));
        textAreaContour.add(emailPanel);
        JPanel webpagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel webpageLabel;
        webpagePanel.add(webpageLabel = new JLabel(Starter.getApplication().getLabel("YourWebsite")));
        webpagePanel.add(webpage = new JTextField());
        webpageLabel.setPreferredSize(new Dimension(100, webpageLabel.getPreferredSize().height));
        webpage.setPreferredSize(new Dimension(250, webpage.getPreferredSize().height));
        textAreaContour.add(webpagePanel);

        // The field rows sit above the scrolling comment pane, and the privacy note is added below
        // both. The whole block fills the CENTER of the background panel.
        textAreaBackgroundPanel.add(textAreaContour, BorderLayout.NORTH);
        JPanel textAreaInformationContour = new JPanel(new BorderLayout());
        addPrivacyInformationPanel(textAreaInformationContour);
        textAreaInformationContour.add(textAreaBackgroundPanel, BorderLayout.CENTER);
        parent.add(textAreaInformationContour, BorderLayout.CENTER);
    }

    private void addPrivacyInformationPanel(JPanel parent) {
        JTextPane privacyText = new JTextPane();
        privacyText.setEditable(false);
        privacyText.setText(Starter.getApplication().getMessage("FeedbackPrivacyProtection"));
        privacyText.setOpaque(false);
        // Same font family as the pane's default, but plain at 9 points, so the privacy note reads
        // as small print.
        privacyText.setFont(new Font(privacyText.getFont().getName(), Font.PLAIN, 9));
        privacyText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        parent.add(privacyText, BorderLayout.SOUTH);
    }

    private void addDialogButtons(JPanel parent) {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        cancelButton = new JButton(Starter.getApplication().getLabel("Cancel"));
        sendButton = new JButton(Starter.getApplication().getLabel("Send"));
        buttonPanel.add(cancelButton);
        buttonPanel.add(sendButton);
        sendFeedbackAnimationLabel = new JLabel();
        // The label gets a fixed 20x20 size, so the button row keeps its layout whether or not the
        // progress icon is showing.
        sendFeedbackAnimationLabel.setSize(20, 20);
        sendFeedbackAnimationLabel.setPreferredSize(new Dimension(20, 20));
        buttonPanel.add(sendFeedbackAnimationLabel);
        parent.add(buttonPanel, BorderLayout.SOUTH);
    }
}
