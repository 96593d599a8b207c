/*
 * ArrayList of drawer menu items with a linear lookup by id and single selection.
 */
package com.bridebex.caller.id.navigation_drawer;

import java.util.ArrayList;

public class NavigationMenuList extends ArrayList<NavigationMenuItem> {

	public NavigationMenuItem findById(int id) {
		for (NavigationMenuItem item : this) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Marks each item with a matching id active and all others inactive, so an unknown id leaves
	 * none active.
	 */
	public void selectItem(int id) {
		for (NavigationMenuItem item : this) {
			if (item.getId() == id) {
				item.setActive(true);
			} else {
				item.setActive(false);
			}
		}
	}
}
