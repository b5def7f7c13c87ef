// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.formula.excel;

/** A function that a formula may call by name. */
public interface UDFunction {
}
