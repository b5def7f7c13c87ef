// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.formula;

public class BOSExpression {
    private final String expr;

    public BOSExpression(String expr) {
        this.expr = expr;
    }

    public String getExpr() {
        return expr;
    }
}
