/*
 * Maps merchants to the access strings a user holds there, as a list of items. A merchant lookup
 * returns the first item with that merchant id. An access check passes only when that item holds
 * every requested string.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class UserAccessList implements Serializable{
	
	private ArrayList<Item> mList;
	
	public ArrayList<Item> getList(){
		return mList;
	}

	public void setList(ArrayList<Item> list) {
		this.mList = list;
	}
	
	public boolean isEmpty(){
		return mList == null || mList.size() == 0;
	}
	public Item findByMerchant(String merchantId){
		// A null list or a null merchant id gives null, the same result as no match.
		if (mList!= null && merchantId != null){
			for(Item item : mList){
				if(merchantId.equals(item.getMerchant())){
					return item;
				}
			}
		}		
		return null;
	}
	
	public boolean isHasAccess(String merchantId, Collection<String> access){
		Item item = findByMerchant(merchantId);
		return item != null && item.isHasAccess(access);
	}
	
	
	public static class Item implements Serializable {
		private String mMerchant;
		private ArrayList<String> mAccess;

		public String getMerchant() {
			return mMerchant;
		}

		public void setMerchant(String merchant) {
			this.mMerchant = merchant;
		}

		public ArrayList<String> getAccess() {
			return mAccess;
		}

		public void setAccess(ArrayList<String> access) {
			this.mAccess = access;
		}
		public boolean isHasAccess(Collection<String> access){
			// An item with no access list denies everything; an empty request passes when the list
			// exists.
			return mAccess != null && mAccess.containsAll(access);
		}		
	}
	
}
