/*
 * Serializable wrapper around the ArrayList of ImsNewsWebDatas that ImsNewsWeb holds in datas.
 */
package cn.jalvira.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImsNewsWebContent implements Serializable {
    public ArrayList<ImsNewsWebDatas> datas;
}
