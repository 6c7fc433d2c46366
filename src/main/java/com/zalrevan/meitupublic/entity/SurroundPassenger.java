/*
 * Serializable trip grouping: a master id, an int order type and the list of per-passenger
 * OrderDetails under it.
 */
package com.zalrevan.meitupublic.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一趟行程：主单号、类型（1 一键呼车，2 预约呼车，3 预约拼车）及其中的乘客订单
 */
public class SurroundPassenger implements Serializable {
	private static final long serialVersionUID = 1L;

	private String master_id = "";
	private int order_type;
	/**
	 * Null until set; the setter keeps the caller's list, so later changes to that list show
	 * through the getter.
	 */
	private List<OrderDetails> order_lists;

	public String getMaster_id() {
		return master_id;
	}

	public void setMaster_id(String master_id) {
		this.master_id = master_id;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public List<OrderDetails> getOrder_lists() {
		return order_lists;
	}

	public void setOrder_lists(List<OrderDetails> order_lists) {
		this.order_lists = order_lists;
	}
}
