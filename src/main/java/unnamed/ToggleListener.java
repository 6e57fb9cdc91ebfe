/*
 * On every selection change, both indexes are ignored. The picker's list is refiltered with the
 * current search text, then the result list is disabled if the filter left it empty and enabled
 * otherwise.
 */
package unnamed;

final class ToggleListener implements ListListener
{
    private AddressPicker screen;
    private final FilterLayout layout;
    
    ToggleListener(AddressPicker picker, FilterLayout filterLayout)
    {
        screen = picker;
        layout = filterLayout;
        
    }
    
    public final void onSelectionChanged(int oldIndex, int newIndex)
    {
        layout.filter(screen.searchField.getText());
        
        if (screen.resultList.getCount() == 0)
        {
          screen.resultList.setEnabled(false);
        }
        else
        {
          screen.resultList.setEnabled(true);                
        }
    }
}
