package unnamed;

import java.util.Vector;

public final class SelectionList implements ListModel {
    private int selectedIndex;
    private Vector listeners = new Vector();
    private Vector observers = new Vector();
    
    public Vector items = null;
    
    // whether the list lacks the extra entry after the items:
    private boolean noBackEntry = false;
    
    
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
        this.noBackEntry = true;
    }
    
    public final Object getItem(int index) {
        if (index < items.size())
            return items.elementAt(index);
        return null;
    }
    
    public final int getCount() {
        return items.size() + (noBackEntry ? 0 : 1);
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex(int index) {
        if (index == items.size()) {
            MainGui.getInstance().currentScreen.removeAllCommands();
            MainGui.getInstance().currentScreen.addCommand(AppCommands.CREATE_ACCOUNT);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.BACK);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.EXIT);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.HELP);
        }
        else if (this.selectedIndex == items.size()) {
            MainGui.getInstance().currentScreen.removeAllCommands();
            MainGui.getInstance().currentScreen.addCommand(AppCommands.OPEN_ACCOUNT);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.BACK);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.EXIT);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.EDIT_ACCOUNT);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.DELETE_ACCOUNT);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.ACCOUNT_SETTINGS);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.REFRESH);                
            MainGui.getInstance().currentScreen.addCommand(AppCommands.STATUS);
            MainGui.getInstance().currentScreen.addCommand(AppCommands.ABOUT);
        }
        
        this.selectedIndex = index;
        if (index < items.size()) {
            AccountSettings account = (AccountSettings)items.elementAt(index);
            MailAccountManager.getInstance().switchAccount(account);
        }
    }
    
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
