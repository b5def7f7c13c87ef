// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.entity;

public class LocaleString {
    /**
     * This stub keeps a single text for every language, while the platform class maps each
     * language to its own text.
     */
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
