/*
 * Invoice exists only in the old tree and extends Base.
 */
package com.product.core;

public class Invoice extends Base {
}
