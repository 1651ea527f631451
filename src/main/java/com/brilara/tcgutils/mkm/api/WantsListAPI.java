package com.brilara.tcgutils.mkm.api;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;

import java.io.IOException;
import java.util.List;

/**
 * Gives access to the wants lists
 */
public interface WantsListAPI {
	
	/**
	 * Request body for wants-list changes; the first %s takes one of the ACTION_ values, the
	 * second the item XML.
	 */
	public static final String MODIFY_WISHLIST_REQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><request><action>%s</action>%s</request>";
	/**
	 * Creation has no leading slash and no id, unlike the remove, add and edit paths, so the
	 * caller must supply the separator.
	 */
	public static final String SUFIX_CREATE_WANTSLIST = "wantslist";
	/**
	 * Takes a numeric id through %d, while the other id paths use %s; passing a String here makes
	 * String.format throw.
	 */
	public static final String SUFIX_GET_WANTSLIST = "wantslist/%d";
	/**
	 * The %s takes the id of the wants list.
	 */
	public static final String SUFIX_REMOVE_WANTSLIST = "/wantslist/%s";
	public static final String SUFIX_ADD_WANTSLIST = "/wantslist/%s";
	public static final String SUFIX_EDIT_WANTSLIST = "/wantslist/%s";
	/**
	 * Base path for listing the wants lists of the user.
	 */
	public static final String WANTSLIST_PATH = "/wantslist";
	
	/**
	 * Action names placed in the action element of MODIFY_WISHLIST_REQUEST.
	 */
	public static final String ACTION_ADD = "add";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_REMOVE = "remove";

	/**
	 * This input action creates a want list of a certain game and a certain name.
	 * 
	 * @return	The newly create wantlist
	 * @throws IOException If some IO error happens.
	 * @throws DeviceNotOnlineException If the device is not connected exception is thrown.
	 */
	public WantsList createWantsList (Game game, String name) throws DeviceNotOnlineException, IOException;

	/**
	 * This input action removes a given want list.
	 *
	 * @return	If is deleted or not
	 */
	public boolean deleteWantsList (WantsList wantsList);
	
	
	/**
	 * This output action retrieves basic information about all
	 * wants list of a user.
	 * 
	 * @return	The wantslists the user has on the website
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<WantsList> getWantLists () throws InvalidURLExcepton;
	
	/**
	 * This output action retrieves all basic information and the wants list items of a given want list.
	 * 
	 * @param idWantsList				The id of the want list
	 * @return list						The wants list
	 * @throws InvalidURLExcepton		If the URL entered is invalid
	 */
	public List<Want> getWantsList (String idWantsList) throws InvalidURLExcepton;

	/**
	 * This input action adds want list items to a given want list.
	 * 
	 * @param want					The new Want item to create
	 * @param wantsList		The want list
	 * @return							The created Want item
	 */
	public Want addToWantsList(WantsList wantsList, WantsListMetaproduct want);

	/**
	 * This input action adds want list items to a given want list.
	 *
	 * @param want					The new Want item to create
	 * @param wantsList		The want list
	 * @return							The created Want item
	 */
	public Want addToWantsList(WantsList wantsList, WantsListProduct want);

	/**
	 * This input action adds want list items to a given want list.
	 *
	 * @param wantsList		The want list
	 * @param want					The new Want item to create
	 * @param metaproduct					The new Want item to create
	 * @return							The created Want item
	 */
	public Want addToWantsList(WantsList wantsList, WantsListProduct want, WantsListMetaproduct metaproduct);

	/**
	 * This input action changes want list items of a given want list.
	 * 
	 * @param wantsList		The want list
	 * @param want					The Want item to edit
	 * @return		The new want
	 */
	public Want editWantsList(WantsList wantsList, Want want);

	/**
	 * This input action removes want list items of a given want list.
	 * 
	 * @param wantsList		The want list
	 * @param want					The Want item to remove
	 * @return		The removed want
	 */
	public Want removeWant(WantsList wantsList, Want want);

}
