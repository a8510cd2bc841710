/*
 * Inserts twelve rects far from a thirteenth into a tree spanning the whole globe, queries close
 * to the thirteenth, then removes it and queries again.
 */
package com.lorriro.sketchatrack.track.quadtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuadTreeTest {

    /** Past ten objects a node splits; a query finds the close ones, and removed ones are gone. */
    @Test
    public void splitsAndFindsOnlyTheAreasNearAQuery() {
        // The tree spans -180 to 180 and -90 to 90, given as a corner and a 360 by 180 size.
        QuadTree tree = new QuadTree(0, -180, -90, 360, 180);
        List<QuadTreeRect> far = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            QuadTreeRect rect = new QuadTreeRect(-40 - i, -100 - i, 50);
            far.add(rect);
            tree.insert(rect);
        }
        QuadTreeRect near = new QuadTreeRect(47.0, 8.0, 50);
        tree.insert(near);

        // The query circle of 20 sits a hair from near and far from the other twelve, whose
        // positions step down by one from (-40, -100).
        List<?> found = tree.retrieve(new ArrayList<>(), new QuadTreeRect(47.0001, 8.0001, 20), true);
        assertEquals(List.of(near), found);
        assertEquals(13, tree.retrieveAll(new ArrayList<>()).size());
        // The first far rect has a leaf node set once it is inserted.
        assertTrue(far.get(0).getLeafNode() != null);

        tree.remove(near);
        assertTrue(tree.retrieve(new ArrayList<>(), new QuadTreeRect(47.0001, 8.0001, 20), true).isEmpty());
        assertEquals(12, tree.retrieveAll(new ArrayList<>()).size());
    }
}
