/*
 * Turns a comma list of "a-b" ranges into boundary pairs around the gaps, plus a final pair ending
 * at total. For example, "1-3,5-6" with total "10" fills {1,2,3,5,6}; the gap after 3 adds "3-5,"
 * and the end adds "6-10", giving "3-5,6-10".
 */
package com.alvotia.dlpartyun.widget.utils;

import java.util.TreeSet;

public class GetRangNum {
    public static String getNum(String num,String total){
        String reStr="";
        String[] singleStr=num.split(",");
        TreeSet set=new TreeSet();
        String tmp;
        String[] tmpStr;
        int j;
        for(int i=0;i<singleStr.length;i++){
            tmp=singleStr[i];
            tmpStr=tmp.split("-");
            // Each part must be "start-end" in digits. Parsing happens outside the try, so a bad
            // part throws to the caller, while a start greater than its end adds nothing.
            for(j=Integer.parseInt(tmpStr[0]);j<=Integer.parseInt(tmpStr[1]);j++){
                set.add(j);
            }
        }
        try {
            // If no number was added, first() throws; the catch prints the error and "" is
            // returned.
            int star = (int) set.first();
            int end = (int) set.last();
            int temp = star;
            int pre = star;
            // 遇到不连续的数时，记录上一个数到当前数之间的区间
            for (Object object : set) {
                int in = (int) object;
                if (in != temp) {
                    int end1 = pre;
                    star = in;
                    temp = star + 1;
                    reStr = reStr + end1 + "-" + in + ",";
                } else {
                    temp++;
                }
                pre = in;
            }

            reStr = reStr + end + "-" + total;
        }catch (Exception e){
            e.printStackTrace();
        }
        return reStr;
    }
}
