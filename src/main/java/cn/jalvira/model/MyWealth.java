/*
 * Holds a single wealth amount as a double, which defaults to zero.
 */
package cn.jalvira.model;

/**
 * 我的财富
 */

public class MyWealth
{
	/**
	 * 财富额度
	 */
	public double wealth;

	public MyWealth()
	{

	}

}
