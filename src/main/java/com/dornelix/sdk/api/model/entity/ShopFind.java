/*
 * Pairs a list of shops with an AbsFilter so that both can be serialized together; nothing is set
 * by default, so both start null.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopFind implements Serializable {	
	private static final long serialVersionUID = 5928226964771860914L;
	private ArrayList<Shop> mList;
	private AbsFilter mFilter;
	
	public ArrayList<Shop> getList() {
		return mList;
	}
	public void setList(ArrayList<Shop> list) {
		this.mList = list;
	}
	public void setFilter(AbsFilter filter) {
		mFilter = filter;
	}
	public AbsFilter getFilter() {
		return mFilter;
	}
}
