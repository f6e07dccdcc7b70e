/*
 * Holds one total count, kept as a String, behind a getter and setter.
 */
package cn.jalvira.model;

public class NewsCount {
    private String totalcount;

    public String getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }
}
