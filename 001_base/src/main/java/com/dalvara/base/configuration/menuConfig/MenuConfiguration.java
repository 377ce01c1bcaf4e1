package com.dalvara.base.configuration.menuConfig;

import com.dalvara.base.configuration.menuConfig.jaxb.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

/**
 * The menu bar of the application, read from the menu file /resources/menu.xml that the
 * application ships: a root element whose entry children are the menus of the menu bar.
 */
public class MenuConfiguration {

	private final Entry menuBar;

	public MenuConfiguration() {
		try (InputStream stream = MenuConfiguration.class.getResourceAsStream("/resources/menu.xml")) {
			menuBar = JAXBContext.newInstance(Entry.class).createUnmarshaller().unmarshal(new StreamSource(stream), Entry.class).getValue();
		} catch (JAXBException | IOException ex) {
			throw new IllegalStateException("Could not read the menu configuration!", ex);
		}
	}

	/**
	 * The menus of the menu bar, in their order.
	 */
	public List<Entry> getMenuEntries() {
		return menuBar.getEntry();
	}

	/**
	 * Finds the entry with the given id at any depth, or null.
	 */
	public Entry getEntryByID(String id) {
		return findEntry(menuBar.getEntry(), id);
	}

	private Entry findEntry(List<Entry> entries, String id) {
		for (Entry entry : entries) {
			if (id.equals(entry.getId())) {
				return entry;
			}
			Entry child = findEntry(entry.getEntry(), id);
			if (child != null) {
				return child;
			}
		}
		return null;
	}
}
