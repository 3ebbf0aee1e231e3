package org.ta.easy.view.recycler;

import android.content.Context;

// List of the client's payment cards; MapAddressPickUp creates it, nothing shows it yet.
public class RecyclerCardsListAdapter {

	public RecyclerCardsListAdapter(Context context, boolean selectable) {
	}
}
