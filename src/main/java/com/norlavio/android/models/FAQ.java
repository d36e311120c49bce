/*
 * Holds one FAQ menu label string, given to the constructor and changeable through setFaqMenu.
 */
package com.norlavio.android.models;

public class FAQ {

    private String faqMenu;

    @SuppressWarnings("unused")
    public FAQ(String faqMenu){

        this.faqMenu = faqMenu;
    }

    @SuppressWarnings("unused")
    public String getFaqMenu() {
        return faqMenu;
    }

    @SuppressWarnings("unused")
    public void setFaqMenu(String faqMenu) {
        this.faqMenu = faqMenu;
    }


}
