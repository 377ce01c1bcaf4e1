package com.dalvara.base.configuration.menuConfig.jaxb;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One entry of the menu configuration: a menu, an item, a check box item or a separator. The
 * label is a key of the localized labels; text, where set, is shown as it is instead.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entry")
public class Entry {

	@XmlElement(name = "entry")
	protected List<Entry> entry;

	@XmlAttribute
	protected String id;

	@XmlAttribute
	protected String label;

	@XmlAttribute
	protected String text;

	@XmlAttribute
	protected Boolean enabled;

	@XmlAttribute
	protected String handlerMethod;

	@XmlAttribute
	protected String data;

	@XmlAttribute
	protected EntryType type;

	/**
	 * The live list of child entries; changes to it change this entry.
	 */
	public List<Entry> getEntry() {
		if (entry == null) {
			entry = new ArrayList<Entry>();
		}
		return entry;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * An entry is enabled unless it says otherwise.
	 */
	public boolean isEnabled() {
		return enabled == null || enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHandlerMethod() {
		return handlerMethod;
	}

	public void setHandlerMethod(String handlerMethod) {
		this.handlerMethod = handlerMethod;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * An entry without a type is a plain item.
	 */
	public EntryType getType() {
		return type == null ? EntryType.ITEM : type;
	}

	public void setType(EntryType type) {
		this.type = type;
	}
}
