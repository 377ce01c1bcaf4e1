package com.dalvara.base.util.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.ApplicationUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Instanciation:
 * <ul>
 * <li>invokes initUI()
 * </ul>
 * 
 */
@SuppressWarnings("serial")
public class AboutBoxFrame extends AbstractApplicationWindow {

	private JButton visitWebpageButton;

	private JButton sendFeedbackButton;

	private final int feedbackArticleID;

	public AboutBoxFrame(int feedbackArticleID) {

		this.feedbackArticleID = feedbackArticleID;

		// close window when pressing ESC
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setAllowEscapeToCloseWindow(true);

		initUI();
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Resizing is turned off on every call to setVisible, after the window has been shown.
		setResizable(false);
	}

	/**
	 * Sets up the content of the window.
	 */
	private void initUI() {

		setLayout(new BorderLayout());
		setTitle(Starter.getApplication().getLabel("About"));

		// Panel for the content of this window
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setLayout(new VerticalFlowLayout());

		// Add Icon
		JLabel iconLabel = new JLabel();
		// The icon is looked up on the classpath relative to the application's class, not this
		// frame's class.
		iconLabel.setIcon(new ImageIcon(Starter.getApplication().getClass().getResource("/resources/aboutbox_icon.png")));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		// Show the application name as a title...
		JLabel applicationNameLabel = new JLabel(Starter.getApplication().getApplicationName());
		applicationNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		applicationNameLabel.setFont(new Font(applicationNameLabel.getFont().getName(),
				Font.BOLD,
				applicationNameLabel.getFont().getSize() + 2));
		applicationNameLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		// ...and the version below it
		JLabel versionLabel = new JLabel(Starter.getApplication().getLabel("Version") + " " + Starter.getApplication()
				.getApplicationVersion());
		versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		versionLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		contentPanel.add(iconLabel);
		contentPanel.add(applicationNameLabel);
		contentPanel.add(versionLabel);

		// Display the application's copyright notice; it's loaded
		// from a
		// file
		JTextPane noticeArea = new JTextPane();
		noticeArea.setEditable(false);

		// The year replaces the ${YEAR} placeholder in the notice. It is clamped to at least 2014,
		// so a clock set to 2012 still shows 2014.
		int year = Integer.valueOf(new SimpleDateFormat("yyyy").format(new Date()));
		if (year < 2014) {
			year = 2014;
		}

		fillTextPane(noticeArea, ApplicationUtilities.getResourceAsString("/resources/NOTICE").replace("${YEAR}",
				String.valueOf(year)));

		// Since the copyright notice may be lengthy, a scroll bar must be
		// provided
		JScrollPane noticeScrollPane = new JScrollPane();
		noticeScrollPane.getViewport().add(noticeArea);
		// The fixed preferred size keeps a long notice from growing the window; the scroll pane
		// scrolls the rest.
		noticeScrollPane.setPreferredSize(new Dimension(300, 300));

		contentPanel.add(noticeScrollPane);

		// Add content panel to the window
		add(contentPanel, BorderLayout.CENTER);

		// Homepage button
		visitWebpageButton = new JButton(Starter.getApplication().getLabel("VisitWebsite"));
		// The "JButton.buttonType" client property is a hint for the Aqua look and feel. Other
		// looks and feel ignore it.
		visitWebpageButton.putClientProperty("JButton.buttonType", "gradient");
		contentPanel.add(visitWebpageButton);

		// Feedback button
		sendFeedbackButton = new JButton(Starter.getApplication().getLabel("SendFeedback"));
		sendFeedbackButton.putClientProperty("JButton.buttonType", "gradient");
		contentPanel.add(sendFeedbackButton);

		// Display the beginning of the copyright notice, not its end
		noticeArea.setCaretPosition(0);

		addActionListeners();

		// pack runs last, so the window is sized after every component, including the buttons, has
		// been added.
		pack();
	}

