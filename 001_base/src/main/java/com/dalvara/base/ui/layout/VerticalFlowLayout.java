/*
 * Both size queries share layoutSize, which takes the widest visible child and sums the heights.
 * layoutContainer then places the children in component order using preferred heights only, so in
 * a container shorter than its preferred size the last children are placed past its bottom edge.
 */
package com.dalvara.base.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components of a container from top to bottom, each at its preferred height
 * and across the whole width of the container, with a fixed gap between them.
 */
public class VerticalFlowLayout implements LayoutManager {

	private final int gap;

	public VerticalFlowLayout() {
		this(5);
	}

	public VerticalFlowLayout(int gap) {
		this.gap = gap;
	}

	/**
	 * Nothing is stored per component, since every pass reads parent.getComponents() afresh.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	private Dimension layoutSize(Container parent, boolean minimum) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int visibleCount = 0;
			for (Component component : parent.getComponents()) {
				if (component.isVisible()) {
					Dimension size = minimum ? component.getMinimumSize() : component.getPreferredSize();
					width = Math.max(width, size.width);
					height += size.height;
					++visibleCount;
				}
			}
			// Gaps lie only between visible children: three at heights 20, 30 and 10 with gap 5
			// give 60 + 2 × 5 = 70 plus insets, while none or one add no gap.
			if (visibleCount > 1) {
				height += (visibleCount - 1) * gap;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int y = insets.top;
			for (Component component : parent.getComponents()) {
				if (component.isVisible()) {
					int height = component.getPreferredSize().height;
					component.setBounds(insets.left, y, width, height);
					// Invisible children are skipped, so they take neither a slot nor a gap.
					y += height + gap;
				}
			}
		}
	}
}
