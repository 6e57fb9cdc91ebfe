package unnamed;

/**
 * OK of the push-settings editor: writes the edited rule into the account and saves it.
 */
final class SettingSelectionHandler implements EventHandler {

    private final ItemClickHandler owner;
    private final Property selected;
    private final Property powerSaving;
    private final int[] powerValues;
    private final Property activeFrom;
    private final Property activeTo;
    private final Property foldersToPush;
    private final Property activeDays;

    SettingSelectionHandler(ItemClickHandler owner, Property selected, Property powerSaving,
            int[] powerValues, Property activeFrom, Property activeTo, Property foldersToPush,
            Property activeDays) {
        this.owner = owner;
        this.selected = selected;
        this.powerSaving = powerSaving;
        this.powerValues = powerValues;
        this.activeFrom = activeFrom;
        this.activeTo = activeTo;
        this.foldersToPush = foldersToPush;
        this.activeDays = activeDays;
    }

    public void onEvent(EngineEvent event) {
        AccountSettings a = MailAccountManager.getInstance().getCurrentAccount();
        if (selected == powerSaving) {
            a.maxConnections = powerValues[selected.indices[0]];
        } else if (selected == activeFrom) {
            a.retryCount = selected.intValue;
        } else if (selected == activeTo) {
            a.syncIntervalMinutes = selected.intValue;
        } else if (selected == foldersToPush) {
            // list order: inbox, drafts, outbox, sent
            int[] slots = { 1, 4, 2, 3 };
            for (int i = 0; i < slots.length; i++) {
                a.scheduleSlots[slots[i]] = contains(selected.indices, i) ? 1 : 0;
            }
        } else if (selected == activeDays) {
            int mask = 0;
            for (int i = 0; i < selected.indices.length; i++) {
                mask |= 1 << selected.indices[i];
            }
            a.fetchLimit = mask;
        } else {
            return;
        }
        MailAccountManager.saveAccount(a);
        owner.host.currentScreen.show();
    }

    private static boolean contains(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }
}
