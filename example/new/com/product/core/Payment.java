/*
 * Payment exists only in the new tree and extends Base.
 */
package com.product.core;

public class Payment extends Base {
}
