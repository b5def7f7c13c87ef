// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private final TX.Scope scope;

    TXHandle(TX.Scope scope) {
        this.scope = scope;
    }

    public void markRollback() {
        scope.rollback = true;
    }

    @Override
    public void close() {
        TX.close(scope);
    }
}
