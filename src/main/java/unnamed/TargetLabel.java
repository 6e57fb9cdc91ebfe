/*
 * A plain holder pairing an Image with a text label.
 */
package unnamed;

public final class TargetLabel
{
    public Image target;
    public String label;	
}
