package com.bridebex.caller.id.call_blocker;

/**
 * One row of the call blocker settings list: a section header, a switch, a row with a clickable
 * label, or the blocked-callers row with its count. The id also tells the adapter the row's type.
 */
public class CallBlockerItem {

	private int id;
	private int iconResId;
	private String title;
	private String description;
	private boolean enabled;
	private String label;
	private boolean header;
	private boolean hasSwitch;
	private boolean hasAction;
	private int count;

	public CallBlockerItem(int id, int iconResId, String title, String description, boolean enabled,
			String label, boolean header, boolean hasSwitch, boolean hasAction) {
		this.id = id;
		this.iconResId = iconResId;
		this.title = title;
		this.description = description;
		this.enabled = enabled;
		this.label = label;
		this.header = header;
		this.hasSwitch = hasSwitch;
		this.hasAction = hasAction;
	}

	public int getId() {
		return id;
	}

	/**
	 * The type of a row is its id.
	 */
	public int getType() {
		return id;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The switch state: the same value as isEnabled.
	 */
	public void setToggled(boolean toggled) {
		this.enabled = toggled;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isHeader() {
		return header;
	}

	public boolean hasSwitch() {
		return hasSwitch;
	}

	public boolean hasAction() {
		return hasAction;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
