/*
 * Plain list entry with a text label, an optional integer code and an enabled flag; it is also an
 * event handler, and two items count as equal only when their class, label and code all match.
 */
package unnamed;

public class LabeledItem implements EventHandler {
    private String label;
    private int code;
    /**
     * Every item starts enabled; only setEnabled, visible within this package, changes it.
     */
    private boolean enabled = true;
    
    public LabeledItem(String label) {
        this.label = label;
    }
    
    /**
     * The byte argument is accepted but not stored, so this behaves like the two-argument
     * constructor.
     */
    public LabeledItem(String label, int code, byte replier) {
        this.label = label;
        this.code = code;
    }
    
    public LabeledItem(String label, int code) {
        this.label = label;
        this.code = code;
    }
    
    public final int getCode() {
        return code;
    }
    
    public final String getLabel() {
        return label;
    }
    
    public String toString() {
        return label;
    }
    
    public boolean equals(final Object obj) {
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        // A null label matches only another null label; otherwise the labels are compared with
        // String.equals.
        if ((this.label == null ? ((LabeledItem) obj).label == null : this.label.equals(((LabeledItem) obj).label))
                && ((LabeledItem) obj).code == this.code)
            return true;
        return false;
    }
    
    public int hashCode() {
        // Equal items share a class and a code, so they always get the same hash; the label is
        // left out.
        return this.getClass().hashCode() + this.code;
    }
    
    
    /**
     * Does nothing by default.
     */
    public void onEvent(EngineEvent ev) {
    }
    
    final void setEnabled(boolean b){
        this.enabled = b;
    }
    
    final  boolean isEnabled(){
        return enabled;
    }
}
