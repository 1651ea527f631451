package com.brilara.tcgutils.mkm.api;

import com.brilara.tcgutils.mkm.entities.Order;

import java.util.List;

/**
 * Gives access to the orders
 */
public interface Orders {

	
	/**
	 * This action returns basic information about all orders of a
	 * given order item type.
	 * 
	 * @param orderType	order item type
	 * @param startAt	used to define what is the first order you want the action to send back. E.g. you define start=1 and you will get data starting from the second order, as the array starts at 0.
	 * @return			The orders
	 */
	public List<Order> getOrders(int orderType, int startAt);
	
	/**
	 * This action returns all details about a given order.
	 * 
	 * @param idOrder	The id of the order to look for.
	 * @return			The Order
	 */
	public Order getOrderDetails (long idOrder);
	
	
}
