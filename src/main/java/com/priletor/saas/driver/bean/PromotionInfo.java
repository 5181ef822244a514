/*
 * Holds a promotion payload: a list of Event entries and one Sale. Event carries an id, a name and
 * an integer promoType. Sale carries begin and end values held as longs and a float promoPrice.
 * All state is plain fields read and written through getters and setters with no validation, so
 * fields stay null or zero until set. Only the outer class implements BaseBean; its getDataKey
 * returns null and setDataKey discards its argument.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class PromotionInfo implements BaseBean {

    /**
     * Package-private and null until setEventList is called; the getter hands back this same list,
     * so a caller that modifies it changes this object's state.
     */
    ArrayList<Event> eventList;

    Sale sale;

    public PromotionInfo() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    public ArrayList<Event> getEventList() {
        return eventList;
    }

    public Sale getSale() {
        return sale;
    }

    public void setEventList(ArrayList<Event> eventList) {
        this.eventList = eventList;
    }

    public void setSale(Sale sale) {
        this.sale = sale;
    }

    /**
     * Nested static class; unlike the outer class it does not implement BaseBean.
     */
    public static class Event {
        String id;
        String name;
        int promoType;

        public Event() {
            // Never runs; only references Hack.
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPromoType() {
            return promoType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPromoType(int promoType) {
            this.promoType = promoType;
        }
    }

    /**
     * Times are kept as raw longs with no check that endAt comes after beginAt; promoPrice is a
     * float, so decimal amounts are stored approximately.
     */
    public static class Sale {
        long beginAt;
        long endAt;
        float promoPrice;

        public Sale() {
            // Never runs; only references Hack.
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public long getBeginAt() {
            return beginAt;
        }

        public long getEndAt() {
            return endAt;
        }

        public float getPromoPrice() {
            return promoPrice;
        }

        public void setBeginAt(long beginAt) {
            this.beginAt = beginAt;
        }

        public void setEndAt(long endAt) {
            this.endAt = endAt;
        }

        public void setPromoPrice(float promoPrice) {
            this.promoPrice = promoPrice;
        }
    }
}
