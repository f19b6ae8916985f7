/**
 * Node in a doubly linked list.
 */
public class ListNode {
    
    public ListNode prev = null; // ref to prev node in list
    public ListNode next = null; // ref to next node in list
    public NodeList list = null; // ref to list that node belongs to
    
    public ListNode (NodeList nlist) {
        list=nlist;
    }
    
    // remove this node from its list
    public void unlink () {

        // a node that is not linked cannot be removed
        if (next == null && prev == null) 
        {
            throw new IllegalArgumentException("List is Empty");
        }
        
        // unlink the node
        if (next != null) {
            next.prev = prev; 
        }
        // The size is kept by the node, so removal through unlink keeps the owning list's count
        // right.
        list.size--;    
        // A node linked by NodeList.add always has prev, at least the head sentinel.
        prev.next = next; 
        prev = null; 
        next = null;
    }
    
}
