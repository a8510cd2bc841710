/*
 * Checks that getCardinalDirection sorts bearings into eight 45-degree sectors, each centred on
 * its direction. Values outside 0..360 are shifted by 360 first, and NaN gives null.
 */
package com.lorriro.sketchatrack.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorriro.sketchatrack.navigation.CardinalDirectionHelper.CardinalDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bearings, as Location.bearingTo gives them (-180..180) or normalised (0..360), fall into the
 * eight 45-degree sectors the banners and spoken directions name.
 */
@RunWith(RobolectricTestRunner.class)
public class CardinalDirectionHelperTest {

    @Test
    public void bearingsFallIntoTheirSectors() {
        assertEquals(CardinalDirection.NORTH, CardinalDirectionHelper.getCardinalDirection(-10));
        // 22.5 is still NORTH while 23 is NORTH_EAST, so the edge value at the end of the north
        // sector stays in that sector.
        assertEquals(CardinalDirection.NORTH, CardinalDirectionHelper.getCardinalDirection(22.5f));
        assertEquals(CardinalDirection.NORTH_EAST, CardinalDirectionHelper.getCardinalDirection(23));
        assertEquals(CardinalDirection.EAST, CardinalDirectionHelper.getCardinalDirection(90));
        // -225 + 360 = 135, which falls in SOUTH_EAST. Likewise -135 gives 225 (SOUTH_WEST) and
        // -90 gives 270 (WEST).
        assertEquals(CardinalDirection.SOUTH_EAST, CardinalDirectionHelper.getCardinalDirection(-225));
        assertEquals(CardinalDirection.SOUTH, CardinalDirectionHelper.getCardinalDirection(-180));
        assertEquals(CardinalDirection.SOUTH_WEST, CardinalDirectionHelper.getCardinalDirection(-135));
        assertEquals(CardinalDirection.WEST, CardinalDirectionHelper.getCardinalDirection(-90));
        assertEquals(CardinalDirection.NORTH_WEST, CardinalDirectionHelper.getCardinalDirection(315));
        // 405 - 360 = 45, which is NORTH_EAST.
        assertEquals(CardinalDirection.NORTH_EAST, CardinalDirectionHelper.getCardinalDirection(405));
        assertNull(CardinalDirectionHelper.getCardinalDirection(Float.NaN));
    }
}
