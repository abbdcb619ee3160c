/*
 * An id paired with a display name, one entry of a picker's list; both values are set only in the
 * constructor and cannot change afterwards.
 */
package com.alvotia.dlpartyun.city_widget;

/**
 * 选择器的一项：编号和名称
 */
public class Cityinfo {
    private String id;
    private String city_name;

    public Cityinfo(String id, String city_name) {
        this.id = id;
        this.city_name = city_name;
    }

    public String getId() {
        return id;
    }

    public String getCity_name() {
        return city_name;
    }
}
