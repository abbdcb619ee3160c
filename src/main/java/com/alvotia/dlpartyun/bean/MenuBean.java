/*
 * Holds one menu entry: a type, a name and a photo, all stored as int, plus an optional time
 * string.
 */
package com.alvotia.dlpartyun.bean;

public class MenuBean {
    private int menuType;
    private int menuName;
    private int menuPhoto;
    private String time;

    /**
     * Leaves time null; use the four-argument constructor or setTime when a time is needed.
     */
    public MenuBean(int _type, int _name,int _photo){
        menuType = _type;
        menuName = _name;
        menuPhoto = _photo;
    }

    public MenuBean(int _type, int _name,int _photo,String _time){
        menuType = _type;
        menuName = _name;
        menuPhoto = _photo;
        time = _time;
    }

    /**
     * Leaves all three ints at 0 and time null until the setters are called.
     */
    public MenuBean(){
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public int getMenuName() {
        return menuName;
    }

    public void setMenuName(int menuName) {
        this.menuName = menuName;
    }

    public int getMenuPhoto() {
        return menuPhoto;
    }

    public void setMenuPhoto(int menuPhoto) {
        this.menuPhoto = menuPhoto;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
