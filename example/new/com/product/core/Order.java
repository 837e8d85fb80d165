/*
 * Order in the new product tree, extending Base with no members.
 */
package com.product.core;

public class Order extends Base {
}
