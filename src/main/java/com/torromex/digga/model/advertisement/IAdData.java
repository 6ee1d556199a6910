/*
 * Declares an empty marker interface with no methods for ad data.
 */
package com.torromex.digga.model.advertisement;

public interface IAdData {
}
