package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.emoze.midlets.EmozeMIDlet;

/** The GUI started as the MIDlet starts it (headless), driven through MainGui.onEvent. */
public class MainGuiTest {

    /** Free version: with one account, New account (9) and Add account (53) show the notice, no wizard. */
    @Test(timeout = 60000)
    public void freeVersionOpensNoWizardWithOneAccount() throws Exception {
        Phone.context();
        Phone.server();
        new EmozeMIDlet();
        MainGui.initialize();
        final MainGui gui = MainGui.getInstance();
        gui.onEvent(new EngineEvent(AppCommands.acceptLicense));
        Phone.addAccount(Phone.address("una"));
        gui.showAccountForm2(false, null, null); // as SendThread after the registration
        gui.currentScreen.show();
        for (final LabeledItem command : new LabeledItem[] { AppCommands.newAccount, AppCommands.addFirstAccount }) {
            Thread pressed = new Thread() {
                public void run() {
                    gui.onEvent(new EngineEvent(command));
                }
            };
            pressed.start();
            Phone.await("a dialog after " + command.getLabel(), 10,
                    () -> Display2.getInstance().getCurrent() instanceof AsyncTask);
            AsyncTask notice = (AsyncTask) Display2.getInstance().getCurrent();
            assertEquals("Multiple accounts are only available in the Pro Version",
                    ((TextArea) notice.getContentPanel().getComponent(0)).getText());
            notice.close(AppCommands.ok);
            pressed.join(5000);
            Thread.sleep(2000); // a wizard would be on the screen by now
            assertTrue("the account list again", Display2.getInstance().getCurrent() == gui.currentScreen
                    && ((MailListScreen) gui.currentScreen).state == 0);
        }
    }
}
