/*
 * Holds one address-book line: a prefix, a text, and parallel arrays of option labels and their
 * ids. getHeadline joins the prefix and the text, and toString appends each option after a single
 * space.
 */
package unnamed;

public final class PhoneBookEntry {
    public String prefix;
    public String text;
    public String[] options;
    public int[] optionIds;
    public int count;

    public PhoneBookEntry(String prefix, String text, String[] options, int[] ids) {
        this.prefix = prefix;
        this.text = text;
        this.options = options;
        this.optionIds = ids;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getHeadline());
        if (this.options != null && this.options.length > 0) {
            for (int idx = 0; idx < this.options.length; idx++) {
                sb.append(" ");
                sb.append(this.options[idx]);
            }
        }
        return sb.toString();
    }

    public final String getHeadline() {
        // Example: prefix "A" and text "B" give "A B". An empty or null text returns the prefix as
        // it is, even when that prefix is null. An empty or null prefix returns the text alone.
        if (this.text == null || this.text.length() == 0) {
            return this.prefix;
        }
        if (this.prefix != null && this.prefix.length() != 0) {
            return new StringBuffer().append(this.prefix).append(" ").append(this.text).toString();
        }
        return this.text;
    }
}
