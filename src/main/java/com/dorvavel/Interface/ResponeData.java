/*
 * Marker type letting response objects be serialized, adding no methods.
 */
package com.dorvavel.Interface;

import java.io.Serializable;

public interface ResponeData extends Serializable {
}
