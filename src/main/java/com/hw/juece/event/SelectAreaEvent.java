/*
 * Empty class with no fields, so only its type can tell it apart.
 */
package com.hw.juece.event;

public class SelectAreaEvent {
}
