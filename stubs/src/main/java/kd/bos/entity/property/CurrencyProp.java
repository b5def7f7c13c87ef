// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    public CurrencyProp(String name) {
        super(name, "bd_currency");
    }
}
