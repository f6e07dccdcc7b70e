/*
 * Serializable holder for one ImsNews and a list of related ones.
 */
package cn.jalvira.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailsEntity implements Serializable {
    public ImsNews news;//资讯详情
    public ArrayList<ImsNews> related;//相关资讯列表


}
