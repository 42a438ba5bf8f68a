package com.tornero.call.model;

import java.io.Serializable;

/**
 * One recording handed in an intent extra from the list to the player and the details screen.
 */
public class DetailPage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String number;
	// "1" incoming, "2" outgoing, as in the file name
	private String type;
	private String path;
	// dd/MM/yyyy  HH:mm:ss
	private String date;
	// milliseconds, as text
	private String duration;

	public DetailPage(String number, String type, String path, String date, String duration) {
		this.number = number;
		this.type = type;
		this.path = path;
		this.date = date;
		this.duration = duration;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getDate() {
		return date;
	}

	public String getDuration() {
		return duration;
	}

}
