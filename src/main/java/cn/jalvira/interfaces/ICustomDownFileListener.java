/*
 * Listener callback receiving an int, a byte array and two ints.
 */
package cn.jalvira.interfaces;

public interface ICustomDownFileListener {

    public void onCustomListener(int arg0, byte[] arg1, int arg2, int arg3);
}
