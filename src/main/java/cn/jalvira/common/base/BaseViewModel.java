/*
 * Declares an empty base class for view models in this package.
 */
package cn.jalvira.common.base;

public class BaseViewModel {
}
