/*
 * Checks StoreItem's derived values: the total price is unit price times count until it is set
 * explicitly, and the platform id falls back to the id when it is unset or empty.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoreItemTest {

    @Test
    public void totalPriceIsUnitPriceTimesCountUntilSet() {
        StoreItem item = new StoreItem();
        item.set_unitPrice(0.99);
        item.set_count(3);
        // 0.99 × 3 = 2.97; the 1e-9 tolerance absorbs the inexact double product.
        assertEquals(2.97, item.getTotalPrice(), 1e-9);
        item.set_totalPrice(2.5);
        assertEquals(2.5, item.getTotalPrice(), 1e-9);
    }

    @Test
    public void platformIdFallsBackToId() {
        StoreItem item = new StoreItem();
        item.set_id("gold_100");
        assertEquals("gold_100", item.getPID());
        // An empty platform id counts as absent.
        item.set_platformId("");
        assertEquals("gold_100", item.getPID());
        item.set_platformId("com.game.gold100");
        assertEquals("com.game.gold100", item.getPID());
    }
}
