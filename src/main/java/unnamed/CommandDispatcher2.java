/*
 * Handles the address picker's commands: code 37 shows the picker's parent screen, and every other
 * code is ignored.
 */
package unnamed;

final class CommandDispatcher2 implements EventHandler
{
    private AddressPicker screen;
    
    CommandDispatcher2(AddressPicker picker)
    {
        screen = picker;        
    }
    
    public final void onEvent(EngineEvent ee)
    {
        switch (ee.getCommand().getCode())
        {
            case 37:
            {
                screen.parent.show();
                return;
            }
        }
    }
}
