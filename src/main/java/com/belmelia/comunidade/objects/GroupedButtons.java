/*
 * Splits a list of InterestEntry objects into pair holders. build opens a new holder for the
 * first, third, fifth entry and so on, and closes each holder after placing the next entry on its
 * right.
 */
package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.services.InterestEntry;

import java.util.ArrayList;
import java.util.List;

public class GroupedButtons {
	private InterestEntry left;
	private InterestEntry right;

	public GroupedButtons(){
		
	}
	/**
	 * A null list gives an empty result. With an odd count the last holder keeps right null, so
	 * entries A, B, C become [A|B] and [C|null].
	 */
	public static List<GroupedButtons> build(List<InterestEntry> lst){
		List<GroupedButtons> ret=new ArrayList<GroupedButtons>();
		if(lst==null) return ret;
		GroupedButtons curr=null;
		boolean isRight=false;
		// pairs consecutive entries into left/right slots
		for(InterestEntry ie:lst){
			if(curr==null){
				curr=new GroupedButtons();
				ret.add(curr);
			}
			if(!isRight){
				curr.setLeft(ie);
				isRight=true;
			}else{
				curr.setRight(ie);
				curr=null;
				isRight=false;
			}
		}
		
		return ret;
	}
	public InterestEntry getLeft() {
		return left;
	}
	public void setLeft(InterestEntry left) {
		this.left = left;
	}
	public InterestEntry getRight() {
		return right;
	}
	public void setRight(InterestEntry right) {
		this.right = right;
	}
}
