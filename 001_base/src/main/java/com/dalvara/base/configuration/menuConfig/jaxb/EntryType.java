package com.dalvara.base.configuration.menuConfig.jaxb;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Kinds of menu entries: a menu with child entries, a plain item, a check box item, a separator,
 * and the place where the Window menu lists the open windows.
 */
@XmlType(name = "entryType")
@XmlEnum
public enum EntryType {
	MENU,
	ITEM,
	CHECKBOX,
	SEPARATOR,
	WINDOW_LIST;
}
