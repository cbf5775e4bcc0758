/*
 * Adds a HashMap index from key to list node on top of InsertionOrderMap, so lookups skip the list
 * scan; putIfAbsent and remove update both structures.
 */
package app.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类在InsertionOrderMap的基础上多加了HashMap索引来加快查找
 */
public class IndexedLinkedMap<K, V> extends InsertionOrderMap<K, V> {

    private HashMap<K, Node<K, V>> map = new HashMap<>();

    @Override
    protected Node<K, V> findNode(K key) {
        return map.get(key);
    }

    public boolean contains(K key){
        return map.containsKey(key);
    }

    @Override
    public V putIfAbsent(K k, V value){
        Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        map.put(k, addNode(k, value));
        return null;
    }

    @Override
    public V remove(K key){
        // super.remove finds the node through the overridden findNode, so the key must still be
        // indexed when it runs.
        V ret = super.remove(key);
        map.remove(key);
        return ret;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return map.get(key);
        } else {
            return null;
        }
    }

}
