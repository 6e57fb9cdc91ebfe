/*
 * Holds a text label, kind, index and flags; the settings constructor copies the account label,
 * fixes kind at 1 and flags at 0, and uses the account type as the index.
 */
package unnamed;

/** Labelled entry; can be built from an {@link AccountSettings}. */
public final class FolderInfo {
    public String text;
    public int kind;
    public int index;
    public int flags;

    public FolderInfo(String text, int kind, int index, int flags) {
        this.text = text;
        this.kind = kind;
        this.flags = flags;
        this.index = index;
    }

    public FolderInfo(AccountSettings settings) {
        this.text = settings.label;
        this.kind = 1;
        this.index = settings.accountType;
        this.flags = 0;
    }
}
