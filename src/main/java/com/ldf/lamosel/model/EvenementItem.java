/*
 * Holds one event entry with a title, a URL, an active flag, two picture references and an integer
 * position. Its fields are set only by the six-argument constructor, or stay at empty strings,
 * false and zero with the no-argument one.
 */
package com.ldf.lamosel.model;

public class EvenementItem {
	private String title = "";
	private String url = "";
	private Boolean active = false;
	private String pic1 = "";
	private String pic2 = "";
	private int position = 0;
	
	public EvenementItem() {
	}
	
	public EvenementItem(String title, String url, String pic1, String pic2, Boolean active, int position) {
		super();
		this.title = title;
		this.url = url;
		this.active = active;
		this.pic1 = pic1;
		this.pic2 = pic2;
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public Boolean getActive() {
		return active;
	}

	public String getPic() {
		return pic1;
	}

	/**
	 * Returns pic2, which CheckTab uses for the button's selected state; getPic returns pic1 for
	 * the normal state.
	 */
	public String getPicSelected() {
		return pic2;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "EvenementItem [title=" + title + ", url=" + url + ", active="
				+ active + ", pic1=" + pic1 + ", pic2=" + pic2 + ", position="
				+ position + "]";
	}
	
}
