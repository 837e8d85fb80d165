/*
 * Base class of the new product tree, which adds an empty save method.
 */
package com.product.core;

public class Base {
    public void save() {
    }
}
