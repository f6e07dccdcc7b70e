/*
 * Listener callback receiving an int, one Object and an int named num.
 */
package cn.jalvira.interfaces;

public interface ICustomListener {

	public abstract void onCustomListener(int arg0, Object arg1, int num);
}
