/*
 * A public class with no fields or methods.
 */
package com.brivenor.enjoysnmoritz;

public class Menu {
}
