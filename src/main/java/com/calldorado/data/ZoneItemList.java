package com.calldorado.data;

import java.util.ArrayList;

/** The ad providers of a zone, in waterfall order. */
public class ZoneItemList extends ArrayList<ZoneItem> {
}
