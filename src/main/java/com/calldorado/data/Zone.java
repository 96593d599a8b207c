package com.calldorado.data;

import java.io.Serializable;

/** An ad zone (a place in the SDK's screens) with its waterfall of providers. */
public class Zone implements Serializable {
	private final String name;
	private ZoneItemList items = new ZoneItemList();

	public Zone(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ZoneItemList getItems() {
		return items;
	}

	public void setItems(ZoneItemList items) {
		this.items = items;
	}
}
