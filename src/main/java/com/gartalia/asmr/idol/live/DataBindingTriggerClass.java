/*
 * Declares an empty public class with no fields or methods.
 */
package com.gartalia.asmr.idol.live;

public class DataBindingTriggerClass {
}
