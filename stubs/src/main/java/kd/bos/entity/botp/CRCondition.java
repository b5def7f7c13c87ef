// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.botp;

/** A stored condition or formula; the project reads its expression text. */
public class CRCondition {
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
