/*
 * Keeps one lazily created, process-wide pair of parallel lists, display names and ids, which
 * getDatas rebuilds from a Cityinfo list so a picker can show names and look up the id at the same
 * index.
 */
package com.alvotia.dlpartyun.city_widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DatacodeUtil {



    private ArrayList<String> data_list = new ArrayList<String>();
    private ArrayList<String> data_code_list =new ArrayList<String>();

    public static DatacodeUtil model;

    private Context context;

    private DatacodeUtil(){}

    public static DatacodeUtil getSingleton(){
        if (model == null) {
            model = new DatacodeUtil();
        }
        return model;
    }

    public ArrayList<String> getData_list() {
        return data_list;
    }

    public void setData_list(ArrayList<String> data_list) {
        this.data_list = data_list;
    }

    public ArrayList<String> getData_code_list() {
        return data_code_list;
    }

    public void setData_code_list(ArrayList<String> data_code_list) {
        this.data_code_list = data_code_list;
    }

    /**
     * Clears both lists, then appends each entry's name and id in order, so index i matches in
     * both. The returned list is the stored one, so a later call also changes a list returned
     * earlier.
     */
    public ArrayList<String> getDatas(List<Cityinfo> str){
        if(data_code_list.size()>0){
            data_code_list.clear();
        }
        if(data_list.size()>0){
            data_list.clear();
        }
        for (int i = 0; i < str.size(); i++) {
            data_list.add(str.get(i).getCity_name());
            data_code_list.add(str.get(i).getId());
        }
        return data_list;
    }



}
