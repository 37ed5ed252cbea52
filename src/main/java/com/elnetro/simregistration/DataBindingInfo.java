/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnetro.simregistration;

public class DataBindingInfo {
}
