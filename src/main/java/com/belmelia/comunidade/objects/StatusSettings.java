package com.belmelia.comunidade.objects;

/**
 * Object that contains the status module settings texts and colors.
 */
public class StatusSettings {
    /**
     * No constructor is declared, so every field starts null and a getter returns null until its
     * setter has run.
     */
    private String moduleid;                //Module ID
    private String moduletitle;             //Module title
    /**
     * Colours are stored as plain strings with no format check; any parsing happens where the
     * value is used.
     */
    private String moduletitlecolor;        //Module title color
    private String moduleitemscolor;        //Module items color
    private String mapiconcolor;            //Module Map Icon color
    private String requestslisticoncolor;   //Module Requests List Icon color
    private String filtericoncolor;         //Module Filter Icon color
    private String graphiconcolor;          //Module Graph Icon color
    private String detailiconcolor;         //Module Detail Icon color
    /**
     * Screen titles and messages are stored as given; an empty string is kept as is, not replaced
     * by a default.
     */
    private String filtertitle;             //Module Filter Screen title
    /**
     * Stays null unless the settings supply it, so callers showing it must allow for null.
     */
    private String emptymodulemsg;          //Module Message to be shown when empty
    private String requestslisttitle;       //Module Request List screen title
    private String requestdetailtitle;      //Module Request Details screen title
    private String requestcommenttitle;     //Module Comments from request screen title

    public String getModuleid() {
        return moduleid;
    }
    /**
     * Setters take any value, null included, and overwrite the previous one.
     */
    public void setModuleid(String value) {
        this.moduleid = value;
    }

    public String getModuletitle() {
        return moduletitle;
    }
    public void setModuletitle(String value) {
        this.moduletitle = value;
    }

    public String getModuletitlecolor() {
        return moduletitlecolor;
    }
    public void setModuletitlecolor(String value) {
        this.moduletitlecolor = value;
    }

    public String getModuleitemscolor() {
        return moduleitemscolor;
    }
    public void setModuleitemscolor(String value) {
        this.moduleitemscolor = value;
    }

    public String getMapiconcolor() {
        return mapiconcolor;
    }
    public void setMapiconcolor(String value) {
        this.mapiconcolor = value;
    }

    public String getRequestslisticoncolor() {
        return requestslisticoncolor;
    }
    public void setRequestslisticoncolor(String value) {
        this.requestslisticoncolor = value;
    }

    public String getFiltericoncolor() {
        return filtericoncolor;
    }
    public void setFiltericoncolor(String value) {
        this.filtericoncolor = value;
    }

    public String getGraphiconcolor() {
        return graphiconcolor;
    }
    public void setGraphiconcolor(String value) {
        this.graphiconcolor = value;
    }

    public String getDetailiconcolor() {
        return detailiconcolor;
    }
    public void setDetailiconcolor(String value) {
        this.detailiconcolor = value;
    }

    public String getFiltertitle() {
        return filtertitle;
    }
    public void setFiltertitle(String value) {
        this.filtertitle = value;
    }

    public String getEmptymodulemsg() {
        return emptymodulemsg;
    }
    public void setEmptymodulemsg(String value) {
        this.emptymodulemsg = value;
    }

    public String getRequestslisttitle() {
        return requestslisttitle;
    }
    /**
     * Same contract as the other setters: no check, last write wins.
     */
    public void setRequestslisttitle(String value) { this.requestslisttitle = value; }

    public String getRequestdetailtitle() {
        return requestdetailtitle;
    }
    public void setRequestdetailtitle(String value) { this.requestdetailtitle = value; }

    public String getRequestcommenttitle() {
        return requestcommenttitle;
    }
    public void setRequestcommenttitle(String value) { this.requestcommenttitle = value; }
}
