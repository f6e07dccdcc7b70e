/*
 * Listener callback taking an int, two Objects and an int named num.
 */
package cn.jalvira.interfaces;

public interface ICustom2Listener {

    public abstract void onCustomListener(int arg0, Object arg1, Object arg2, int num);
}
