package com.torromex.digga.controller.actors.mine.scrollControllers;

/**
 * Marker for suppliers that should be initialized late
 */

public interface LateSupplier {

}
