package com.zentarel;

import java.io.Serializable;

/**
 * A person related to a contact. The type holds a RelationType code as a decimal string; the label
 * is used by custom relations only.
 */
public class RelationEntry implements Serializable {

	private String type;
	private String name;
	private String label;

	public RelationEntry(String type, String name, String label) {
		this.type = type;
		this.name = name;
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
