/*
 * Four visibility flags, each false until set.
 */
package cn.jalvira.model;

public class ImsShowDel {
	public boolean m_bIs1Visible = false;
	public boolean m_bIs2Visible = false;
	public boolean m_bIs3Visible = false;
	public boolean m_bIs4Visible = false;
}
