package unnamed;

/**
 * The product name shown in the About dialog.
 */
public final class ProductInfo {

    public static final String name = "emoze push mail";

    private ProductInfo() {
    }
}
