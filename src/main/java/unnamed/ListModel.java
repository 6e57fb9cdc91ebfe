/*
 * Contract for a selectable list: indexed items, a count, a selected index, and separate
 * registries for listeners and observers.
 */
package unnamed;

public interface ListModel {
    Object getItem(int index);
    int getCount();
    int getSelectedIndex();
    void setSelectedIndex(int index); 
    
    void addListener(ListListener listener);
    void removeListener(ListListener listener);
    
    void addObserver(ListObserver observer);
    void removeObserver(ListObserver observer);
}
