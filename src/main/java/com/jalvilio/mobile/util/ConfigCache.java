/*
 * Defines the ConfigCache class, which declares no fields or methods.
 */
package com.jalvilio.mobile.util;

public class ConfigCache {

}
