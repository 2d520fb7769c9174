/*
 * Empty class declaring no fields or methods.
 */
package com.fenrorex.asmack.holder;

public class Marker {
}
