/*
 * Wraps one write-off object for plugin calls. The proxy compares the wrapped base by reference.
 */
package kd.sdk.mpscmm.mscommon.writeoff.params;

/**
 * 传给核销插件的核销对象
 */
public class WriteOffObjectArgs {
    private final WriteOffObjectBase writeOffObjectBase;

    public WriteOffObjectArgs(WriteOffObjectBase writeOffObjectBase) {
        this.writeOffObjectBase = writeOffObjectBase;
    }

    public WriteOffObjectBase getWriteOffObjectBase() {
        return writeOffObjectBase;
    }
}
