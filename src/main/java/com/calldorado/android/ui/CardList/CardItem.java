package com.calldorado.android.ui.CardList;

import org.json.JSONArray;

/** The after-call screen's cards in the order the server gives them. */
public class CardItem {
	private final JSONArray cards;

	public CardItem(JSONArray cards) {
		this.cards = cards;
	}

	public static JSONArray toJson(CardItem item) {
		return item.cards;
	}
}
