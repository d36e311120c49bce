/*
 * Holds a single help and support menu label string; the constructor requires it and
 * setHelpSupportMenu replaces it.
 */
package com.norlavio.android.models;

public class HelpSupport {

    private String helpSupportMenu;

    @SuppressWarnings("unused")
    public HelpSupport(String helpSupportMenu){

        this.helpSupportMenu = helpSupportMenu;
    }

    @SuppressWarnings("unused")
    public String getHelpSupportMenu() {
        return helpSupportMenu;
    }

    @SuppressWarnings("unused")
    public void setHelpSupportMenu(String helpSupportMenu) {
        this.helpSupportMenu = helpSupportMenu;
    }
}
