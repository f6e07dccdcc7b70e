package cn.jalvira.vendor.timeutils;

/**
 * 这个类用于提供wheelview的适配器
 */

public interface WheelAdapter
{
    /**
     *  获取wheel中的条目数
     *  @return 条目数
     */
	public int getItemsCount();
	
    /** 
     * 获得显示元素
     * @param index 条目的下标
     * @return 条目的内容
     */
	public String getItem(int index);
	
    /**
     *  可显示图文的最大长度
     *  @return 最大宽度
     */
	public int getMaximumLength();
}
