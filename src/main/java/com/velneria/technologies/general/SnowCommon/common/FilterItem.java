/*
 * An empty class with no fields, methods or state.
 */
package com.velneria.technologies.general.SnowCommon.common;

public class FilterItem {
}
