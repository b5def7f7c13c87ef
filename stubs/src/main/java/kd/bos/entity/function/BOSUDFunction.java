// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.function;

import kd.bos.formula.excel.UDFunction;

public abstract class BOSUDFunction implements UDFunction {
}
