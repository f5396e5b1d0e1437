/*
 * Orders graph nodes so that each node comes after every node with an edge into it, using Kahn's
 * algorithm. Node.addOutgoingEdge records one shared Edge object in both endpoints' lists, and
 * sort consumes those lists as it goes. Sorting removes each edge it follows, so the nodes passed
 * in are changed by the call.
 */
package com.facebook.common.collect;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Simple topological sort.
 */
public class TopologicalSort {

    public static class Node<T> {

        public final T item;
        final List<Edge<T>> inEdges;
        final List<Edge<T>> outEdges;

        public Node(T item) {
            this.item = item;
            inEdges = Lists.newArrayList();
            outEdges = Lists.newArrayList();
        }

        /**
         * Each call adds a new Edge even when the pair is already linked, so duplicate edges are
         * kept. The target is freed only after every one of them has been removed.
         */
        public void addOutgoingEdge(Node<T> to) {
            Edge<T> edge = new Edge<T>(this, to);
            outEdges.add(edge);
            to.inEdges.add(edge);
        }

        public static <T> Node<T> create(T item) {
            return new Node<T>(item);
        }
    }

    public static class Edge<T> {

        final Node<T> from;
        final Node<T> to;

        public Edge(Node<T> from, Node<T> to) {
            this.from = from;
            this.to = to;
        }
    }

    public static <T> ImmutableList<Node<T>> sort(Collection<Node<T>> nodes) {
        // A linked set keeps insertion order. Ties therefore go to input order first, then to the
        // order in which nodes become free. The same node object passed twice appears only once.
        Set<Node<T>> nodesWithNoDependencies = Sets.newLinkedHashSet();
        for (Node<T> node : nodes) {
            if (node.inEdges.isEmpty()) {
                nodesWithNoDependencies.add(node);
            }
        }

        ImmutableList.Builder<Node<T>> sortedBuilder = ImmutableList.builder();
        while (!nodesWithNoDependencies.isEmpty()) {
            // Remove the first element from the set.
            Node<T> cur = nodesWithNoDependencies.iterator().next();
            nodesWithNoDependencies.remove(cur);

            sortedBuilder.add(cur);

            // Removing through the iterator lets the loop drop edges from outEdges while walking
            // it. Example: with A->B, A->C and B->C, taking A frees B but not C, which still waits
            // on B, so the result is A, B, C.
            for (Iterator<Edge<T>> it = cur.outEdges.iterator(); it.hasNext();) {
                Edge<T> outEdge = it.next();
                Node<T> to = outEdge.to;
                // Remove the edge.
                it.remove();
                to.inEdges.remove(outEdge);
                if (to.inEdges.isEmpty()) {
                    nodesWithNoDependencies.add(to);
                }
            }
        }

        // A node that still holds an in-edge was never freed, which means it sits on a cycle or
        // after one. Only nodes in the given collection are checked.
        for (Node<T> node : nodes) {
            if (!node.inEdges.isEmpty()) {
                throw new RuntimeException("Cycle in background tasks dependencies");
            }
        }
        return sortedBuilder.build();
    }
}
