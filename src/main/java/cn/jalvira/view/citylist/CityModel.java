package cn.jalvira.view.citylist;

/**
 * 城市列表的一行：城市名、排序用的首字母（或“定位”“全部”），定位行另带当前定位城市。
 */
public class CityModel {

    private String cityName;
    private String nameSort;
    private String currentCity;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getNameSort() {
        return nameSort;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }
}
