/*
 * Mutable holder for five int counts, each exposed by a plain getter and setter with no validation
 * or derived values.
 */
package cn.jalvira.model;

public class PolicyCount {
    /**
     * These are primitive ints, so a new instance reports 0 for every count until its setter runs,
     * and any int, negative included, is stored unchanged.
     */
    private int allCount;
    private int countByTR;
    private int placeCount;
    private int provinceCount;
    private int cityCount;

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getCountByTR() {
        return countByTR;
    }

    public void setCountByTR(int countByTR) {
        this.countByTR = countByTR;
    }

    public int getPlaceCount() {
        return placeCount;
    }

    public void setPlaceCount(int placeCount) {
        this.placeCount = placeCount;
    }

    public int getProvinceCount() {
        return provinceCount;
    }

    public void setProvinceCount(int provinceCount) {
        this.provinceCount = provinceCount;
    }

    public int getCityCount() {
        return cityCount;
    }

    public void setCityCount(int cityCount) {
        this.cityCount = cityCount;
    }
}
