/*
 * Makes the chosen item the current display's default command and returns it unchanged, ignoring
 * the other item.
 */
package unnamed;

final class ItemSelectAction extends ItemSelector
{	
	ItemSelectAction(AddressPicker picker)
	{
            
	}
	
	protected final LabeledItem select(LabeledItem item, LabeledItem other)
	{
            Runnable2 host = null;
            host = Display2.getInstance().getCurrent();
            host.setDefaultCommand(item);
            
            return item;
	}
}
