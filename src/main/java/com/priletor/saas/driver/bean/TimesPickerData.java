/*
 * Holds a two-level set of Time entries for a picker: L1Times is the first-level list, and L2Times
 * maps each first-level entry to its second-level list. Both are set from outside and must be set
 * before the lookups run. The index lookups match by timeMillis and return 0 when nothing matches.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;

import java.util.ArrayList;
import java.util.HashMap;

public class TimesPickerData {

    private ArrayList<Time> L1Times;
    private HashMap<Time, ArrayList<Time>> L2Times;

    public TimesPickerData() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Joins the names with hyphens and leaves out the middle name when it equals either of the two
     * names checked below; names A, B, C give "A-B-C", or "A-C" when B is one of those two.
     */
    public static String getTimeText(
            Time L1Time, Time L2Time, Time L3Time) {
        String text = "";
        if (L2Time.getName().equals("市辖区") || L2Time.getName().equals("县")) {
            text = L1Time.getName() + "-" + L3Time.getName();
        } else {
            text = L1Time.getName() + "-" + L2Time.getName() +
                    "-" + L3Time.getName();
        }
        return text;
    }

    public static String getTimeText(String provinceName, String cityName, String countyName) {
        String text = "";
        if (cityName.equals("市辖区") || cityName.equals("县")) {
            text = provinceName + "-" + countyName;
        } else {
            text = provinceName + "-" + cityName + "-" + countyName;
        }
        return text;
    }

    /**
     * Returns the first position whose timeMillis equals provinceTime. A non-positive value, no
     * match, or a null L1Times (the exception is printed) all give 0, the same result as a match
     * at position 0.
     */
    public int getL1TimeIndex(long provinceTime) {
        int index = 0;
        if (provinceTime > 0) {
            try {
                for (int i = 0; i < L1Times.size(); i++) {
                    Time p = L1Times.get(i);
                    if (p.getTimeMillis() == provinceTime) {
                        index = i;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    public ArrayList<Time> getL1Times() {
        return L1Times;
    }

    public int getL2TimeIndex(long provinceTime, long cityTime) {
        int index = 0;
        if (provinceTime > 0 && cityTime > 0) {
            try {
                for (Time p : L1Times) {
                    if (p.getTimeMillis() == provinceTime) {
                        // The key is the element taken from L1Times itself; a missing list gives
                        // null, the loop below then throws, and the catch turns that into 0.
                        ArrayList<Time> cList = L2Times.get(p);
                        for (int i = 0; i < cList.size(); i++) {
                            Time c = cList.get(i);
                            if (c.getTimeMillis() == cityTime) {
                                index = i;
                                break;
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    public HashMap<Time, ArrayList<Time>> getL2Times() {
        return L2Times;
    }

    public ArrayList<Time> getTimesByL1Time(Time time) {
        return L2Times.get(time);
    }

    public void setL1Times(ArrayList<Time> times) {
        L1Times = times;
    }


    public void setL2Times(HashMap<Time, ArrayList<Time>> times) {
        L2Times = times;
    }


}
