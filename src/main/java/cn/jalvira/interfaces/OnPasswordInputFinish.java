package cn.jalvira.interfaces;

/**
 * 密码输入完成监听接口
 */

public interface OnPasswordInputFinish{

    /**
     * 密码输入完成时回调
     */
    void inputFinish();
}
