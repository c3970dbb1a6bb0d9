package com.ralnetia.android;

import java.io.Serializable;

/**
 * A playlist stored serialized under "playlists" in "myPreferences". Its items are the songs'
 * unique ids joined by ":", in play order.
 */
public class Playlists implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private String items;
	
	public Playlists(String id, String name, String items) {
		this.id = id;
		this.name = name;
		this.items = items;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getItems() {
		return items;
	}
}
