/*
 * A bare record with four public fields, which start at Java defaults.
 */
package cn.jalvira.model;

/**
 * 类描述：消息确认结构
 */
public class ImsAckMessage {
    public long m_ulRowId;
    public long m_ulToId;
    public long m_ulTime;
    public boolean m_bIsUser;
}
