/*
 * Fee-share transaction parameter type that adds no fields to WfParam.
 */
package kd.mpscmm.mscommon.feeshare.common.kdtxargs;

import kd.mpscmm.mscommon.writeoff.common.kdtxargs.WfParam;

public class FsParam extends WfParam {
    private static final long serialVersionUID = -3396615045247112813L;
}
