/*
 * Holds one menu label string, which the constructor requires and setConnectMenu replaces.
 */
package com.norlavio.android.models;

public class Connect {

    private String connectMenu;

    @SuppressWarnings("unused")
    public Connect(String connectMenu){

        this.connectMenu = connectMenu;
    }

    @SuppressWarnings("unused")
    public String getConnectMenu() {
        return connectMenu;
    }

    @SuppressWarnings("unused")
    public void setConnectMenu(String connectMenu) {
        this.connectMenu = connectMenu;
    }


}
