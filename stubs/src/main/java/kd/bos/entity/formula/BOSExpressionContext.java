// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.formula;

public class BOSExpressionContext {
    public BOSExpressionContext(RowDataModel rowDataModel) {
    }
}
