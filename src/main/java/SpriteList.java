/**
 * Growable list of game objects (mobs, bosses, drops). size is the number of entries in use.
 */
public final class SpriteList {

    /**
     * Only this class changes size; every slot at or past size holds null, because removeAt and
     * clear null the slots they free.
     */
    public int size = 0;
    private Object[] elements;

    public SpriteList() {
        this(8);
    }

    public SpriteList(int capacity) {
        // At least one slot, since growth doubles the length and a zero-length array would never
        // grow. For example, new SpriteList(2) with six adds grows from 2 to 4 to 8.
        elements = new Object[Math.max(1, capacity)];
    }

    public final void add(Object element) {
        if (size == elements.length) {
            Object[] grown = new Object[elements.length * 2];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = element;
    }

    public final void append(Object element) {
        add(element);
    }

    public final Object get(int index) {
        return elements[index];
    }

    /**
     * Later entries move down one place, so a caller iterating by index steps back after removal.
     */
    public final void removeAt(int index) {
        // Moves the size - index - 1 entries after index down one place, which keeps their order;
        // index must be below size.
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        // Nulls the freed last slot so that the list keeps no reference to the removed object.
        elements[--size] = null;
    }

    public final void remove(int index) {
        removeAt(index);
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = 0;
    }
}
