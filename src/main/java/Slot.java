public final class Slot {
    public Slot prev;
    public Slot next;
    public Owner owner;

    // Constructs a new Slot to hold owner
    public Slot(Owner owner, int index) {
        this.owner = owner;
        // The owner gets the index before the links are cleared, and construction leaves the slot
        // unlinked.
        place(index);
    }

    // Passes the index to the owner and clears both links
    public final void place(int index) {
        owner.place(index);
        prev = null;
        next = null;
    }
}
