package com.belmelia.comunidade.objects;

import android.graphics.drawable.Drawable;

import com.belmelia.comunidade.services.ImageFile;

/**
 * Class that represents the object containing the banner
 * image to be shown in the main screen.
 */
public class PubImage {
    private ImageFile image;      //Image object
    private Drawable logo;        //Logo object from disk
    private int seconds;          //Seconds to show image
    private int shown;            //How many times shown
    private String link;          //Banner link

    /**
     * Banner built from a downloaded image; logo stays null.
     */
    public PubImage(ImageFile image, int time, String link){
        this.image = image;
        this.seconds = time;
        this.shown = 0;
        this.link = link;
    }

    /**
     * Logo banner; image and link stay null, so isLoaded() reports true at once.
     */
    public PubImage(Drawable logo, int time){
        this.logo = logo;
        this.seconds = time;
        this.shown = 0;
    }

    /**
     * A banner with no ImageFile counts as loaded, so only a pending image download holds it back.
     */
    public boolean isLoaded(){
        if(image == null) return(true);
        else return(image.isLoaded());
    }

    /**
     * Both constructors start the count at 0; resetShown() returns it there.
     */
    public void incShown(){ shown++; }

    public void resetShown(){
        shown = 0;
    }

    public ImageFile getImage() {
        return image;
    }
    public void setImage(ImageFile image) {
        this.image = image;
    }

    public int getSeconds() {
        return seconds;
    }
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getShown() {
        return shown;
    }
    public void setShown(int shown) {
        this.shown = shown;
    }

    public Drawable getLogo() {
        return logo;
    }
    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
}
