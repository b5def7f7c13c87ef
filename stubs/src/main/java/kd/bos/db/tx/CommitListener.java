// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db.tx;

public interface CommitListener {
    /** Called once the outermost transaction has ended. */
    void onEnded(boolean rollbacked);
}
