/*
 * Pairs a home menu label with an int icon value. Both come from the constructor, and each has its
 * own getter and setter.
 */
package com.norlavio.android.models;

public class HomeMenu {

    private String homeMenu;
    /**
     * Read back through getHomeMenuIcon exactly as stored; the class never checks or converts it.
     */
    private int homeMenuIcon;

    @SuppressWarnings("unused")
    public HomeMenu(String homeMenu,int homeMenuIcon){

        this.homeMenu = homeMenu;
        this.homeMenuIcon = homeMenuIcon;
    }

    public String getHomeMenu() {
        return homeMenu;
    }

    @SuppressWarnings("unused")
    public void setHomeMenu(String homeMenu) {
        this.homeMenu = homeMenu;
    }

    public int getHomeMenuIcon() {
        return homeMenuIcon;
    }

    @SuppressWarnings("unused")
    public void setHomeMenuIcon(int homeMenuIcon) {
        this.homeMenuIcon = homeMenuIcon;
    }
}
