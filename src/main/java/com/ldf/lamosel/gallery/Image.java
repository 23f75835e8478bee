package com.ldf.lamosel.gallery;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {
    
    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 8474099582762811101L;
    
    private String at = "";
    private String src = "";
    private String thumb = "";
    private String copyright = "";
    
    public Image(String thumb){
        this.thumb = thumb;
    }

    public Image(String thumb, String copyright){
        this.thumb = thumb;
        
        if (!"".equals(copyright.trim())) {

            // Strips any © already present and prefixes one, e.g. "©Agency" becomes "© Agency".
            this.copyright = "© " + copyright.replace("©", "");
        }
    }

    
    /**
     * Each missing key falls back to "" independently, so a partial JSON object still builds.
     */
    public Image(JSONObject jImageLine){
        try {
            this.at = jImageLine.getString("at");
        } catch (JSONException e1) {
            this.at = "";
        }
        try {
            this.src = jImageLine.getString("src");
        } catch (JSONException e) {
            this.src = "";
        }
        try {
            this.thumb = jImageLine.getString("thumb");
        } catch (JSONException e) {
            this.thumb = "";
        }
    }
    
    public Image(JSONObject jImageLine, String copyright){
        try {
            this.at = jImageLine.getString("at");
        } catch (JSONException e1) {
            this.at = "";
        }
        try {
            this.src = jImageLine.getString("src");
        } catch (JSONException e) {
            this.src = "";
        }
        try {
            this.thumb = jImageLine.getString("thumb");
        } catch (JSONException e) {
            this.thumb = "";
        }
        
        // Stored as given, without the © formatting of the String constructor, and may be null.
        this.copyright = copyright;
    }

    /**
     * @return the at
     */
    public String getAt() {

        return at;
    }

    /**
     * @return the src
     */
    public String getSrc() {

        return src;
    }

    /**
     * @return the thumb
     */
    public String getThumb() {

        return thumb;
    }
    
    /**
     * @return the copyright
     */
    public String getCopyright() {

        return copyright;
    }
}
