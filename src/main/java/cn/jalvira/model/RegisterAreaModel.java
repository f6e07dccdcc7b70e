/*
 * Registration region response. There are only getters, so fields are filled by reflection while
 * parsing. A field missing from the response stays null, so check code and data before iterating.
 */
package cn.jalvira.model;

import java.util.List;

/**
 * 注册时可选的地区（dn/getRegionCode 的应答，Gson 按字段名解析）：code 为 "1" 表示失败，data 为地区列表。
 */
public class RegisterAreaModel {

    private String code;
    private String msg;
    private List<RegionCode> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RegionCode> getData() {
        return data;
    }

    /**
     * 一个地区：code 为地区编码（注册时作为 region 提交），name 为显示的名称
     */
    public static class RegionCode {

        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
