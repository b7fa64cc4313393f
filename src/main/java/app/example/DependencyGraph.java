package app.example;

import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Orders its nodes so that every node comes after the nodes it depends on.
 *
 * @param <T>
 */
public final class DependencyGraph<T> {
    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<ArrayList<T>>(10);
    /**
     * Adjacency list: the key is the node and the list holds the nodes on which it depends.
     */
    public final SimpleArrayMap<T, ArrayList<T>> dependencies = new SimpleArrayMap<T, ArrayList<T>>();
    private final ArrayList<T> sorted = new ArrayList<T>();
    private final HashSet<T> visiting = new HashSet<T>();

    /**
     * Depth-first visit. A node enters sorted only after all of its dependencies, and meeting a
     * node still in visiting means a cycle.
     */
    private void visit(T key, ArrayList<T> sorted, HashSet<T> visiting) {
        if(sorted.contains(key)) {
            return;
        }
        if(visiting.contains(key)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visiting.add(key);
        ArrayList<T> deps = dependencies.get(key);
        if(deps != null) {
            for (int i = 0, num = deps.size(); i < num; ++i) {
                visit(deps.get (i), sorted, visiting);
            }
        }
        visiting.remove(key);
        sorted.add(key);
    }

    /**
     * Returns the shared internal list, which the next call clears; copy it to keep it. Example:
     * if A depends on B, the result is [B, A].
     */
    public ArrayList<T> sort() {
        sorted.clear();
        visiting.clear();
        for (int i = 0, N = dependencies.size(); i < N; i++) {
            visit(dependencies.keyAt(i), sorted, visiting);
        }
        return sorted;
    }

    public void addNode(T node) {
        if(!dependencies.containsKey(node)) {
            // A null dependency list marks a node with no dependencies, and visit treats it as a
            // leaf. A node that is already present keeps its list.
            dependencies.put(node, null);
        }
    }

    public List getDependencies(T key) {
        return dependencies.get(key);
    }
}
