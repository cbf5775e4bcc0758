/*
 * Keeps entries in a doubly linked list in insertion order, with head oldest and tail newest;
 * lookups scan from head by equals. Each iterator handed out is registered in a weak-keyed
 * listener map. remove notifies every live iterator before unlinking the node, so an iterator can
 * step past the removed entry while that node's links are still intact. iterator() and
 * listenerIterator() walk oldest to newest, and descendingIterator() walks newest to oldest.
 */
package app.util.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * 【重要】<br/>
 *     1.put操作在key已存在时不会覆盖,只返回已有的值<br/>
 *     2.<code>descendingIterator</code>是方便迭代器从新到老遍历<br/>
 * <br/>
 *     【注意】<br/>
 *     1.该类的实现基于链表, 时间复杂度大多为<b>O(N)</b><br/>
 */
public class InsertionOrderMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Weak keys let an iterator be garbage collected once callers drop it; the Boolean values are
     * unused.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();

    private int count = 0;
    private Node<K, V> tail;
    Node<K, V> head;

    /**
     * Starts at tail, ends at head and follows prev links: for A, B, C it yields C, B, A.
     */
    public Iterator<Map.Entry<K, V>> descendingIterator(){
        ForwardIterator<K, V> it = new ForwardIterator<>(tail, head);
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    public Entry<K, V> eldest() {
        return head;
    }

    /**
     * Returns the first node whose stored key equals the argument, or null when none does.
     */
    protected Node<K, V> findNode(K key){
        Node<K, V> ptr = head;
        while (ptr != null) {
            if (ptr.key.equals(key)) {
                break;
            }
            ptr = ptr.next;
        }
        return ptr;
    }

    public ListenerIterator listenerIterator() {
        ListenerIterator it = new ListenerIterator();
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    public Entry<K, V> newest() {
        return tail;
    }

    /**
     * Appends at tail and returns the new node so IndexedLinkedMap can index it; on an empty list
     * the node becomes both head and tail.
     */
    protected Node<K, V> addNode(K key, V value) {
        Node<K, V> newNode = new Node<>(key, value);
        count++;
        if (tail == null) {
            head = tail = newNode;
            return head;
        }
        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return tail;
    }

    public V putIfAbsent(K k, V v){
        Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        } else {
            addNode(k, v);
        }
        return null;
    }

    public V remove(K key){
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        } else {
            count--;
        }

        // 通知数据被删除
        if (!listeners.isEmpty()) {
            for (RemovalListener<K, V> l : listeners.keySet()) {
                l.onNodeRemoved(node);
            }
        }

        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            // 该节点是头节点,将头节点设置为下一个节点
            head = node.next;
        }

        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            // 该节点是尾节点,将尾节点设定为前一个结点
            tail = prev;
        }

        node.next = node.prev = null;

        return node.value;
    }

    /**
     * The sum ignores order, and maps equal under equals hold the same entries, so they get the
     * same hash.
     */
    public int hashCode(){
        int hash = 0;

        for (Entry<K, V> entry : this) {
            hash += entry.hashCode();
        }
        return hash;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Starts at head, ends at tail and follows next links: for A, B, C it yields A, B, C.
        ReverseIterator<K, V> it = new ReverseIterator<>(head, tail);
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    public int size(){
        return count;
    }

    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Order matters: maps holding a=1 and b=2 inserted in opposite orders are unequal, though
     * their hashes match.
     */
    public boolean equals(Object obj){
        if (obj == this)
            return true;

        if (!(obj instanceof InsertionOrderMap))
            return false;

        InsertionOrderMap<K, V> che = (InsertionOrderMap<K, V>) obj;
        if (size() != che.size()) {
            return false;
        }

        Iterator<Entry<K, V>> iterator1 = iterator();
        Iterator<Entry<K, V>> iterator2 = che.iterator();

        while (iterator1.hasNext() && iterator2.hasNext()) {
            Entry<K, V> e1 = iterator1.next();
            Object e2 = iterator2.next();

            if (e1 == null && e2 != null) {

                return false;
            }

            if (e1 != null && !e1.equals(e2)) {
                return false;
            }
        }
        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    // 主要负责管理【next】和【prev】关系
    static class Node<K,V> implements Entry<K, V>{

        Node<K, V> next;
        Node<K, V> prev;
        final K key;
        final V value;

        Node(K key, V value){
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj){
            if (obj == this)
                return true;
            if (!(obj instanceof Node))
                return false;

            Node o = (Node)obj;
            return (key.equals(o.key) && value.equals(o.value));
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }


        /**
         * The XOR of key and value hashes that Map.Entry specifies; a null key or value here
         * throws NullPointerException.
         */
        public int hashCode(){
            return (key.hashCode() ^ value.hashCode());
        }

        @Override
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString(){
            return key + "=" + value;
        }
    }

    interface RemovalListener<K, V>{
        void onNodeRemoved(Node<K, V> node);
    }

    //-------------------------------- 节点正序/反序遍历类 --------------------------------//
    private abstract static class AbstractNodeIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V> {

        /**
         * end is the last node to return, and next is the one next() returns now. Both are null
         * once nothing is left, and next() then returns null.
         */
        Node<K, V> end;
        Node<K, V> next;

        AbstractNodeIterator(Node<K, V> next, Node<K, V> end) {
            this.end = end;
            this.next = next;
        }

        /**
         * Null when the node just returned was end or end was cleared; otherwise one step on.
         */
        private Node<K, V> computeNext() {
            if (this.next == this.end || this.end == null) {
                return null;
            }
            return nextOf(this.next);
        }

        abstract Node<K, V> nextOf(Node<K, V> node);

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // The removed node was the only one left to return, so iteration ends.
            if (end == node && node == next) {
                next = end = null;
            }
            // A removed end moves one step back toward the start: iterating A, B, C, removing C
            // makes B the end.
            if (end == node) {
                end = prevOf(end);
            }
            // This runs after end was updated, so computeNext stops at the new end.
            if (next == node) {
                next = computeNext();
            }
        }

        @Override
        public Entry<K, V> next() {
            Node<K, V> ret = next;
            next = computeNext();
            return ret;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        abstract Node<K, V> prevOf(Node<K, V> node);

    }

    /**
     * Reads the live links on each step with no fixed end, so it also reaches entries appended
     * during the walk.
     */
    private class ListenerIterator implements Iterator<Entry<K,V>>, RemovalListener<K,V> {

        private boolean first = true;
        private Node<K,V> current;

        ListenerIterator() {
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Steps back to the predecessor so that next() returns the removed node's successor.
            // If head was removed, first is set again: with A, B and current at A, removing A
            // makes next() return B.
            if (node == current) {
                current = current.prev;
                first = current == null;
            }
        }

        @Override
        public Entry<K, V> next() {
            if (first) {
                first = false;
                current = head;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            if (first) {
                return head != null;
            }
            return current != null && current.next != null;
        }
    }

    static class ReverseIterator<K, V> extends AbstractNodeIterator<K, V> {

        ReverseIterator(Node<K, V> next, Node<K, V> end) {
            super(next, end);
        }

        @Override
        Node<K, V> prevOf(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }

    }

    /**
     * Follows prev links from tail, so prevOf returns next.
     */
    private static class ForwardIterator<K, V> extends AbstractNodeIterator<K, V> {

        ForwardIterator(Node<K, V> next, Node<K, V> end) {
            super(next, end);
        }

        @Override
        Node<K, V> prevOf(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> node) {
            return node.prev;
        }

    }
}
