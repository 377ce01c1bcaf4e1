package com.dalvara.base.ui.imaging;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * An icon that shows an animated image (e.g. a GIF) and repaints the component it is painted on
 * for every new frame, as long as that component is a label showing this icon.
 */
public class AnimatedIcon implements Icon {

	private final ImageIcon imageIcon;

	private Component observedComponent;

	public AnimatedIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

	@Override
	public void paintIcon(final Component c, Graphics g, int x, int y) {
		if (observedComponent != c) {
			observedComponent = c;
			imageIcon.setImageObserver(new ImageObserver() {
				@Override
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
					// Stops once the label shows another icon, so a removed animation ends.
					if (c instanceof JLabel && ((JLabel) c).getIcon() != AnimatedIcon.this) {
						return false;
					}
					if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
						c.repaint();
					}
					return (infoflags & (ALLBITS | ABORT)) == 0;
				}
			});
		}
		imageIcon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth() {
		return imageIcon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return imageIcon.getIconHeight();
	}
}
