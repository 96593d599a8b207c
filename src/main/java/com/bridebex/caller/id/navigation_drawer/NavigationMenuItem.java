package com.bridebex.caller.id.navigation_drawer;

/**
 * One row of the navigation drawer: its id (reported on a tap), icon, title, counter badge and
 * whether it is the selected row.
 */
public class NavigationMenuItem {

	private int id;
	private int iconResId;
	private String title;
	private int count;
	private boolean active;

	public NavigationMenuItem(int id, int iconResId, String title, int count) {
		this.id = id;
		this.iconResId = iconResId;
		this.title = title;
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getCounter() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The same flag as setActive: the selected row is the active one.
	 */
	public void setSelected(boolean selected) {
		setActive(selected);
	}
}
