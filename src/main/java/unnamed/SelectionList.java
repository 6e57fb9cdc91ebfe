/*
 * List model over a Vector of accounts, optionally followed by one extra entry after the last
 * item. Moving the selection onto or off that entry swaps the current screen's command set, and
 * selecting a real account makes it the active one.
 */
package unnamed;

import java.util.Vector;

public final class SelectionList implements ListModel {
    private int selectedIndex;
    private Vector listeners = new Vector();
    private Vector observers = new Vector();
    
    public Vector items = null;
    
    // whether the list lacks the extra entry after the items:
    private boolean noBackEntry = false;
    
    
    /**
     * Selects the first account equal to selected; when none matches, the index stays 0. Every
     * element must be an AccountSettings.
     */
    public SelectionList(Vector items, AccountSettings selected) {
        this.items = items;
        for (int i = 0; i < this.items.size(); ++i) {
            AccountSettings a = (AccountSettings)this.items.elementAt(i);
            if (a.equals(selected)) {
                this.selectedIndex = i;
                break;
            }
        }
    }
    
    public SelectionList(Vector accounts, boolean noBackEntry) {
        this.items = accounts;
        this.noBackEntry = noBackEntry;
    }
    
    public final Object getItem(int index) {
        // The extra slot at index size(), and anything past it, returns null.
        if (index < items.size())
            return items.elementAt(index);
        return null;
    }
    
    public final int getCount() {
        // For example, three accounts give a count of 4 unless noBackEntry is set.
        return items.size() + (noBackEntry ? 0 : 1);
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex(int index) {
        // Selecting the extra slot shows the exit, new-account, about and add-first-account
        // commands.
        if (index == items.size()) {
            MainGui.getInstance().currentScreen.removeAllCommands();
            MainGui.getInstance().currentScreen.addCommand(AppCommands.exit);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.newAccount);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.accountAbout);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.addFirstAccount);
        }
        else if (this.selectedIndex == items.size()) {
            MainGui.getInstance().currentScreen.removeAllCommands();
            MainGui.getInstance().currentScreen.addCommand(AppCommands.accountMenu);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.newAccount);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.accountAbout);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.accountDetails);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.refreshAccounts);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.deleteAccount);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.startAccount);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.accountsExit);
        }
        
        this.selectedIndex = index;
        // Only real items switch the account, and only when the list has the extra entry.
        if (index < items.size() && !noBackEntry) {
            AccountSettings account = (AccountSettings)items.elementAt(index);
            MailAccountManager.getInstance().switchAccount(account);
        }
    }
    
    /**
     * Listeners and observers are only stored here.
     */
    public final void addListener(ListListener l) {
        listeners.addElement(l);
    }
    
    public final void removeListener(ListListener l) {
        listeners.removeElement(l);
    }
    
    public final void addObserver(ListObserver l) {
        observers.addElement(l);
    }
    
    public final void removeObserver(ListObserver l) {
        observers.removeElement(l);
    }
    
}
