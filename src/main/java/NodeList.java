/**
 * Doubly linked list.
 */
public class NodeList {

    /**
     * The sentinel holds no data; real nodes start at head.next.
     */
    public ListNode head = null; // list sentinal
    public int size = 0; // number of elements in list

    // constructor
    public NodeList() {

        head = new ListNode(this);


    }

    // add node to the front of this list
    public void add(ListNode node) {

        // Nodes already linked into a list are rejected.
        if (node.next != null || node.prev != null) {
            throw new IllegalArgumentException(
                    "Argument has multiple elements");
        }

        // Inserts at the front, so the newest node is first.
        size++;
        node.next = head.next;
        if (node.next != null) {
            node.next.prev = node;
        }
        node.prev = head;
        head.next = node;
    }

    public void clear() {

        // Each unlink decrements size, and the reset makes 0 certain.
        while (head.next != null) {

            head.next.unlink();
        }
        size = 0;
    }
}
