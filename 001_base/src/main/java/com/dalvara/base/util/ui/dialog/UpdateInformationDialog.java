/*
 * Shows that a newer version is available, with a scrolling list of version-history lines and two
 * buttons: one closes the dialog, the other opens the downloads page. The constructor stores the
 * version string and history text, picks a platform-specific icon, then calls initUI. initUI
 * places the text, list and buttons and wires the button listeners. fillHistoryList splits the
 * history into one list entry per line, and a custom cell renderer turns lines tagged [new],
 * [improved] or [fixed] into labelled rows with icons, drawing all other lines as headers.
 */
package com.dalvara.base.util.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.dialog.AbstractApplicationDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class UpdateInformationDialog extends AbstractApplicationDialog {
    private JButton remindMeLaterButton;
    private JButton downloadButton;
    private String latestVersion;
    private String versionHistory;

    public enum CloseState {
        REMIND_ME_LATER,
        SKIP_UPDATE,
        DOWNLOAD_NOW
    }

    public UpdateInformationDialog(final Window parent, final Dialog.ModalityType modality, final String latestVersion, final String versionHistory) {
        super(parent, modality);
        setAllowEscapeToCloseDialog(true);
        this.latestVersion = latestVersion;
        this.versionHistory = versionHistory;

        String iconFileName = "";
        switch (Starter.getApplication().getPlatform()) {
            case OS_X: {
                iconFileName = "update_dialog_icon_mac.png";
                break;
            }
            default: {
                iconFileName = "update_dialog_icon_win.png";
                break;
            }
        }
        // Tries the platform-specific icon first and falls back to the generic
        // update_dialog_icon.png; if neither resource exists, no icon is set here.
        if (getClass().getResource("/resources/" + iconFileName) != null) {
            setIconImage(new ImageIcon(getClass().getResource("/resources/" + iconFileName)).getImage());
        } else if (getClass().getResource("/resources/update_dialog_icon.png") != null) {
            setIconImage(new ImageIcon(getClass().getResource("/resources/update_dialog_icon.png")).getImage());
        }
        initUI();
    }

    private void initUI() {
        this.setTitle(Starter.getApplication().getLabel("UpdateAvailable"));
        this.setResizable(false);
        this.setLayout(new BorderLayout());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel backgroundPanel = new JPanel(new BorderLayout());
        backgroundPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addInformationText(backgroundPanel, BorderLayout.NORTH);
        addVersionHistory(backgroundPanel, BorderLayout.CENTER);
        addDialogButtons(backgroundPanel, BorderLayout.SOUTH);
        add(backgroundPanel, BorderLayout.CENTER);
        this.getRootPane().setDefaultButton(downloadButton);
        addActionListeners();
        // Sets only the preferred size (600x300); the dialog is not resizable, so pack fixes its
        // size.
        this.setPreferredSize(new Dimension(600, 300));
        pack();
    }

    private void addActionListeners() {
        this.remindMeLaterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                UpdateInformationDialog.this.dispose();
            }
        });

        this.downloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    // The modal information message blocks until dismissed, and only then is the
                    // URL read from the DownloadsURL label opened.
                    JOptionPane.showMessageDialog(UpdateInformationDialog.this, Starter.getApplication().getMessage("UpdateInformation"));
                    Starter.getApplication().openURL(Starter.getApplication().getLabel("DownloadsURL"));
                } catch (IOException e) {
                    // do nothing
                }
                // Runs whether or not opening the URL succeeded.
                UpdateInformationDialog.this.dispose();
            }
        });
    }

    private void addInformationText(JPanel parent, String borderLayoutLocation) {
        // The message text is formatted with the application name and latestVersion.
        parent.add(new JLabel(getMessage("UpdateAvailable", getApplication().getApplicationName(), latestVersion)), borderLayoutLocation);
    }

    private void addVersionHistory(JPanel parent, String borderLayoutLocation) {
        JList versionHistoryList = new JList(new DefaultListModel());
        // The overridden model never reports a selected index, and the renderer below also passes
        // false for isSelected, so no row is ever drawn highlighted.
        versionHistoryList.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public boolean isSelectedIndex(int index) {
                return false;
            }
            @Override
            public boolean isSelectionEmpty() {
                return false;
            }
        });
        versionHistoryList.setCellRenderer(new DefaultListCellRenderer() {
            private JLabel label;
            // Built from the renderer's own default font at construction: headers keep its size,
            // and entries are 2 points smaller.
            private final Font headerFont = new Font(getFont().getName(), Font.PLAIN, getFont().getSize());
            private final Font entryFont = new Font(getFont().getName(), Font.PLAIN, getFont().getSize() - 2);
            private final Icon newIcon = new ImageIcon(getClass().getResource("/resources/version_history_new.png"));
            private final Icon improvedIcon = new ImageIcon(getClass().getResource("/resources/version_history_improved.png"));
            private final Icon fixedIcon = new ImageIcon(getClass().getResource("/resources/version_history_fixed.png"));
            private final String newString = Starter.getApplication().getLabel("New");
            private final String improvedString = Starter.getApplication().getLabel("Improved");
            private final String fixedString = Starter.getApplication().getLabel("Fixed");
            private final Border headerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 1);
            private final Border entryBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                label = (JLabel) super.getListCellRendererComponent(list, value, index, false, cellHasFocus);
                // A null value leaves the label exactly as the superclass prepared it.
                if (value != null) {
                    label.setFont(entryFont);
                    label.setBorder(entryBorder);
                    // Each substring length matches its tag ("[new]" 5, "[improved]" 10, "[fixed]"
                    // 7). For example, "[fixed] Crash on start" becomes the localized Fixed label
                    // plus ": Crash on start", shown with the fixed icon.
                    if (value.toString().startsWith("[new]")) {
                        label.setText(newString + ": " + value.toString().substring(5).trim());
                        label.setIcon(newIcon);
                    } else if (value.toString().startsWith("[improved]")) {
                        label.setText(improvedString + ": " + value.toString().substring(10).trim());
                        label.setIcon(improvedIcon);
                    } else if (value.toString().startsWith("[fixed]")) {
                        label.setText(fixedString + ": " + value.toString().substring(7).trim());
                        label.setIcon(fixedIcon);
                    } else {
                        label.setText(value.toString());
                        label.setFont(headerFont);
                        label.setBorder(headerBorder);
                    }
                }
                return label;
            }
        });
        fillHistoryList(versionHistoryList, versionHistory);
        versionHistoryList.setSelectedIndex(0);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(versionHistoryList);
        parent.add(scrollPane, borderLayoutLocation);
    }

    private void addDialogButtons(JPanel parent, String borderLayoutLocation) {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        remindMeLaterButton = new JButton(Starter.getApplication().getLabel("RemindMeLater"));
        downloadButton = new JButton(Starter.getApplication().getLabel("DownloadNow"));
        buttonPanel.add(remindMeLaterButton);
        buttonPanel.add(downloadButton);
        parent.add(buttonPanel, borderLayoutLocation);
    }

    private void fillHistoryList(JList versionHistoryList, String versionHistory) {
        // versionHistory must be non-null. Stripping \r first makes CRLF and LF text split the
        // same way, so "1.2\r\n[new] X" gives the entries "1.2" and "[new] X". Each line is
        // trimmed before it is added, so a tag preceded by spaces is still recognised.
        String[] historyList = versionHistory.replaceAll("\\r", "").split("\n");
        for (String listItem : historyList) {
            ((DefaultListModel) versionHistoryList.getModel()).addElement(listItem.trim());
        }
    }
}
