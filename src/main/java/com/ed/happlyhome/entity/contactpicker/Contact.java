/*
 * Declares an empty contact type that has no fields or methods.
 */
package com.ed.happlyhome.entity.contactpicker;

public class Contact {
}
