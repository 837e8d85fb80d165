/*
 * Old product tree's Base class, with no members and no save method.
 */
package com.product.core;

public class Base {
}
