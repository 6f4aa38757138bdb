package unnamed;

import java.util.Vector;

/**
 * Class for storing standard objects in a list that can be easily
 * searched, organised and manipulated.
 */
public class ObjectList {
    /**
     * This is the list of items that this ObjectList contains.
     */
    Vector items = null;

    public ObjectList() {
        // Backed by a Vector, so each operation is synchronized on the list.
        items = new Vector();
    }

    /**
     * Used to check to see if a specific object is contained within this list.
     * @param item Object that we are checking for in the list.
     * @return true if the object is in the list, false otherwise.
     */
    public boolean contains(Object item) {
        // Membership uses equals, so two separate Integer objects holding the same number match.
        return items.contains(item);
    }

    /**
     * This method adds the a new object to the end of the list.
     * @param item Object to be added to the list.
     * @return true if the object is in the list after adding it, false otherwise.
     */
    public boolean add(Object item) {
        items.addElement(item);
        // Always true right after adding, since the item was just appended.
        return items.contains(item);
    }

    /**
     * Gets the object at a specific index in the list.
     * @param index Index position in the list that the object is located at.
     * @return The object at the specified index.
     */
    public Object get(int index) {
        return items.elementAt(index);
    }

    /**
     * Insert a new object to the front of the list.
     * @param index Ignored; the object is always inserted at the front.
     * @param item The object to be added to the list.
     */
    public void insertFirst(int index, Object item) {
        // The index argument is ignored; the item always goes to position 0.
        items.insertElementAt(item, 0);
    }

    /**
     * Create an Object[] from this list.
     * @return an Object[] containing all the elements of this list.
     */
    public Object[] toArray() {
        Object[] array = new Object[items.size()];
        // The returned array is newly allocated, but the elements themselves are shared with the
        // list.
        items.copyInto(array);
        return array;
    }
}
