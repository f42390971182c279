/*
 * Declares an empty helper class with no fields or methods.
 */
package com.velmelix.helpers;

public class RawContactsHelper {
}
