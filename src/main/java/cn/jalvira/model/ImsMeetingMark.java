/*
 * Pairs a new, empty ImsMeeting with a selection flag that starts false.
 */
package cn.jalvira.model;

public class ImsMeetingMark {
    public ImsMeeting   m_imsMeeting = new ImsMeeting();
    public boolean      m_bSelected = false;
}
