/*
 * Counts entries per state. add finds a matching Data by linear search, or appends a new one with
 * the given colour, then increments its count. The list keeps the order in which states first
 * appear, and a null state is counted as "Sem Estado" in white.
 */
package com.belmelia.comunidade.objects;

import java.util.ArrayList;
import java.util.List;

public class Pie {
	List<Data> lst=new ArrayList<Data>();
	public class Data{
		private String state;
		private int count=0;
		private String color;
		public void inc(){
			count++;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
	}
	public List<Data> getEntries() {
		return lst;
	}
	
	public void add(String state, String color){
		Data chke=null;
		if(state==null){
			state="Sem Estado";
			color="#ffffff";
		}
		for(Data chk:lst){
			if(chk.getState().equals(state)){
				chke=chk;
				break;
			}
		}
		// Later colours for a known state are ignored: "#f00" then "#0f0" for "A" gives one entry
		// with "#f00" and count 2.
		if(chke==null){
			chke=new Data();
			chke.setState(state);
			chke.setColor(color);
			lst.add(chke);
		}
		chke.inc();
	}
}
