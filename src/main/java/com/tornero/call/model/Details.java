package com.tornero.call.model;

/**
 * One action of the details screen, as Data.getDetailItems() lists them: label, drawable and
 * the id (1 to 7) that tells the actions apart.
 */
public class Details {
	private String name;
	private int icon;
	private int id;

	public Details(String name, int icon, int id) {
		this.name = name;
		this.icon = icon;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

}
