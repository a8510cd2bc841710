/*
 * Indexes QuadTreeArea rectangles by longitude (x) and latitude (y) so a caller can fetch the
 * stored areas that may overlap a query rectangle. insert pushes each area down into the child
 * quadrant that wholly contains it, and an area crossing a midline stays in the current node. A
 * node splits into four children once it holds too many objects and is not yet at the depth limit,
 * then moves down the objects that fit a child. retrieve follows the same quadrant choice as
 * insert, so queries and removals reach the node where an area was placed. Every public method
 * locks the node it runs on, and each child locks itself when the call recurses into it.
 */
package com.lorriro.sketchatrack.track.quadtree;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QuadTree {
    /**
     * A node whose level has reached 12 never splits and keeps every object it is given; below
     * that, the eleventh object in one node triggers a split.
     */
    private int MAX_LEVELS = 12;
    private int MAX_OBJECTS = 10;

    private int level;
    /**
     * South-west corner: longitude is x and latitude is y, and width and height reach east and
     * north from it in the same units.
     */
    private LatLng location;
    private Vector2 size = new Vector2();
    /**
     * Either empty or exactly four children, in the order getIndex numbers the quadrants: 0
     * south-east, 1 south-west, 2 north-west, 3 north-east.
     */
    private ArrayList<QuadTree> nodes = new ArrayList();
    private List<QuadTreeArea> objects = new ArrayList<>();

    //constructor

    public QuadTree(int pLevel, double x, double y, double width, double height) {
        level = pLevel;
        location = new LatLng(y, x);
        size.set(width, height);
    }


    public void clear() {
        synchronized (this) {
            objects.clear();

            for (int i = 0; i < nodes.size(); i++) {
                // Children are emptied recursively before the list drops them.
                nodes.get(i).clear();
            }
            nodes.clear();
        }
    }

    private void split() {
        synchronized (this) {
            double newWidth = size.x * 0.5;
            double newHeight = size.y * 0.5;
            double x = location.longitude;
            double y = location.latitude;

            nodes.add(new QuadTree(level + 1, x + newWidth, y, newWidth, newHeight));
            nodes.add(new QuadTree(level + 1, x, y, newWidth, newHeight));
            nodes.add(new QuadTree(level + 1, x, y + newHeight, newWidth, newHeight));
            nodes.add(new QuadTree(level + 1, x + newWidth, y + newHeight, newWidth, newHeight));
        }
    }

    /**
     * Returns the quadrant that wholly contains the area, or -1 if the area touches or crosses
     * either midline. Example: a node at (0,0) sized 10 by 10 has both midlines at 5, so an area
     * from x 1 to 3 and y 1 to 3 gives 1, while one spanning x 4 to 6 gives -1.
     */
    private int getIndex(QuadTreeArea pRect) {


        double middleX = location.longitude + size.x * 0.5;
        double middleY = location.latitude + size.y * 0.5;

        boolean bottom = (pRect.getY() + pRect.getHeight() < middleY);
        boolean top = (pRect.getY() > middleY);

        if (pRect.getX() + pRect.getWidth() < middleX) {
            if (bottom == true)
                return 1;
            else if (top == true)
                return 2;
        } else if (pRect.getX() > middleX) {
            if (bottom == true)
                return 0;
            else if (top == true)
                return 3;
        }

        return -1;
    }


    public void insert(QuadTreeArea pRect) {
        synchronized (this) {
            if (nodes.size() > 0) {
                int index = getIndex(pRect);
                if (index != -1) {
                    nodes.get(index).insert(pRect);
                    return;
                }
            }
            // Records this node as the holder; if the split below moves the area into a child,
            // that child's insert overwrites it.
            pRect.setLeafNode(this);
            objects.add(pRect);

            if (objects.size() > MAX_OBJECTS && level < MAX_LEVELS) {
                // Children are created once; later overflows reuse the same four.
                if (nodes.size() == 0)
                    split();

                // i advances only when an object stays here, because remove shifts the next object
                // into slot i.
                int i = 0;
                while (i < objects.size()) {
                    int index = getIndex(objects.get(i));
                    if (index != -1) {
                        nodes.get(index).insert(objects.remove(i));
                    } else {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Takes the same quadrant path as insert, so the area is found only if its bounds are the same
     * as when it was inserted.
     */
    public void remove(QuadTreeArea pRect) {
        synchronized (this) {
            if (nodes.size() > 0) {
                int index = getIndex(pRect);
                if (index != -1) {
                    nodes.get(index).remove(pRect);
                    return;
                }
            }

            objects.remove(pRect);
        }
    }

    /**
     * Appends to the caller's list and returns it. If the query fits one quadrant, only that
     * child's path and this node's objects are searched; if it crosses a midline, every
     * descendant's objects are added.
     */
    public List retrieve(List pReturnObjects, QuadTreeArea pRect, boolean pSubIntersectionTest) {
        synchronized (this) {
            int index = getIndex(pRect);
            // A leaf has no children, so the size check keeps a valid quadrant index from reading
            // an empty list.
            if (index != -1 && nodes.size() > index) {
                nodes.get(index).retrieve(pReturnObjects, pRect, pSubIntersectionTest);
            }
            addThisToReturnObjects(pReturnObjects, pRect, pSubIntersectionTest, (index == -1));

            return pReturnObjects;
        }
    }

    public List retrieveAll(List pReturnObjects) {
        synchronized (this) {
            pReturnObjects.addAll(objects);

            for (int i = 0; i < nodes.size(); i++) {
                nodes.get(i).retrieveAll(pReturnObjects);
            }

            return pReturnObjects;
        }
    }

    private void addThisToReturnObjects(List pReturnObjects, QuadTreeArea pRect, boolean pSubIntersectionTest, boolean pRecursive) {
        synchronized (this) {
            // Strict comparisons: an area that only shares an edge with the query is not added.
            if (pSubIntersectionTest) {
                for (int i = 0; i < objects.size(); i++) {
                    QuadTreeArea qta = objects.get(i);
                    if (pRect.getX() < qta.getX() + qta.getWidth()
                            && pRect.getX() + pRect.getWidth() > qta.getX()
                            && pRect.getY() + pRect.getHeight() > qta.getY()
                            && pRect.getY() < qta.getY() + qta.getHeight()

                    ) {
                        pReturnObjects.add(objects.get(i));
                    }
                }
            } else {
                pReturnObjects.addAll(objects);
            }

            if (pRecursive) {
                for (int i = 0; i < nodes.size(); i++) {
                    nodes.get(i).addThisToReturnObjects(pReturnObjects, pRect, pSubIntersectionTest, true);
                }
            }
        }
    }
}
