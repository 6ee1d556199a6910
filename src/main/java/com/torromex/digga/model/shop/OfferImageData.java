/*
 * Image reference by name with an optional index; the one-argument constructor stores -1, which
 * hasIndex reports as no index.
 */
package com.torromex.digga.model.shop;

public class OfferImageData
{
    public final String name;
    public final int index;

    public OfferImageData(String name)
    {
        this(name, -1);
    }

    public OfferImageData(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    public boolean hasIndex()
    {
        return index >= 0;
    }

}
