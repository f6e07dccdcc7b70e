/*
 * Serializable paged response holding a token, page and data counters, a status flag, a message
 * and its content in datas.
 */
package cn.jalvira.model;

import java.io.Serializable;

public class ImsNewsWeb implements Serializable {
    public String token;
    public int pageIndex;
    public int pageCount;
    public int pageSize;
    public int dataCount;
    public int dataSize;
    public int dataStart;
    public boolean status;
    public String message;
    public ImsNewsWebContent datas;
}
