/*
 * Declares an empty model type with no fields or methods.
 */
package cn.jalvira.model;

public class MienModel {
}
