package com.ldf.lamosel.gallery;

import java.io.Serializable;

public class ImageArticle implements Serializable {
    
    /**
     * serial UID
     */
    private static final long serialVersionUID = -5864034195250156678L;
    
    /* rubrique */
    private String category;

    /* image */
    private Image image, image_small;

    /* comment */
    private String comment;
    
    /* image legend */
    private String big_comment;

    public ImageArticle(String rubrique, String image, String image_small, String comment, String big_comment) {
        category = "";
        this.comment = "";
        this.big_comment = "";
        this.constructImageArticle(rubrique, image, image_small, comment, big_comment, "");
    }


    public ImageArticle(String rubrique, String image, String image_small, String comment, String big_comment, String lcopyright) {
        category = "";
        this.comment = "";
        this.big_comment = "";
        this.constructImageArticle(rubrique, image, image_small, comment, big_comment, lcopyright);
    }

    /**
     * constructImageArticle
     * 
     * @param rubrique
     * @param image
     * @param image_small
     * @param comment
     * @param big_comment
     * @param lcopyright
     */
    public void constructImageArticle(String rubrique, String image, String image_small, String comment, String big_comment, String lcopyright) {

        // Unlike the comments, category is stored even when null.
        category = rubrique;
        this.image = new Image(image, lcopyright);
        this.image_small = new Image(image_small, lcopyright);

        // A null argument keeps the current value, which the constructors set to the empty string,
        // so the getters do not return null after construction.
        if (comment != null) {
            this.comment = comment;
        }

        if (big_comment != null) {
            this.big_comment = big_comment;
        }

    }

    public String getComment() {

        return this.comment;
    }

    public String getBigComment() {

        return this.big_comment;
    }

    public Image getImage() {

        return image;
    }

    public Image getSmallImage() {

        return image_small;
    }

    public String getCategory() {

        return category;
    }

}
