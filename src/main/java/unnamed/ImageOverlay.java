package unnamed;

/**
 * The splash screen: the given image as a banner across the top, the content below it.
 */
public final class ImageOverlay extends Runnable2 {

    public ImageOverlay(MainGui gui, Image banner) {
        Label top = new Label(banner);
        top.setAlignment(4);
        top.getLayoutParams().setPadding(0);
        setHeader(top);
    }
}
