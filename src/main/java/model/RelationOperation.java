/*
 * Carries a list of relation items, empty at first, under the type tag AddRelation; getItems
 * returns that same list for callers to fill.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelationOperation implements Serializable{
	
	private String type = "AddRelation";
	private List<RelationItem> items = new ArrayList<RelationItem>(); 
	
	public RelationOperation(){
	}
	
	public List<RelationItem> getItems() {
		return items;
	}

}