	/**
	 * Dynamically adds the ActionListeners to the window's buttons.
	 * 
	 */
	private void addActionListeners() {
		sendFeedbackButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {

				// Open a feedback window
				ApplicationUtilities.sendFeedback(AboutBoxFrame.this, feedbackArticleID);
			}
		});

		visitWebpageButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {

				// Open the default browser
				try {
					// The homepage address is read from the labels under the key "HomepageURL".
					Starter.getApplication().openURL(getLabel("HomepageURL"));
				} catch (IOException e1) {
				}
			}
		});
	}

	/**
	 * Renders the <b>text</b> into the text pane <b>tp</b>. Lines starting
	 * with a hyphen are shown as centered headings, all other lines as
	 * left-aligned text.
	 * 
	 * @param tp
	 *        the text pane to fill
	 * @param text
	 *        the text to render
	 */
	private void fillTextPane(JTextPane tp, String text) {

		// Use a font two points smaller than the text pane's default
		tp.setFont(new Font(tp.getFont().getName(), Font.PLAIN, tp.getFont().getSize() - 2));

		// A JTextPane's document is a StyledDocument, which allows paragraph attributes and
		// embedded components.
		StyledDocument document = (StyledDocument) tp.getDocument();
		SimpleAttributeSet textAttrSet = new SimpleAttributeSet();
		SimpleAttributeSet headingAttrSet = new SimpleAttributeSet();

		StyleConstants.setAlignment(headingAttrSet, StyleConstants.ALIGN_CENTER);
		StyleConstants.setSpaceBelow(headingAttrSet, 7f);

		SimpleAttributeSet textAttrSetLeft = new SimpleAttributeSet();
		StyleConstants.setAlignment(textAttrSetLeft, StyleConstants.ALIGN_LEFT);
		StyleConstants.setSpaceAbove(textAttrSetLeft, 0f);
		StyleConstants.setSpaceBelow(textAttrSetLeft, 0f);

		// Remove carriage returns and split the text into lines
		String[] lines = text.replace("\r", "").split("\n");

		try {
			// Lines which do not start with a hyphen are stored in this buffer.
			StringBuilder buffer = new StringBuilder();

			for (String line : lines) {
				// A line starting with a hyphen is a heading written as "- Title -". The substring
				// below drops two characters from each end, so "- Title -" becomes "Title". A
				// heading line shorter than four characters makes substring throw.
				if (line.startsWith("-")) {

					// Flush the buffer from previous
					if (buffer.length() != 0) {
						// The paragraph attributes are applied at the current end of the document,
						// before the text is inserted, so the following paragraph is left-aligned
						// with no extra spacing.
						document.setParagraphAttributes(document.getLength(), buffer.length(), textAttrSetLeft, false);
						document.insertString(document.getLength(), buffer.toString(), textAttrSet);
						buffer = new StringBuilder();
					}

					// Strip hyphens
					String heading = line.substring(2, line.length() - 2);

					// Set alignment
					document.setParagraphAttributes(document.getLength(), heading.length() + 1, headingAttrSet, false);

					// style-constants-element to display a component
					JPanel component = new JPanel();
					// The heading is shown as an embedded panel holding a label. The text inserted
					// with it only reserves its place in the document.
					component.add(new JLabel(heading));
					component.setOpaque(true);

					SimpleAttributeSet attrSet = new SimpleAttributeSet();
					StyleConstants.setComponent(attrSet, component);

					document.insertString(document.getLength(), heading + "\n", attrSet);
				} else {
					// Splitting removed the line breaks, so each buffered line gets its newline
					// back.
					buffer.append(line + "\n");
				}
			}

			// Flush the buffer
			if (buffer.length() != 0) {
				// Text after the last heading is still buffered at this point and would be lost
				// without this final flush.
				document.setParagraphAttributes(document.getLength(), buffer.length(), textAttrSetLeft, false);
				document.insertString(document.getLength(), buffer.toString(), textAttrSet);
			}

		} catch (BadLocationException e) {
			e.printStackTrace();
		}

	}
}
