/*
 * Region or industry entry. Its child list starts empty rather than null, and getChild returns
 * that same list, so callers add sub-names to it directly.
 */
package cn.jalvira.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区 / 行业列表的一项，child 为其下级名称
 */
public class RegionListEntity {
    private String title;
    private List<String> child = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getChild() {
        return child;
    }
}
