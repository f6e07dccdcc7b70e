/*
 * Callback contract through which a click is reported as one int position.
 */
package cn.jalvira.interfaces;

public interface Click {
    void click(int position);
}
