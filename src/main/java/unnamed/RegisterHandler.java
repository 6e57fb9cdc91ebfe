/*
 * Handles two commands. Code 5 acts only while the current screen is a mail list: it starts
 * registration on a background thread once, shows a wait dialog and returns to the account list.
 * Code 30 starts a HandlerThread.
 */
package unnamed;

final class RegisterHandler implements EventHandler
{
  private final AccountScreen view;
  private boolean registering;
  final MainGui owner;
  
  RegisterHandler(MainGui owner, AccountScreen view)
  {
    this.owner = owner;
    this.view = view;
    this.registering = false;
    
  }
  
  @Override
  public void onEvent(final EngineEvent evt)
  {
    switch (evt.getCommand().getCode()) {
      case 5:
      
        if (owner.currentScreen instanceof MailListScreen) {
          // The flag is set here and never cleared in this class, so each handler starts at most
          // one registration.
          if (registering)return; // registration already started
          registering = true;
          new SendThread(this, view).start();
          Dialogs.show("", "Please wait registering account", (byte) 3, null, 4000);
          owner.showAccountList(false, "", "");
          owner.currentScreen.show();
          return;
        }
        break;
      case 30:
        new HandlerThread(this).start();
         
        break;
    }
  }
}
