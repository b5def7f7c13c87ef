// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/** An operation plug-in: its validators run first, then, inside the transaction, its own work. */
public abstract class AbstractOperationServicePlugIn {

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
