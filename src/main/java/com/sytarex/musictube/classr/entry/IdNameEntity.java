/*
 * Pairs an id with a name; only the constructors set them, so the values are fixed once built.
 */
package com.sytarex.musictube.classr.entry;

public class IdNameEntity {
	 
	private int id = 0;
	private String name = "";

	public IdNameEntity() {
		
	}

	public IdNameEntity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
}
