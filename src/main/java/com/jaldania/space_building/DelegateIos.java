package com.jaldania.space_building;

/**
 * Only a static, mutable array is kept here; every reader sees the same array.
 */
public class DelegateIos
{
	// the maker's other games that the promos may advertise; placeholders, named in the manifest's <queries> too
	public static String[] bundles = {"com.jaldania.promo_game_one", "com.jaldania.promo_game_two"};
}
