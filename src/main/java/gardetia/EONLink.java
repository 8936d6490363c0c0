package gardetia;

import java.util.ArrayList;

/**
 * A link of T spectrum slots; each slot holds the ID of the lightpath that owns it, 0 when free.
 */
public class EONLink extends Link {
    /**
     * Slot values are lightpath IDs and 0 marks a free slot, so an ID of 0 can never own slots.
     */
    private final long[] slots;

    public EONLink(int id, int src, int dst, double weight, int numSlots) {
        super(id, src, dst, weight);
        this.slots = new long[numSlots];
    }

    public int getNumSlots() {
        return slots.length;
    }

    public int getUsedSlots() {
        int used = 0;
        for (long owner : slots) {
            if (owner != 0) {
                used++;
            }
        }
        return used;
    }

    public int getAvaiableSlots() {
        return slots.length - getUsedSlots();
    }

    /**
     * Number of non-overlapping free blocks of b slots: the sum over maximal free runs of run/b.
     */
    public int rangeFree(int b) {
        if (b <= 0) {
            return 0;
        }
        int blocks = 0;
        int run = 0;
        for (long owner : slots) {
            if (owner == 0) {
                run++;
            } else {
                blocks += run / b;
                run = 0;
            }
        }
        // The last run has no used slot after it to close it, so it is counted here.
        return blocks + run / b;
    }

    /**
     * Every first slot s, ascending, such that s..s+b-1 is free.
     */
    public int[] getSlotsAvailableToArray(int b) {
        ArrayList<Integer> starts = new ArrayList<Integer>();
        // A non-positive b gives an empty array.
        for (int s = 0; b > 0 && s + b <= slots.length; s++) {
            if (areSlotsAvaiable(s, s + b - 1)) {
                starts.add(s);
            }
        }
        int[] array = new int[starts.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = starts.get(i);
        }
        return array;
    }

    public boolean areSlotsAvaiable(int firstSlot, int lastSlot) {
        // Out-of-range or reversed bounds count as unavailable. Callers can therefore pass first -
        // b or last + b without checking the link's ends.
        if (firstSlot < 0 || lastSlot >= slots.length || firstSlot > lastSlot) {
            return false;
        }
        for (int s = firstSlot; s <= lastSlot; s++) {
            if (slots[s] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Owner of the slot just left of slot, 0 when free or out of range.
     */
    public long getLeftSlot(int slot) {
        return slot - 1 >= 0 && slot - 1 < slots.length ? slots[slot - 1] : 0;
    }

    /**
     * This returns 0 for a free slot and for an out-of-range one alike, so the two cannot be told
     * apart.
     */
    public long getRightSlot(int slot) {
        return slot + 1 >= 0 && slot + 1 < slots.length ? slots[slot + 1] : 0;
    }

    public boolean hasThisLightPath(long id) {
        return firstSlotOf(id) >= 0;
    }

    /**
     * True when the b slots just left of that lightpath's block on this link are free and in
     * range.
     */
    public boolean leftExtend(int b, long id) {
        int first = firstSlotOf(id);
        return first >= 0 && areSlotsAvaiable(first - b, first - 1);
    }

    public boolean rightExtend(int b, long id) {
        int first = firstSlotOf(id);
        if (first < 0) {
            return false;
        }
        int last = first;
        // The block is the unbroken run of this ID that starts at its first slot.
        while (last + 1 < slots.length && slots[last + 1] == id) {
            last++;
        }
        return areSlotsAvaiable(last + 1, last + b);
    }

    private int firstSlotOf(long id) {
        // ID 0 is never looked for, since 0 marks free slots.
        for (int s = 0; id != 0 && s < slots.length; s++) {
            if (slots[s] == id) {
                return s;
            }
        }
        return -1;
    }

    /**
     * This overwrites owners without checking them, and throws on an out-of-range slot. Check
     * availability first.
     */
    void occupySlots(int firstSlot, int lastSlot, long id) {
        for (int s = firstSlot; s <= lastSlot; s++) {
            slots[s] = id;
        }
    }

    void releaseSlots(int firstSlot, int lastSlot) {
        for (int s = firstSlot; s <= lastSlot; s++) {
            slots[s] = 0;
        }
    }
}
