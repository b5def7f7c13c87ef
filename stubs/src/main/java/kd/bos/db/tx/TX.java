// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.orm.DataStore;

/**
 * Transaction scopes of the current thread. A rollback undoes the UPDATE statements run through
 * DB inside the transaction, then tells the commit listeners, which is how the project's own
 * compensation runs; saves and deletes are not undone.
 */
public class TX {
    private static final ThreadLocal<Deque<Scope>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

    static class Scope {
        final boolean none;
        int depth = 1;
        boolean rollback;
        final List<CommitListener> listeners = new ArrayList<>();
        final List<Object[]> undoLog = new ArrayList<>();

        Scope(boolean none) {
            this.none = none;
        }
    }

    /** Joins the current transaction, or starts one. */
    public static TXHandle required() {
        Scope top = SCOPES.get().peek();
        if (top != null && !top.none) {
            top.depth++;
            return new TXHandle(top);
        }
        return push(false);
    }

    /** Runs outside any transaction until the handle is closed. */
    public static TXHandle notSupported() {
        return push(true);
    }

    private static TXHandle push(boolean none) {
        Scope scope = new Scope(none);
        SCOPES.get().push(scope);
        return new TXHandle(scope);
    }

    /** Told when the current transaction ends; with none, told at once that it committed. */
    public static void addCommitListener(CommitListener listener) {
        Scope top = SCOPES.get().peek();
        if (top == null || top.none) {
            listener.onEnded(false);
        } else {
            top.listeners.add(listener);
        }
    }

    /** Where a write in the current transaction notes what it replaced; null outside a transaction. */
    public static List<Object[]> undoLog() {
        Scope top = SCOPES.get().peek();
        return top == null || top.none ? null : top.undoLog;
    }

    static void close(Scope scope) {
        if (--scope.depth > 0) {
            return;
        }
        SCOPES.get().remove(scope);
        if (scope.rollback) {
            DataStore.undo(scope.undoLog);
        }
        for (CommitListener listener : scope.listeners) {
            listener.onEnded(scope.rollback);
        }
    }
}
