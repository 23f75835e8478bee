/*
 * Holds one menu entry: titles, icon URLs, a target URL, a store field, a validity period, flags
 * and a local icon resource. It is built either by hand from a title and URL, optionally with a
 * drawable resource id, or from a JSON object whose missing fields fall back to empty strings,
 * false or zero. Only the JSON constructor derives imgName, from the first non-empty icon URL; the
 * other constructors leave it null and the version at 0.
 */
package com.dalvaren.dao;

import java.sql.Timestamp;

import org.json.JSONObject;

public class ItemMenu {
	private String titre;
	private String titreNonConnecte;
	private String ictelon,icteloff,ictabon,ictaboff,ictvon,ictvoff, url,store;
	private Timestamp date_debut,date_fin;
	private boolean isFullImage;
	private boolean isConnectionOnly;
	private int resMenu, version;
	private String imgName;

	public ItemMenu(String titre,String url) {
		this.titre = titre;
		this.titreNonConnecte = titre;
		ictelon = "";
		icteloff = "";
		ictabon = "";
		ictaboff = "";
		ictvon = "";
		ictvoff = "";
		this.url = url;
		store = "";
		isFullImage = false;
		isConnectionOnly = false;
		// Both dates default to the epoch.
		date_debut = new Timestamp(0);
		date_fin = new Timestamp(0);
	}
	public ItemMenu(String titre,String url,int resMenu) {
		this.resMenu = resMenu;
		this.titre = titre;
		this.titreNonConnecte = titre;
		ictelon = "";
		icteloff = "";
		ictabon = "";
		ictaboff = "";
		ictvon = "";
		ictvoff = "";
		this.url = url;
		store = "";
		isFullImage = false;
		isConnectionOnly = false;
		date_debut = new Timestamp(0);
		date_fin = new Timestamp(0);
	}
	public ItemMenu(JSONObject jsonObject) {
		
		// optString yields an empty string when the key is missing.
		titre = jsonObject.optString("titre");
		
		titreNonConnecte = jsonObject.optString("titre_non_connecte");
		
		ictelon = jsonObject.optString("ictelon",""); 
		
		icteloff = jsonObject.optString("icteloff",""); 
		
		ictabon = jsonObject.optString("ictabon",""); 
		
		ictaboff = jsonObject.optString("ictaboff",""); 
		
		ictvon = jsonObject.optString("ictvon",""); 
		
		ictvoff = jsonObject.optString("ictvoff",""); 
		
		url = jsonObject.optString("url",""); 
		
		store = jsonObject.optString("store",""); 
		
		// Only the value "1" sets the flag; any other value, or a missing key, leaves it false.
		isFullImage = jsonObject.optString("item_full_image","0").equals("1");
		
		isConnectionOnly = jsonObject.optString("connection_only","0").equals("1");
		 
		// An empty offline title falls back to the connected title.
		if("".equals(titreNonConnecte)){
			 titreNonConnecte = titre;
		 }
		 try {
			// Appending "000" turns seconds into milliseconds, e.g. "1500000000" gives
			// 1500000000000. A missing key gives "000", which is the epoch. A non-numeric value
			// throws before the field is assigned, so the field stays null.
			long time = Long.valueOf(jsonObject.optString("date_debut")+"000");
			date_debut = new Timestamp(0);
			date_debut.setTime(time);
		} catch (Exception e) {
		}
		 try {
				long time = Long.valueOf(jsonObject.optString("date_fin")+"000");
				date_fin = new Timestamp(0);
				date_fin.setTime(time);
			} catch (Exception e) { }
		// A missing version reads as 0.
		version = jsonObject.optInt("version");
		 // Nom de l'image du menu, sans chemin ni extension
		 if(!"".equals(ictelon)){
			 // The first non-empty of ictelon, ictabon and ictvon is used. For example,
			 // "img/menu/home.png" gives "home", and so does "img/home", because with no dot the
			 // name runs to the end of the string.
			 imgName = ictelon.substring(ictelon.lastIndexOf("/")+1,ictelon.lastIndexOf(".")!=-1 ? ictelon.lastIndexOf(".") : ictelon.length());
		 }else if(!"".equals(ictabon)){
			 imgName = ictabon.substring(ictabon.lastIndexOf("/")+1,ictabon.lastIndexOf(".")!=-1 ? ictabon.lastIndexOf(".") : ictabon.length());
		 }else{
			 imgName = ictvon.substring(ictvon.lastIndexOf("/")+1,ictvon.lastIndexOf(".")!=-1 ? ictvon.lastIndexOf(".") : ictvon.length());
		 }
	}
	

	public String getImgName() {
		return imgName;
	}

	public String getTitre() {
		return titre;
	}

	public String getTitreNonConnecte() {
		return titreNonConnecte;
	}

	public String getIctelon() {
		return ictelon;
	}

	public String getIcteloff() {
		return icteloff;
	}

	public String getIctvon() {
		return ictvon;
	}

	public String getIctvoff() {
		return ictvoff;
	}

	public String getIctabon() {
		return ictabon;
	}

	public String getIctaboff() {
		return ictaboff;
	}

	public String getUrl() {
		return url;
	}

	public String getStore() {
		return store;
	}

	public Timestamp getDate_debut() {
		return date_debut;
	}

	public Timestamp getDate_fin() {
		return date_fin;
	}
	
	public int getVersion() {
		return version;
	}
	public boolean isFullImage() {
		return isFullImage;
	}
	public boolean isConnexionOnly() {
		return isConnectionOnly;
	}
	public int getResMenu() {
		return resMenu;
	}
}
