package com.brilara.tcgutils.mkm.entities;

/**
 * The Class Game.
 */
public class Game extends BasePojo {

	/**
	 * The id is what requests use; the name is for display.
	 */
	public String idGame;
	public String name;
	
}
