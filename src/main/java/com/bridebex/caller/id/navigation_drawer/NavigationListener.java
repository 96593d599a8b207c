/*
 * Callback that receives the id of a tapped drawer menu item.
 */
package com.bridebex.caller.id.navigation_drawer;

public interface NavigationListener {

	void onItemSelected(int item);
}
