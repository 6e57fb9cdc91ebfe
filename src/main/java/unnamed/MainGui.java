/*
 * Builds and drives every screen of a mail client on a small-device UI toolkit through one
 * singleton controller. initialize() creates the instance, loads icon bundles, theme images, fonts
 * and localized strings, and shows a splash screen with a status bar. It then runs an InitThread
 * and waits for it to finish before opening either a license screen or the account list. After
 * that, screens send numbered commands to onEvent, which builds the next screen into currentScreen
 * or calls MailAccountManager to change accounts and messages. The mailbox model is stored behind
 * a lock, and notifications play a tone and vibrate, each throttled by its own timer.
 */
package unnamed;

import com.emoze.midlets.EmozeMIDlet;
import com.emoze.util.AppConfig;
import com.emoze.util.Contact;
import com.emoze.util.ContactStore;
import com.emoze.util.EmailValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Acts as both the event handler and the notifier; events raised internally, such as exit, sync,
 * backup and refresh, are built with this object as their source and fed straight back into
 * onEvent.
 */
public class MainGui implements EventHandler, Notifier {
   /**
    * Set only by initialize(); until then getInstance and peekInstance return null, and showError
    * and showDialog return without showing anything.
    */
   private static MainGui instance;

   /**
    * Starts at zero, so the first playNotification call always vibrates; after that, at least 40
    * seconds must pass between vibrations.
    */
   private long lastVibrateTime = 0L;

   /**
    * Created on the splash screen in initialize(), which also sets its first progress values right
    * after the splash is shown.
    */
   public StatusBar statusBar;

   /**
    * Loaded once in initialize() and handed to each MailListView built by showMailboxView; inbox()
    * exposes it, and it stays null if loading threw.
    */
   private static IconSet inboxBundle;

   /**
    * Loaded together with inboxBundle; showAccountList builds its row renderer from this bundle
    * and its "AccNew" image.
    */
   private static IconSet accountBundle;

   /**
    * Holds the screen most recently built. Many onEvent cases test or cast it to MailListScreen,
    * MailboxForm or ComposeScreen, so a command only works while the screen that sent it is still
    * stored here.
    */
   public Runnable2 currentScreen = null;

   /**
    * Only read and written under lock, through getMailboxState and setMailboxState.
    */
   private MailboxState mailboxState;

   /**
    * Monitor that guards mailboxState, used by both its getter and its setter.
    */
   private Object lock = new Object();

   /**
    * Localized text table looked up by "key.*" names everywhere in this class; filled in
    * initialize() from the theme bundle for the current locale.
    */
   public Hashtable strings;

   /**
    * Read once in initialize() to choose which string table the theme bundle returns.
    */
   private String locale = "en";

   /**
    * Time of the last tone; playNotification skips the tone unless more than 3000 ms have passed
    * since this value.
    */
   private long lastSoundTime;

   private Player player; // the last notification tone, closed before the next one

   /**
    * Read by command 42, which passes it to platformRequest and then shuts the MIDlet down.
    */
   public static String downloadUrl = "";
   
   /**
    * Remembered by command 8 when an account is opened, so that command 52 can reopen the account
    * screen for the same type after deleting the account.
    */
   private static int lastAccountType;

   /**
    * @return the single GUI instance
    */
   public static MainGui getInstance() {
      // Returns null until initialize() has run.
      return instance;
   }

   /**
    * Private, so initialize() is the only place an instance is made.
    */
   private MainGui() {
   }

   /**
    * Shows the account list and selects the first account it contains. The casts are valid because
    * showAccountList always stores a MailListScreen from createScreen and sets its listModel to a
    * SelectionList.
    */
   private void openFirstAccount() {
      showAccountList(false, null, null);

      MailListScreen screen = (MailListScreen) currentScreen;
      SelectionList listModel = (SelectionList) screen.listModel;
      // With no accounts, nothing is switched and the empty list is still shown.
      if (listModel.items != null && listModel.items.size() > 0) {
         MailAccountManager.getInstance().switchAccount(
               (AccountSettings) listModel.items.firstElement());
      }
      // showAccountList does not show its screen, so the show call has to come here.
      currentScreen.show();
   }

   /**
    * Runs the startup sequence in a fixed order: create the instance, load bundles, build the
    * theme and splash, show the splash, run InitThread to completion, then open the license or the
    * first account.
    */
   public static void initialize() {
      instance = new MainGui();
      // A failure here is only logged; startup carries on with the bundle fields left null.
      try {
         inboxBundle = AppCommands.loadBundle("inbox");
         accountBundle = AppCommands.loadBundle("account");
      } catch (IOException ioe) {
         System.err.println("Unable to load inbox resources");
         ioe.printStackTrace();
      }
      System.out.println("in intitialize...");
      Runnable2 splashscreen = null;
      try {
         // Display2 is initialized with the MIDlet before any image or screen below is created and
         // before Display2.getInstance() is read for the title bar width.
         Display2.init(EmozeMIDlet.getInstance());
         IconSet themeBundle = IconSet.load(instance.getClass().getResourceAsStream(
               "/theme.res"));
         IconSet folderIcons = IconSet
               .load(instance.getClass().getResourceAsStream("/folders.res"));
         Image barImg = themeBundle.getImage("blue_bar");
         Image barImgGreen = themeBundle.getImage("green_bar");
         Image bordImage = themeBundle.getImage("border");
         themeBundle.getImage("dialog");
         themeBundle.getImage("error");
         themeBundle.getImage("warn");
         InboxItemView.selectedImage = themeBundle.getImage("menuHighlight");
         InboxItemView.badgeImage = folderIcons.getImage("counter");
         // tile the bar images into square images, then rotate them for the theme
         Image tmp = Image.createImage(barImg.getWidth(), barImg.getWidth());
         Graphics g = tmp.getGraphics();
         for (int i = 0; i < barImg.getWidth(); i += barImg.getHeight()) {
            g.drawImage(barImg, i, 0);
         }
         Image barImg1 = tmp;
         // The same square build is repeated for the green bar, reusing tmp and g.
         g = (tmp = Image.createImage(barImg.getWidth(), barImg.getWidth())).getGraphics();
         for (int i = 0; i < barImgGreen.getWidth(); i += barImgGreen.getHeight()) {
            g.drawImage(barImgGreen, i, 0);
         }
         Image barGreen = tmp;
         // The variables are reused: tmp becomes the rotated blue square and barImg1 the rotated
         // green square, so ThemeHandler receives blue, green, then the horizontal border image
         // held in barGreen.
         tmp = barImg1.rotate(90);
         barImg1 = barGreen.rotate(90);
         // barGreen is reused from here on; it now holds the "border_h" image.
         barGreen = themeBundle.getImage("border_h");
         Factory.getInstance().setTheme(new ThemeHandler(instance,
               tmp, barImg1, barGreen));
         Factory.getInstance().getLookAndFeel().setTransparent(true);
         Factory.getInstance().getLookAndFeel().setInverted(false);
         // The defaults table is the bundle's table under its first key; the three fonts are added
         // to it before setDefaults so that the toolkit defaults include them.
         Hashtable resources = themeBundle.getTable(themeBundle.getKeys()[0]);
         // The strings table is looked up under "locale" for the current locale, "en" unless
         // changed before this line, and is shared with the Factory so toolkit widgets use the
         // same text.
         instance.strings = themeBundle.getString("locale", instance.locale);
         Factory.getInstance().setStrings(instance.strings);
         resources.put("Title.font", Border.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
         resources.put("SoftButton.font", Border.create(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         resources.put("font", Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         MailListScreen.headerFont = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         Factory.getInstance().setDefaults(resources);
         // barGreen is reused again, this time for the mailbox top image that becomes the splash
         // background.
         barGreen = themeBundle.getImage("mailbox_top");
         splashscreen = new ImageOverlay(instance,
               barGreen);
         MailListScreen.logoTop = Image.createImage("/logoTop_ig.png");
         // The title bar image matches the display width and is 20 px high; it is filled with a
         // vertical gradient from white to a light blue.
         MailListScreen.titleBar = Image.createImage(Display2
               .getInstance().getWidth(), 20);
         MailListScreen.titleBar.getGraphics().fillGradient(0xffffff, 0x82CEDE, 0, 0,
               MailListScreen.titleBar.getHeight(), 20, true);
         // Index i holds the image named i + 1, so numberIcons[0] is "1" and numberIcons[9] is
         // "10".
         MailListScreen.numberIcons = new Image[10];
         for (int i = 0; i < MailListScreen.numberIcons.length; i++) {
            MailListScreen.numberIcons[i] = themeBundle.getImage(new StringBuffer().append(
                     i + 1).toString());
         }
         splashscreen.setLayout(new BorderLayout());

         Label logo = new Label(themeBundle.getImage("logoBig_splash"));
         splashscreen.add("North", logo);
         logo.getLayoutParams().setPadding(0, 20);
         // Centres the logo; the value 4 is passed to setAlignment as given.
         logo.setAlignment(4);

         // add welcome message
         BorderPanel welcomePanel = new BorderPanel(new BorderLayout());
         // Inner panel with a vertical flow, so the welcome text sits above the status bar inside
         // the bordered outer panel.
         BorderPanel welcomeInner = new BorderPanel(
               new FlowLayout(2));
         welcomePanel.add("Center", welcomeInner);
         LayoutParams layout = welcomePanel.getLayoutParams();
         layout.setBackground(0xff);
         layout.setBorderColor(0x88AF12);
         layout.setPadding(10, 10, 25, 25);

         // The welcome text comes from the localized table; a missing key yields null here.
         StyledLabel label = new StyledLabel((String) instance.strings
               .get("key.welcome"));
         layout = label.getLayoutParams();
         layout.setBackground(0x0);
         layout.setTextColor(0xffffff);
         welcomeInner.add(label);

         // The status bar is built from the unrotated green and blue bar images plus the border.
         instance.statusBar = new StatusBar(
               barImgGreen, barImg, bordImage);
         welcomeInner.add(instance.statusBar);
         splashscreen.add("South", welcomePanel);
      } catch (IOException ioe) {
         ioe.printStackTrace();
         showError(ioe.getMessage(), (byte) 1);
      }
      // The splash is shown before InitThread starts, so the status bar is visible while the
      // thread runs.
      splashscreen.show();
      // Sets 5, then reads the value back and adds 5; if getStatus returns the value just set, the
      // bar ends at 10.
      instance.statusBar.setStatus((byte) 5);
      instance.statusBar.setStatus((byte) (instance.statusBar
            .getStatus() + 5));
      // join() makes initialize() wait until the thread ends, so the first-launch check and
      // account list below run only afterwards; an interrupt is logged and startup continues.
      Thread init = new InitThread(instance);
      init.start();
      try {
         init.join();
      } catch (InterruptedException ie) {
         ie.printStackTrace();
      }

      // On first launch, a LicenseAction carrying the reader goes through onEvent and initialize()
      // returns without opening any account; in onEvent, code 50 later creates the record store
      // and calls openFirstAccount.
      if (MailAccountManager.isFirstLaunch()) {
         LicenseReader reader = new LicenseReader();
         instance.onEvent(new LicenseAction(instance, instance, reader));
         return;
      }
      instance.openFirstAccount();
   }

   /**
    * Builds the folder list for one account: one FolderInfo for each stored account whose uid
    * equals the given account's uid, then fixed outbox (2), sent (3) and draft (4) rows. The
    * selected index is where the row matching activeFolder was added; with one matching account
    * and activeFolder 3 the list is account, outbox, sent, draft and index 2 is selected. Any
    * other activeFolder value leaves the selection at 0.
    */
   private ListModel buildFolderList(AccountSettings account, int activeFolder) {
      Vector accounts = MailAccountManager.getInstance().getAccounts();
      int selected = 0;
      Vector folders = new Vector();
      for (int i = 0; i < accounts.size(); i++) {
         AccountSettings accountSettings = (AccountSettings) accounts
               .elementAt(i);
         // Accounts are matched by uid alone, so every stored entry that shares the uid gets its
         // own row.
         if (accountSettings.uid == account.uid) {
            if (activeFolder == 1) {
               // folders.size() taken before addElement is the index the new row will have; for
               // activeFolder 1 the last matching account wins.
               selected = folders.size();
            }
            folders.addElement(new FolderInfo(accountSettings));
         }
      }

      if (activeFolder == 2) {
         selected = folders.size();
      }
      folders.addElement(new FolderInfo((String) strings.get("key.outbox"),
            2, -1, 0));

      if (activeFolder == 3) {
         selected = folders.size();
      }
      folders.addElement(new FolderInfo((String) strings.get("key.sent"),
            3, -1, 0));

      if (activeFolder == 4) {
         selected = folders.size();
      }
      folders.addElement(new FolderInfo((String) strings.get("key.draft"),
            4, -1, 0));

      // The selection is set on the model before it is returned, so callers can read
      // getSelectedIndex() at once.
      ItemModel folderModel = new ItemModel(folders);
      folderModel.setSelectedIndex(selected);
      return folderModel;
   }

   /**
    * Returns false with no dialog when there is no active entry, and false with a dialog when the
    * entry type is 11 (the dialog only if the GUI exists); otherwise true. onEvent cases that need
    * an account return or break early on false.
    */
   private static boolean hasActiveAccount() {
      Descriptor entry = MailAccountManager.getInstance().activeEntry;
      if (entry == null)
         return false;
      if (11 == entry.type) {
         String message = "No acctive account has been defined in the system, use Add new account";
         String title = "No acctive account";
         if (instance != null) {
            showDialog(title, message, (byte) 0, null);
         }
         return false;
      }
      return true;
   }

   /**
    * Builds a screen with back, cleanup and attachment commands, a one-row "Inbox" list wired to
    * FolderSelectionHandler, and a content panel of four grey labels; an IOException from loading
    * the bundle is shown as an error.
    */
   protected final void showAdvancedSettings() {
      try {
         currentScreen = createScreen(new LabeledItem[] { AppCommands.settingsBack,
               AppCommands.cleanupMenu, AppCommands.attachmentMenu });
         AccountRef list = new AccountRef(new ItemModel(
               new String[] { "Inbox" }));
         AppCommands.loadBundle("folders");
         list.setFocusable(false);
         list.setRenderer(new InboxItemView());
         currentScreen.setLayout(new FlowLayout(2));
         currentScreen.add(list);
         currentScreen.setTitle((String) strings.get("key.emoze"));
         list.setStyle(4);
         list.setListener(new FolderSelectionHandler(this,
               list));

         BorderPanel p = new BorderPanel(new FlowLayout(2));
         // One large plain system font is created and reused by all four labels through the outbox
         // label's LayoutParams.
         Border labelFont = Border.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         Label outbox = new Label("Outbox");
         LayoutParams layout = outbox.getLayoutParams();
         layout.setBackground(0x0);
         layout.setFont(labelFont);
         layout.setTextColor(0x999999);
         p.add(outbox);
         Label calendar = new Label("Calendar");
         // The next three labels are given the LayoutParams object built for the outbox label,
         // with its black background, large font and grey text.
         calendar.setLayout(layout);
         p.add(calendar);
         Label contacts = new Label("Contacts");
         contacts.setLayout(layout);
         p.add(contacts);
         Label drafts = new Label("Drafts");
         drafts.setLayout(layout);
         p.add(drafts);
         currentScreen.setContent(p);
         currentScreen.show();

      } catch (IOException ioe) {
         ioe.printStackTrace();
         showError(ioe.getMessage(), (byte) 1);
      }
   }

   /**
    * Builds the account settings form as a list of Property rows that depends on accountType.
    * Every type starts with read-only service mode and server rows. Types 0 and 9 add username and
    * password, type 2 adds four editable rows, and types 3 to 5 add a read-only username and a
    * password. Type 6 drops the first two rows and lists every incoming and outgoing setting. Any
    * other type shows only the two read-only rows.
    */
   protected final void showAccountSettings() {
      AccountSettings newaccountSettings = MailAccountManager.getInstance()
            .getCurrentAccount();
      Vector pv = new Vector();
      String type = MailAccountManager.getTypeName(newaccountSettings.accountType);
      Property accountType;
      pv.addElement(accountType = new Property("Service mode", type,
            (byte) 3));
      accountType.setEnabled(false);
      String server = AppConfig.gmailServer;
      Property svrName;
      pv.addElement(svrName = new Property("Emoze Server IP/Name", server,
            (byte) 3));
      svrName.setEnabled(false);
      // Passed only to ProtocolHandler; the No/Yes choices below are the two options of both SSL
      // rows.
      int[] selected = new int[] { 0, 1 };
      String[] choices = new String[] { "No", "Yes" };
      String[] mailProtocols = new String[] {"POP3", "IMAP"};

      switch (newaccountSettings.accountType) {
      case 0:
      case 9:
         pv.addElement(new Property("Username",
               newaccountSettings.accountName, (byte) 3));
         pv.addElement(new Property("Password",
               newaccountSettings.password, (byte) 6));
         break;
      // Type 2 shows imapHost, smtpHost, inboxName and sentName under the labels server URL,
      // domain, username and password.
      case 2:
         pv.addElement(new Property("Server URL",
               newaccountSettings.imapHost, (byte) 3));
         pv.addElement(new Property("Account Domain",
               newaccountSettings.smtpHost, (byte) 3));
         pv.addElement(new Property("Username",
               newaccountSettings.inboxName, (byte) 3));
         pv.addElement(new Property("Password",
               newaccountSettings.sentName, (byte) 6));
         break;
      case 3:
      case 4:
      case 5:
         Property user;
         pv.addElement(user = new Property("Username",
               newaccountSettings.inboxName, (byte) 3));
         // For types 3 to 5 the username can be seen but not edited.
         user.setEnabled(false);
         pv.addElement(new Property("Password",
               newaccountSettings.sentName, (byte) 6));
         break;
      case 6:
         // Removing the two rows first means the type 6 form starts with the mail protocol row;
         // authType is used as the index into POP3/IMAP.
         pv.removeElement(accountType);
         pv.removeElement(svrName);
         pv.addElement(new Property("Mail protocol", 
                 new int[] {newaccountSettings.authType}, mailProtocols, false));
         pv.addElement(new Property("Mail address", newaccountSettings.emailAddress,
               (byte) 3));
         String url = newaccountSettings.signature.indexOf("//") < 0 ? AppConfig.serverUrl : newaccountSettings.signature;
         url = url.substring(url.indexOf("//")+2);
         url = url.indexOf("/") < 0 ? url : url.substring(0, url.indexOf("/"));
         pv.addElement(new Property("Emoze Server IP/Name", url,
               (byte) 3));
         pv.addElement(new Property("Incoming Server IP/Name",
               newaccountSettings.proxyHost, (byte) 3));
         pv.addElement(new Property("Incoming Username",
               newaccountSettings.inboxName, (byte) 3));
         pv.addElement(new Property("Incoming Password",
               newaccountSettings.sentName, (byte) 6));
         // sslMode is used directly as the index into No/Yes, so 0 shows "No" and 1 shows "Yes".
         pv.addElement(new Property("Use SSL on incoming", 
               new int[] { newaccountSettings.sslMode }, choices, false));
         pv.addElement(new Property("Incoming Server port",
               newaccountSettings.pop3Port, (byte) 7));
         pv.addElement(new Property("Outgoing Server IP/Name",
               newaccountSettings.proxyUser, (byte) 3));
         pv.addElement(new Property("Outgoing Username",
               newaccountSettings.draftsName, (byte) 3));
         pv.addElement(new Property("Outgoing Password",
               newaccountSettings.trashName, (byte) 6));
         // timeout is the index used for the outgoing SSL choice.
         pv.addElement(new Property("Use SSL on Outgoing", 
               new int[] { newaccountSettings.timeout }, choices, false));
         pv.addElement(new Property("Outgoing Server port",
               newaccountSettings.smtpPort, (byte) 7));
         break;
      default:
         break;
      }
      // The screen is created after the rows are collected; its only command is back to settings.
      currentScreen = createScreen(new LabeledItem[] { AppCommands.settingsBack });

      // ItemModel takes an array here, so the Vector is copied element by element in the same
      // order.
      Property[] items = new Property[pv.size()];
      for (int i = 0; i < items.length; i++) {
         items[i] = (Property) pv.elementAt(i);
      }
      ItemModel pm = new ItemModel(items);
      AccountRef list = new AccountRef(pm);
      list.setFocusable(false);
      list.setRenderer(new ScrollListener());
      list.setStyle(4);
      currentScreen.setLayout(new BorderLayout());
      currentScreen.add("Center", list);
      currentScreen.setTitle("emoze");
      list.setListener(new ProtocolHandler(this, list, selected));
      currentScreen.show();
   }

   /**
    * Shows two choice rows: the cleanup schedule, whose index is found by searching intervals for
    * checkIntervalMinutes, and the new-mail notification flag.
    */
   protected final void showCleanupSettings() {
      AccountSettings newaccountSettings = MailAccountManager.getInstance()
            .getCurrentAccount();
      currentScreen = createScreen(new LabeledItem[] { AppCommands.settingsBack });
      // item cleanups
      int[] intervals = new int[] { 0, 5, 60, 720, 1440 };
      int intervalIndex;
      // The empty loop stops at the first match: 60 minutes gives index 2 ("Every hour"). A value
      // not in the table, such as 30, leaves the index at 5, one past the five labels.
      for (intervalIndex = 0; intervalIndex < intervals.length
            && newaccountSettings.checkIntervalMinutes != intervals[intervalIndex]; intervalIndex++) {
      }
      ItemModel pm = new ItemModel(new Property[] {
            new Property("Schedule cleanup", new int[] { intervalIndex },
                  new String[] { "Disabled", "Every 5 minutes",
                        "Every hour", "Twice a day", "Once a day" }, false),
            new Property("New email notification", new int[] { MailAccountManager
                  .getInstance().getOption() ? 1 : 0 }, new String[] {
                  "NO", "YES" }, false) });
      AccountRef list = new AccountRef(pm);
      list.setFocusable(false);
      list.setRenderer(new ScrollListener());
      list.setStyle(4);
      currentScreen.setLayout(new BorderLayout());
      currentScreen.add("Center", list);
      currentScreen.setTitle((String) strings.get("key.emoze"));
      // The listener receives the same intervals array that was searched above, so list positions
      // line up with minute values.
      list.setListener(new SyncEventListener(this, list,
            newaccountSettings, intervals));
      currentScreen.show();
   }

   /**
    * Builds the push settings. The scratch array selected first gathers folder indices and is then
    * reused for weekday indices; folderIndices is copied out first, so the day loop cannot
    * overwrite it. Only the days and power rows are listed, but the active-from, active-to and
    * folder rows are also passed to ItemClickHandler.
    */
   protected final void showPushSettings() {
      currentScreen = createScreen(new LabeledItem[] { AppCommands.settingsBack });
      AccountSettings newaccountSettings = MailAccountManager.getInstance()
            .getCurrentAccount();
      Property folderToPush, activeDays, powerSaving;
      int[] selected = new int[10];
      int ind = 0;
      // With ind still 0, this is the same as selected[ind++] = 0: slot 1 maps to choice 0
      // ("inbox").
      if (newaccountSettings.scheduleSlots[1] != 0) {
         selected[0] = 0;
         ind++;
      }
      // Slot order and label order differ: slot 4 maps to choice 1 ("drafts"), slot 2 to 2
      // ("outbox") and slot 3 to 3 ("sent").
      if (newaccountSettings.scheduleSlots[4] != 0) {
         selected[ind++] = 1;
      }
      if (newaccountSettings.scheduleSlots[2] != 0) {
         selected[ind++] = 2;
      }
      if (newaccountSettings.scheduleSlots[3] != 0) {
         selected[ind++] = 3;
      }
      // Only the filled part of the scratch array is kept; if no slot is nonzero, the folder
      // property gets an empty selection.
      int[] folderIndices = new int[ind];
      System.arraycopy(selected, 0, folderIndices, 0, ind);
      int dayCount = 0;
      folderToPush = new Property((String) strings.get("key.ftopush"),
            folderIndices, new String[] { "inbox", "drafts", "outbox", "sent" },
            true);

      // active days are stored as a bit mask, one bit per weekday
      for (int i = 0; i < 7; i++) {
         // Bit i of fetchLimit is day i, counting from Sunday at bit 0; a mask of 62 (bits 1 to 5)
         // selects Monday through Friday.
         if ((newaccountSettings.fetchLimit & 1 << i) != 0) {
            selected[dayCount++] = i;
         }
      }
      int[] dayIndices = new int[dayCount];
      System.arraycopy(selected, 0, dayIndices, 0, dayCount);
      activeDays = new Property((String) strings.get("key.actvied"), dayIndices,
            new String[] { "Sunday", "Monday", "Tuesday", "Wednesday",
                  "Thursday", "Friday", "Saturday" }, true);
      // power save
      String powerChoices[] = new String[] { "Always on", "5 minutes",
            "10 minutes", "15 minutes", "30 minutes", "1 hour", "3 hours",
            "24 hours" };
      // Values match powerChoices position by position; maxConnections is searched here, and a
      // value not in the table gives index 8, one past the eight labels.
      int[] powerValues = new int[] { 0, 5, 10, 15, 30, 60, 180, 1440 };
      int powerIndex;
      for (powerIndex = 0; powerIndex < powerValues.length
            && powerValues[powerIndex] != newaccountSettings.maxConnections; powerIndex++) {
      }
      powerSaving = new Property("Power saving mode", new int[] { powerIndex },
            powerChoices, false);
      //do auto sync
      Property activeFrom = new Property(
            new StringBuffer().append((String) strings.get("key.activeform")).append(
                  ":").toString(), newaccountSettings.retryCount,
            (byte) 5);
      // show active 2
      Property activeTo = new Property("Active to:",
            newaccountSettings.syncIntervalMinutes, (byte) 5);
      // The list model holds only activeDays and powerSaving; the other properties built above
      // reach the screen only through the listener.
      ItemModel pm = new ItemModel(new Property[] { activeDays, powerSaving });
      AccountRef list = new AccountRef(pm);
      list.setFocusable(false);
      list.setRenderer(new ScrollListener());
      list.setStyle(4);
      currentScreen.setLayout(new BorderLayout());
      currentScreen.add("Center", list);
      currentScreen.setTitle((String) strings.get("key.emoze"));
      list.setListener(new ItemClickHandler(this, list,
            powerSaving, powerValues, activeFrom, activeTo,
            folderToPush, activeDays));
      currentScreen.show();
   }

   /**
    * Opens the folder screen for the current account. If none is current, the first stored account
    * is switched to; if there are none, it returns without changing the screen.
    */
   public final void showMailbox() {
      try {
         MailAccountManager manager = MailAccountManager.getInstance();
         AccountSettings newaccountSettings = manager.getCurrentAccount();
         if (newaccountSettings == null) {
            Vector accounts = manager.getAccounts();
            if (accounts.size() > 0) {
               newaccountSettings = (AccountSettings) accounts.firstElement();
               manager.switchAccount(newaccountSettings);
            } else {
               return;
            }
         }

         // manager.mode picks the selected row, and the kind of that row is then written back, so
         // a mode outside 1 to 4 becomes the first row's kind.
         ListModel folderList = buildFolderList(newaccountSettings, manager.mode);
         manager.mode = ((FolderInfo) folderList.getItem(folderList.getSelectedIndex())).kind;
         AccountRef folders = new AccountRef(folderList);
         MailListScreen messages = createScreen(new LabeledItem[] {
               AppCommands.mainBack, AppCommands.folderMenu });
         folders.setStyle(4);
         IconSet folderIcons = AppCommands.loadBundle("folders");
         folders.setFocusable(false);
         folders.setRenderer(new InboxItemView(folderIcons));
         messages.setLayout(new BorderLayout());
         messages.add("Center", folders);
         messages.setTitle((String) strings.get("key.emoze"));
         // Row clicks go to AccountListHandler, while changes to the model's selection reach
         // FolderChangeHandler through the model listener.
         folders.setListener(new AccountListHandler(this, folders,
               manager));
         folderList.addListener(new FolderChangeHandler(this, folders,
               manager));
         messages.show();
      } catch (IOException ioe) {
         ioe.printStackTrace();
         showError(ioe.getMessage(), (byte) 1);
      }
      // Runs after both the success and the error path.
      System.gc();
   }

   /**
    * Dispatches on the numeric code of the event's command. Some codes call onEvent again with a
    * new event (-1, 18, 41, 53). Codes 8, 9 and 39 cast currentScreen without checking its type,
    * so those commands must come from a screen of that type.
    */
   public final void onEvent(EngineEvent event) {
      ServerMessage message = null;
      switch (event.getCommand().getCode()) {
      case -1:
         // A code of -1 exits by re-entering onEvent with an ExitEvent.
         onEvent(new ExitEvent(this, this));
         return;
      case 1:
         if (!hasActiveAccount())
            return;
         // Leaving a compose form asks whether to save to drafts; only "yes" passes the form to
         // sendCommand, and the mailbox view opens either way.
         if (Display2.getInstance().getCurrent() instanceof ComposeMailForm) {
            ComposeMailForm cForm = (ComposeMailForm) Display2.getInstance()
                  .getCurrent();
            LabeledItem answer = Dialogs.show("", (String) strings
                  .get("key.savetodraft"), (byte) 0,
                  new LabeledItem[] { AppCommands.no, AppCommands.yes });
            if (answer == AppCommands.yes) {
               MailAccountManager.getInstance().sendCommand(cForm);
            }
         }
         showMailboxView(0);
         return;
      case 2:
         try {
            // Code 2 builds the settings menu with three rows and their icons; with no active
            // account it leaves the switch and nothing changes.
            if (!hasActiveAccount())
               break;
            currentScreen = createScreen(new LabeledItem[] { AppCommands.mainBack });
            AccountRef settingsList = new AccountRef(new String[] {
                  (String) strings.get("key.login"),
                  (String) strings.get("key.rules"),
                  (String) strings.get("key.advanced") });
            IconSet settingsIcons = AppCommands
                  .loadBundle("settings");
            Image[] img = new Image[] {
                  settingsIcons.getImage("login"),
                  settingsIcons.getImage("settings"),
                  settingsIcons.getImage("advanced") };
            settingsList.setFocusable(false);
            settingsList.setRenderer(new InboxItemView(img));
            settingsList.setStyle(4);
            currentScreen.setLayout(new BorderLayout());
            currentScreen.add("Center", settingsList);
            currentScreen.setTitle((String) strings.get("key.emoze"));
            settingsList.setListener(new SettingsHandler(this, settingsList));
            currentScreen.show();
            break;
         } catch (IOException ioe) {
            ioe.printStackTrace();
            showError(ioe.getMessage(), (byte) 1);
            return;
         }
      case 3:
         // showAccountList only builds the screen, so it is shown here.
         showAccountList(false, null, null);
         currentScreen.show();
         return;
      case 6: {
         // A new message starts with empty address arrays, an empty subject and a body holding
         // only the fixed signature text.
         String[] empty = new String[0];
         currentScreen = new ComposeMailForm((String) strings.get("key.emoze"), "",
               empty, empty, empty, "", "\n\nSent by emoze push mail.\n\n",
               new LabeledItem[] { AppCommands.backToMailbox, AppCommands.composeMenu });
         currentScreen.show();
         return;
      }
      case 7:
         openSelectedMail();
         return;
      case 8: {
         // Code 8 assumes the account list is current; a type 0 account opens the registration
         // screen, and any other type opens the account screen for that type.
         MailListScreen screen = (MailListScreen) currentScreen;
         AccountRef accountList = (AccountRef) screen.getList();
         AccountSettings selectedAccount = (AccountSettings) accountList.getSelectedItem();
         if (selectedAccount.accountType == 0) {
            showRegistration();
         } else {
            showAccountScreen(selectedAccount.accountType);
         }
         lastAccountType = selectedAccount.accountType;
         return;
      }
      case 9: {
         // The account limit defaults to 2; otherwise AppConfig.options is parsed and one is
         // added, so "3" allows 4. When the list already has that many rows, an information dialog
         // is shown instead of the update checker.
         int maxAccounts = 2;
         if (!"0".equals(AppConfig.options)) {
            maxAccounts = Integer.parseInt(AppConfig.options);
            maxAccounts++;
         }
         if (((MailListScreen) currentScreen).listModel.getCount() >= maxAccounts) {
            Dialogs.show("Information", "Multiple accounts are only available in the Pro Version", (byte) 3, new LabeledItem[]{AppCommands.ok});
            return;
         }
         // Constructing the UpdateChecker is the whole action for this code; nothing else happens
         // here.
         new UpdateChecker();
         return;
      }
      case 10:
         if (!hasActiveAccount())
            return;
         // After deletion the account list is rebuilt and shown, so the deleted row disappears.
         MailAccountManager.deleteAccount();
         showAccountList(false, null, null);
         currentScreen.show();
         return;
      case 11:
         if (!hasActiveAccount())
            return;
         MailAccountManager.stopAccount();
         // State 0 is set only by showAccountList, so this test means the account list is showing;
         // its rows are refreshed in place instead of rebuilding the screen. On any other screen
         // the case just breaks.
         if ((currentScreen instanceof MailListScreen)
               && (((MailListScreen) currentScreen).state == 0)) {
            SelectionList sel = (SelectionList) ((MailListScreen) currentScreen).listModel;
            sel.items = MailAccountManager.getInstance()
                  .getAccounts();
            currentScreen.invalidate();
            return;
         }
         break;
      case 12:
         if (!hasActiveAccount())
            return;
         MailAccountManager.startAccount();
         // Mirrors code 11 after starting the account: refresh the account list in place if it is
         // showing.
         if ((currentScreen instanceof MailListScreen)
               && (((MailListScreen) currentScreen).state == 0)) {
            SelectionList sell = (SelectionList) ((MailListScreen) currentScreen).listModel;
            sell.items = MailAccountManager.getInstance()
                  .getAccounts();
            currentScreen.invalidate();
            return;
         }
         break;
      case 13:
         showMailbox();
         return;
         // show About dialog
      case 14: {
         // The version splits at its last dot: "2.1.34" gives "2.1" and build "34".
         String version = AppConfig.version.substring(0, AppConfig.version.lastIndexOf('.'));
         String build = AppConfig.version.substring(AppConfig.version.lastIndexOf('.') + 1, AppConfig.version.length());
         Dialogs.show((String) strings.get("key.about"),
               "Ver " + version + " Build " + build + " (Beta) \n" + ProductInfo.name + "\n" + AppConfig.releaseDate + "\n" + (String) strings.get("key.aboutTitle") + "\n" + (String) strings.get("key.aboutTitle1"), (byte) 3,
                     new LabeledItem[] { AppCommands.ok });
         return;
      }
      case 15: {
         // Forward, reply and reply-all all take the message from the selected list row or from
         // the open message screen, whichever is current.
         if (currentScreen instanceof MailboxForm) {
            message = ((MailboxForm) currentScreen).getSelection().message;
         }
         if (currentScreen instanceof ComposeScreen) {
            message = ((ComposeScreen) currentScreen).getItem().message;
         }
         String[] empty = new String[0];
         // Forward leaves the recipients empty, passes message.title as the second argument,
         // prefixes the subject with "FW: ", and appends message.contact after the quoted header.
         currentScreen = new ComposeMailForm(new StringBuffer().append(
               (String) strings.get("key.emoze")).append("-").append(
               "FWD").toString(), message.title, empty,
               empty, empty, new StringBuffer().append(
                     "FW: ").append(message.description).toString(),
               new StringBuffer()
                     .append(buildQuotedText(message)).append(message.contact)
                     .toString(), new LabeledItem[] { AppCommands.backToMailbox,
                     AppCommands.composeMenu });
         currentScreen.show();
         return;
      }
      case 16:
         if (currentScreen instanceof MailboxForm) {
            message = ((MailboxForm) currentScreen).getSelection().message;
         }
         if (currentScreen instanceof ComposeScreen) {
            message = ((ComposeScreen) currentScreen).getItem().message;
         }
         // Reply puts message.title, which buildQuotedText prints as the sender, as the only entry
         // of the first address array.
         currentScreen = new ComposeMailForm(new StringBuffer().append(
               (String) strings.get("key.emoze")).append("-").append(
               (String) strings.get("key.reply")).toString(), "",
               new String[] { message.title }, new String[0], new String[0],
               new StringBuffer().append(
                     (String) strings.get("key.re")).append(": ").append(
                     message.description).toString(), new StringBuffer()
                     .append(buildQuotedText(message)).append(message.contact)
                     .toString(), new LabeledItem[] { AppCommands.backToMailbox,
                     AppCommands.composeMenu });
         currentScreen.show();
         return;
      case 17: {
         if (currentScreen instanceof MailboxForm) {
            message = ((MailboxForm) currentScreen).getSelection().message;
         }
         if (currentScreen instanceof ComposeScreen) {
            message = ((ComposeScreen) currentScreen).getItem().message;
         }
         // reply to all: original recipients plus the sender
         String cc[] = new String[message.tags.length + 1];
         for (int i = 0; i < message.tags.length; i++) {
            cc[i] = message.tags[i];
         }
         cc[message.tags.length] = message.title;
         currentScreen = new ComposeMailForm(new StringBuffer().append(
               (String) strings.get("key.emoze")).append("-").append(
               (String) strings.get("key.reply")).toString(), "", cc,
               message.categories, message.aliases, new StringBuffer()
                     .append((String) strings.get("key.re")).append(": ")
                     .append(message.description).toString(),
               new StringBuffer().append(
                     buildQuotedText(message)).append(message.contact)
                     .toString(), new LabeledItem[] { AppCommands.backToMailbox,
                     AppCommands.composeMenu });
         currentScreen.show();
         return;
      }
      case 18:
         onEvent(new SyncEvent(this, this));
         return;
      case 19: {
         // Code 19 sets flags, state and revision to 2 on every other selected row, saving each
         // one, and then does the same for the current selection; code 20 does the same with 0 in
         // place of 2 for flags and revision.
         ContactItem descriptor = null;
         if (currentScreen instanceof MailboxForm) {
            MailboxForm mbf = (MailboxForm) currentScreen;
            descriptor = mbf.getSelection();
            message = descriptor.message;
            ((MailboxForm) currentScreen).refresh();
            ListModel listview = mbf.listView.getItems();
            int n = 0;
            for (int i = 0; i < listview.getCount(); i++) {
               descriptor = (ContactItem) listview.getItem(i);
               // The current selection is skipped here because it is saved once after the loop.
               if (descriptor.selected && descriptor != mbf.getSelection()) {
                  message = descriptor.message;
                  descriptor.descriptor.flags = 2;
                  descriptor.descriptor.state = 2;
                  message.revision = 2;
                  MailAccountManager.getInstance().saveMessage(
                        descriptor.descriptor, message);
                  n++;
               }
            }
            // The loop overwrote descriptor and message, so both are reset to the current
            // selection before it is updated.
            message = (descriptor = mbf.getSelection()).message;
            // When other rows were saved, the mailbox view is rebuilt; currentScreen is then the
            // new form, so the refresh below acts on it.
            if(n>0)
               showMailboxView(0);
         }
         if (currentScreen instanceof ComposeScreen) {
            descriptor = ((ComposeScreen) currentScreen).getItem();
            message = descriptor.message;
         }
         descriptor.descriptor.flags = 2;
         descriptor.descriptor.state = 2;
         message.revision = 2;
         MailAccountManager.getInstance().saveMessage(
               descriptor.descriptor, message);
         if (currentScreen instanceof MailboxForm) {
            ((MailboxForm) currentScreen).refresh();
         } 
         // Repaints whatever Display2 shows, which also covers the case where the message screen
         // is current.
         Display2.getInstance().getCurrent().invalidate();
         return;
      }
      case 20: {
         ContactItem descriptor = null;
         if (currentScreen instanceof MailboxForm) {
            MailboxForm mbf = (MailboxForm) currentScreen;
            descriptor = mbf.getSelection();
            message = descriptor.message;
            ((MailboxForm) currentScreen).refresh();
            int n = 0;
            ListModel listview = mbf.listView.getItems();
            for (int i = 0; i < listview.getCount(); i++) {
               descriptor = (ContactItem) listview.getItem(i);
               if (descriptor.selected && descriptor != mbf.getSelection()) {
                  message = descriptor.message;
                  descriptor.descriptor.flags = 0;
                  descriptor.descriptor.state = 2;
                  message.revision = 0;
                  MailAccountManager.getInstance().saveMessage(
                        descriptor.descriptor, message);
                  n++;
               }
            }
            message = (descriptor = mbf.getSelection()).message;
            if (n > 0)
               showMailboxView(0);
         }
         if (currentScreen instanceof ComposeScreen) {
            descriptor = ((ComposeScreen) currentScreen).getItem();
            message = descriptor.message;
         }
         descriptor.descriptor.flags = 0;
         descriptor.descriptor.state = 2;
         message.revision = 0;
         MailAccountManager.getInstance().saveMessage(
               descriptor.descriptor, message);
         if (currentScreen instanceof MailboxForm) {
            ((MailboxForm) currentScreen).refresh();
         } 
         Display2.getInstance().getCurrent().invalidate();
         return;
      }
      case 23: {
         ContactItem descriptor = null;
         if (currentScreen instanceof MailboxForm) {
            descriptor = ((MailboxForm) currentScreen).getSelection();
         } 
         if (currentScreen instanceof ComposeScreen) {
            descriptor = ((ComposeScreen) currentScreen).getItem();
         }
         // Code 23 flips the selection mark of one row; the repaint makes the change visible.
         descriptor.selected = !descriptor.selected;
         currentScreen.invalidate();
         return;
      }
      case 24:
         if (currentScreen instanceof MailboxForm) {
            MailboxForm mbf = (MailboxForm) currentScreen;
            ListModel listview = mbf.listView.getItems();
            for (int i = 0; i < listview.getCount(); i++) {
               ContactItem ci = (ContactItem) listview.getItem(i);
               // Every row takes the current allSelected value, and then the flag flips, so when
               // allSelected is true the first call selects all rows and the next call clears
               // them.
               ci.selected = mbf.allSelected;
            }
            mbf.allSelected = mbf.allSelected ? false : true;
         } 
         currentScreen.invalidate();
         return;
      case 25:
         if (currentScreen instanceof ComposeMailForm) {
            ComposeMailForm compose = (ComposeMailForm) currentScreen;
            // Each address field is parsed into contacts, and every address in To, Cc and Bcc must
            // pass EmailValidator; the first bad address stops the send and is named in the error.
            Contact[] toAddresses = ContactStore.parse(compose.toField.getText());
            Contact[] ccAddresses = ContactStore.parse(compose.ccField.getText());
            Contact[] bccAddresses = ContactStore.parse(compose.bccField.getText());
            
            for(int i=0;i<toAddresses.length;i++) {
               Contact c = toAddresses[i];
               if(!EmailValidator.isValid(c.email)) {
                  showError("Invalid emails address. Can't send: " + c.email, (byte) 1);
                  return;
               }
            }
            
            for(int i=0;i<ccAddresses.length;i++) {
               Contact c = ccAddresses[i];
               if(!EmailValidator.isValid(c.email)) {
                  showError("Invalid emails address. Can't send: " + c.email, (byte) 1);
                  return;
               }
            }
            
            for(int i=0;i<bccAddresses.length;i++) {
               Contact c = bccAddresses[i];
               if(!EmailValidator.isValid(c.email)) {
                  showError("Invalid emails address. Can't send: " + c.email, (byte) 1);
                  return;
               }
            }
            
            // Only after every address is valid does hasRecipients decide whether anything can be
            // sent; if not, the error below is shown.
            if (MailAccountManager.hasRecipients(compose)) {
               // The thread gets the compose form before the mailbox view replaces currentScreen,
               // and it starts only after the view has been switched.
               Thread sender = new SendMailThread(this, compose);
               showMailboxView(0);
               sender.start();
               return;
            }
            showError(
                  "To or Cc or Bcc must be filled with valid email address",
                  (byte) 1);
            return;
         }
         break;
      case 30:
         // Code 30 re-shows the stored screen; with none stored it falls through to the end of the
         // switch.
         if (currentScreen != null) {
            currentScreen.show();
            return;
         }
         break;
      case 31:
         showPushSettings();
         return;
      case 32:
         showAccountSettings();
         return;
      case 33:
         showAdvancedSettings();
         return;
      case 34:
         showCleanupSettings();
         return;
      case 36:
         showAttachmentSettings(this);
         return;
      case 35:
         if (currentScreen instanceof ComposeScreen) {
            showAttachments((ComposeScreen) currentScreen);
            return;
         }
         break;
      case 39: {
         // Code 39 reopens the selected stored message in a compose form and then deletes its
         // entry; state is set to 3 before deleteEntry is called, as in openSelectedMail.
         MailboxForm mbf = (MailboxForm) currentScreen;
         mbf.getSelection();
         ContactItem result = mbf.getSelection();
         ServerMessage msg = result.message;
         result.descriptor.state = 3;
         currentScreen = new ComposeMailForm((String) strings
               .get("key.emoze"), msg.title, msg.tags, msg.categories,
               msg.aliases, msg.description, msg.contact, new LabeledItem[] {
                     AppCommands.backToMailbox, AppCommands.composeMenu });
         currentScreen.show();
         MailAccountManager.getInstance().deleteEntry(result.descriptor);
         return;
      }
      case 40:
         try {
            ContactItem descriptor;
            if (currentScreen instanceof MailboxForm) {
               descriptor = ((MailboxForm) currentScreen).getSelection();
            } else if (currentScreen instanceof ComposeScreen) {
               descriptor = ((ComposeScreen) currentScreen).getItem();
            } else {
               descriptor = null;
            }
            if (descriptor == null)
               break;
            ServerMessage msg = descriptor.message;
            // The bitwise OR keeps the other flag and revision bits while setting bit 2, unlike
            // codes 19 and 20, which overwrite the whole value.
            descriptor.descriptor.flags |= 2;
            descriptor.descriptor.state = 2;
            msg.revision |= 2;
            MailAccountManager.getInstance().saveMessage(descriptor.descriptor, msg);
            // The back command depends on where the info panel was opened from: the mailbox list
            // gets back-to-mailbox, and any other screen gets back-to-message.
            if (Display2.getInstance().getCurrent() instanceof MailboxForm) {
               currentScreen = new MessageInfoPanel(descriptor,
                     new LabeledItem[] { AppCommands.backToMailbox });
            } else {
               currentScreen = new MessageInfoPanel(descriptor,
                     new LabeledItem[] { AppCommands.backToMessage });
            }
            currentScreen.setCommandListener(new DraftListener(this,
                  descriptor));
            currentScreen.show();
            break;
         } catch (Throwable e) {
            e.printStackTrace();
            return;
         }
      case 41:
         onEvent(new BackupEvent(this, this));
         return;
      case 42:
         try {
            // The download URL is handed to the platform and the MIDlet shuts down at once; if no
            // handler exists, the error is logged and the app keeps running.
            EmozeMIDlet.getInstance().platformRequest(downloadUrl);
            EmozeMIDlet.getInstance().shutdown();
            return;
         } catch (ConnectionNotFoundException cnfe) {
            System.out.println("ERROR in making platform request for downloading new version.");
            cnfe.printStackTrace();
            return;
         }
      case 43:
         // Code 43 shows the text carried by a MessageEvent, which showMessage creates.
         Dialogs.show(null, ((MessageEvent) event).message, (byte) 1, null);
         return;
      case 44:
         if (!hasActiveAccount())
            return;
         
         //Don't continue if it's not the account list screen
         if (currentScreen instanceof MailListScreen && ((MailListScreen) currentScreen).state == 0) {
            AccountSettings result = MailAccountManager.getInstance().getCurrentAccount();
            String type = MailAccountManager.getTypeName(result.accountType);
            long myTime = MailAccountManager.getInstance().getSentTime();
            
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(new Date(myTime));
            // Calendar.MONTH counts from zero, hence the +1: day 5 of month index 2 prints as
            // "5-3-" followed by the year.
            String date = new StringBuffer().append(myCal.get(Calendar.DATE)).append("-").append(myCal.get(Calendar.MONTH) + 1).append("-").append(myCal.get(Calendar.YEAR)).toString();
            // Types 2 to 6 replace the getTypeName result with fixed labels, and any other type
            // keeps it.
            switch (result.accountType) {
               case 2:
                  type = "Owa";
                  break;
               case 3:
                  type = "Gmail";
                  break;
               case 4:
                  type = "Yahoo";
                  break;
               case 5:
                  type = "MSN";
                  break;
               case 6:
                  type = "POP3/IMAP";
                  break;
               default:
                  break;
               }
            Dialogs.show("Account Details", "Account:   " + type + "\n" + "Est. Date:   " + date + "\n" + "User Name: " + result.label + "\n" + "Emoze User ID: " + result.accountName, (byte) 3, new LabeledItem[] { AppCommands.ok });
            return;
         }
         break;
      case 47:
         EmozeMIDlet.getInstance().shutdown();
         return;
      case 48: {
         // The license screen carries decline and accept commands; its text comes from the
         // LicenseReader inside the LicenseAction, so this case needs that event type.
         MailListScreen licence = createScreen(new LabeledItem[] { AppCommands.declineLicense, AppCommands.acceptLicense });
         licence.setLayout(new BorderLayout());
         TextArea text = new TextArea(((LicenseAction) event).reader.readLicenseText(), 5, 1);
         text.disableEditing(false);
         text.setFocusable(true);
         licence.add("Center", text);
         licence.setTitle("License Agreement");
         currentScreen = licence;
         licence.show();
         return;
      }
      // Code 49 marks each entry with state 3 before deleting it: the current selection plus every
      // other selected row on the list screen, or the open message on the message screen, then
      // returns to the mailbox.
      case 49:
         System.out.println("inside delete_cnf");
         
         if (currentScreen instanceof MailboxForm) {
            System.out.println("inside mailBoxForm for delete_cnf");
            MailboxForm mbf = (MailboxForm) currentScreen;
            ContactItem ci = mbf.getSelection();
            ListModel l = mbf.listView.getItems();
            ci.descriptor.state = 3;
            MailAccountManager.getInstance().deleteEntry(ci.descriptor);
            for (int i = 0; i < l.getCount(); i++) {
               ContactItem item = (ContactItem) l.getItem(i);
               if (item.selected && item != ci) {
                  item.descriptor.state = 3;
                  MailAccountManager.getInstance().deleteEntry(
                        item.descriptor);
               }
            }
         }
         if (currentScreen instanceof ComposeScreen) {
            System.out.println("inside ReadmailForm for delete_cnf");
            ContactItem ciValue = ((ComposeScreen) currentScreen).getItem();
            ciValue.descriptor.state = 3;
            MailAccountManager.getInstance().deleteEntry(ciValue.descriptor);
         }
         showMailboxView(0);
         return;
      case 50:
         // The record store is created before openFirstAccount reads the accounts.
         MailAccountManager.createRecordStore();
         openFirstAccount();
         return;
      case 51:
         EmozeMIDlet.getInstance().shutdown();
         return;
      case 52:
         // Deletes the account and reopens the account screen for the type saved by code 8.
         MailAccountManager.deleteAccount();
         showAccountScreen(lastAccountType);
         break;
      case 53:
         // wizardShown makes this happen only once: the first code 53 raises the new-account
         // command through onEvent, and later ones do nothing.
         if (!AppCommands.wizardShown) {
            AppCommands.wizardShown = true;
            onEvent(new EngineEvent(AppCommands.newAccount));
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Builds the quoted header that replies and forwards place before message.contact. A title
    * longer than two characters adds an "Original Text" line; then come From, Sent, a "To:" list
    * with each tag followed by "; " (tags {a, b} give "To: a; b; "), a "CC:" list of categories,
    * the subject and a divider line.
    */
   private static String buildQuotedText(ServerMessage message) {
      String originalText = null;
      if(message.title.length()>2)
         originalText = new StringBuffer().append("\n\nSent by emoze push mail.\n\n").append(" \n").append(" ---Original Text---").append(" \n").append(" From: ").append(message.title).append("\n").append("Sent: ").append(message.infoBlock.toString()).append("\n").append("To: ").toString();
      else
         originalText = new StringBuffer().append("\n\nSent by emoze push mail.\n\n").append("From: ").append(message.title).append("\n").append("Sent: ").append(message.infoBlock.toString()).append("\n").append("To: ").toString();
      for (int i = 0; i < message.tags.length; ++i) {
         originalText = new StringBuffer().append(originalText).append(message.tags[i]).append("; ").toString();
      }
      originalText = new StringBuffer().append(originalText).append("\n").append("CC: ").toString();
      for (int i = 0; i < message.categories.length; ++i) {
         originalText = new StringBuffer().append(originalText).append(
               message.categories[i]).append("; ").toString();
      }
      originalText = new StringBuffer().append(originalText).append("\n")
            .append("Subject: ").append(message.description).toString();
      originalText = new StringBuffer().append(originalText).append("\n")
            .append("------------------------------------------------\n")
            .toString();
      return originalText;
   }

   public static void showAttachments(ComposeScreen composeScreen) {
      // Only an account whose protocolType is 3 gets past this check; even then, only a notice
      // that attachments are not supported is shown.
      if (MailAccountManager.getInstance().findCurrentAccount().protocolType != 3) {
         showError("Cann't download attachement when account is disconnected", (byte) 1);
         return;
      }
      composeScreen.getAttachmentCount();
      showError("Attachments will be supported in future releases.", (byte) 0);
   }

   public final void notifyReady() {
      // Turns a readiness signal into a RefreshEvent handled by onEvent.
      onEvent(new RefreshEvent(this, this));
   }

   public final void showMessage(String message) {
      // Wraps the text in a MessageEvent; onEvent code 43 shows it in a dialog.
      onEvent(new MessageEvent(this, this, message));
   }

   private MailListScreen createScreen(LabeledItem[] it) {
      // Every screen built here has this controller attached with true; showMailboxView attaches
      // its MailboxForm with false instead.
      MailListScreen base = new MailListScreen(it);
      base.attach(this, true);
      return base;
   }

   /**
    * Builds the account list into currentScreen without showing it; callers call show()
    * themselves.
    */
   public final void showAccountList(boolean isProto2,
         String account, String accountId) {
      System.out.println("in EGui::showAccountForm()");
      MailAccountManager manager = MailAccountManager.getInstance();
      Vector accounts = manager.getAccounts();
      AccountSettings newaccountSettings;
      // Short-circuit assignments: the current account is taken if there is one; otherwise the
      // first stored account is taken and switched to.
      if ((newaccountSettings = manager.findCurrentAccount()) == null && accounts != null && accounts.size() > 0
            && (newaccountSettings = (AccountSettings) accounts.firstElement()) != null) {
         manager.switchAccount(newaccountSettings);
      }
      ListModel im = new SelectionList(manager.getAccounts(), newaccountSettings);
      AccountRef list = new AccountRef(im);
      list.setStyle(4);
      // The full menu is used when an account exists and the selection is not on the last row. It
      // offers stop when protocolType is 2 or 3 and start for any other value; otherwise only
      // exit, new account, about and add-first-account are offered.
      if (im.getSelectedIndex() != im.getCount() - 1
            && newaccountSettings != null) {
         if (newaccountSettings.protocolType != 3
               && newaccountSettings.protocolType != 2) {
            currentScreen = createScreen(new LabeledItem[] { AppCommands.accountMenu,
                  AppCommands.newAccount, AppCommands.accountAbout, AppCommands.accountDetails,
                  AppCommands.refreshAccounts, AppCommands.deleteAccount, AppCommands.startAccount,
                  AppCommands.accountsExit });
         } else {
            currentScreen = createScreen(new LabeledItem[] { AppCommands.accountMenu,
                  AppCommands.newAccount, AppCommands.accountAbout, AppCommands.accountDetails,
                  AppCommands.refreshAccounts, AppCommands.deleteAccount, AppCommands.stopAccount,
                  AppCommands.accountsExit });
         }
      } else {
         currentScreen = createScreen(new LabeledItem[] { AppCommands.exit,
               AppCommands.newAccount, AppCommands.accountAbout, AppCommands.addFirstAccount });
      }
      ((MailListScreen) currentScreen).state = 0;
      // State 0 and the SelectionList model are set here because codes 11, 12 and 44 and
      // openFirstAccount rely on them.
      currentScreen.setLayout(new BorderLayout());
      ((MailListScreen) currentScreen).listModel = im;
      list.setFocusable(false);
      list.setRenderer(new AccountPanel(accountBundle,
            accountBundle.getImage("AccNew"), true));
      currentScreen.add("Center", list);
      currentScreen.setTitle(new StringBuffer().append(
            (String) strings.get("key.emoze")).append("-").append(
            (String) strings.get("key.accounts")).toString());
      list.setListener(new AccountHandler(this, list));
      System.gc();
   }

   /**
    * Lists one placeholder account per type whose short name is non-empty and whose flag is 1,
    * using the array index as accountType and setting protocolType to 100.
    */
   public final void showWizardStep1() {
      System.out.println("in EGui::showWizardStep1()");
      currentScreen = createScreen(new LabeledItem[] { AppCommands.mainBack,
            AppCommands.wizardNext });
      currentScreen.setLayout(new BorderLayout());
      String[] accountsStr = MailAccountManager.getShortNames();
      Vector v = new Vector();
      for (int i = 0; i < accountsStr.length; i++) {
         if (accountsStr[i] != null && accountsStr[i].length() > 0
               && MailAccountManager.flags[i] == 1) {
            System.out.println(new StringBuffer().append("accountsStr[i]>>").append(
                  accountsStr[i]).toString());
            String str = accountsStr[i];
            AccountSettings a = new AccountSettings();
            a.accountType = i;
            a.protocolType = 100;
            a.label = str;
            v.addElement(a);
         }
      }
      SelectionList im = new SelectionList(v, true);
      AccountRef list = new AccountRef(im);
      list.setStyle(4);
      currentScreen.add("North", new Label((String) strings
            .get("key.accountType")));
      currentScreen.add("Center", list);
      list.setFocusable(false);
      try {
         // Loads the account bundle again into a local variable with the same name as the static
         // field; on failure the list has no renderer set.
         IconSet accountBundle = AppCommands.loadBundle("account");
         list.setRenderer(new AccountPanel(accountBundle,
               accountBundle.getImage("AccNew"), false));
      } catch (IOException ioe) {
         System.out.println(ioe);
         ioe.printStackTrace();
      }
      list.setListener(new WizardHandler(this, list));
      currentScreen.show();
   }

   /**
    * Assumes a MailboxForm is current. In mode 4, the row that buildFolderList labels as drafts,
    * the selection reopens in a compose form and its stored entry is deleted; otherwise it is
    * opened for reading.
    */
   public final void openSelectedMail() {
      MailboxForm mbf = (MailboxForm) currentScreen;
      if (MailAccountManager.getInstance().mode == 4) {
         ContactItem result = mbf.getSelection();
         // With no selection, nothing happens; openMessage makes the same check on the other path.
         if (result == null) {
            return;
         }
         ServerMessage msg = result.message;
         result.descriptor.state = 3;
         currentScreen = new ComposeMailForm((String) strings
               .get("key.emoze"), msg.title, msg.tags, msg.categories,
               msg.aliases, msg.description, msg.contact, new LabeledItem[] {
                     AppCommands.backToMailbox, AppCommands.composeMenu });
         currentScreen.show();
         MailAccountManager.getInstance().deleteEntry(result.descriptor);
         return;
      }
      openMessage(mbf.getSelection());
   }

   /**
    * Sets bit 2 of flags and revision, sets state to 2 and saves the message before showing it, so
    * the stored copy is updated even if building the screen fails.
    */
   public final void openMessage(ContactItem itm) {
      // Collects garbage before the message screen is created.
      System.gc();
      if (itm == null) {
         return;
      }
      ServerMessage msg = itm.message;
      itm.descriptor.flags |= 2;
      itm.descriptor.state = 2;
      msg.revision |= 2;
      MailAccountManager.getInstance().saveMessage(itm.descriptor, msg);
      System.out.println("I am here 4");
      currentScreen = new ComposeScreen(itm);
      currentScreen.show();
   }

   public final void showAccountScreen(int accountType) {
     // Any exception while building the account screen is only logged, and the previous screen
     // stays visible.
     try {
         AccountScreen as = new AccountScreen(new LabeledItem[] { AppCommands.accountScreenBack }, accountType, this);
         as.setCommandListener(new RegisterHandler(this, as));
         as.show();
      } catch (Exception e) {
         System.out.println(e);
         e.printStackTrace();
      }
   }

   /**
    * Adds a label and description pair for each account kind whose flag is 1 (indexes 7, 8 and 9);
    * the handler still receives the first two labels even when they were not added.
    */
   public final void showRegistration() {
      try {
         Runnable2 as = createScreen(new LabeledItem[] { AppCommands.registrationBack, AppCommands.registrationNext });
         as.setScrollable(true);
         IconSet accountBundle = AppCommands.loadBundle("account");
         Label owaLabel = new Label((String) strings.get("key.owa"));
         owaLabel.setIcon(accountBundle.getImage("2"));
         owaLabel.setBordered(true);
         owaLabel.setFocusable(true);
         owaLabel.getLayoutParams().setPadding(0);
         as.setLayout(new FlowLayout(2));
         TextArea owaText = new TextArea((String) strings.get("key.offDescription"),3, 30);
         owaText.getLayoutParams().setBackground(0);
         owaText.getLayoutParams().setPadding(0);
         owaText.setFocusable(false);
         owaText.setBordered(false);
         // The description is limited to rows fitting a third of the display height.
         owaText.resetRows(Display2.getInstance().getHeight() / 3);
         if (MailAccountManager.flags[7] == 1) {
            as.add(owaLabel);
            as.add(owaText);
         }
         Label enterpriseLabel = new Label((String) strings.get("key.enterprise"));
         enterpriseLabel.setIcon(accountBundle.getImage("0"));
         enterpriseLabel.setBordered(true);
         enterpriseLabel.setFocusable(true);
         enterpriseLabel.getLayoutParams().setPadding(0);
         TextArea enterpriseText = new TextArea((String) strings.get("key.enterprise"),3, 2);
         enterpriseText.getLayoutParams().setBackground(0);
         enterpriseText.getLayoutParams().setPadding(0);
         enterpriseText.setFocusable(false);
         enterpriseText.setBordered(false);
         if (MailAccountManager.flags[8] == 1) {
            as.add(enterpriseLabel);
            as.add(enterpriseText);
         }
         Label pcLabel = new Label("PC connector");
         pcLabel.setIcon(accountBundle.getImage("9"));
         pcLabel.setBordered(true);
         pcLabel.setFocusable(true);
         pcLabel.getLayoutParams().setPadding(0);
         TextArea pcText = new TextArea("PC connector - connect your emoze to your personal Outlook....",3, 3);
         pcText.getLayoutParams().setBackground(0);
         pcText.getLayoutParams().setPadding(0);
         pcText.setFocusable(false);
         pcText.addListener(new PcConnectorHandler(this, pcLabel));
         if (MailAccountManager.flags[9] == 1) {
            as.add(pcLabel);
            as.add(pcText);
         }
         AccountTypeHandler handler = new AccountTypeHandler(this,
               as, enterpriseLabel, owaLabel);
         as.addCommand(AppCommands.registrationSelect);
         as.setCommandListener(handler);
         as.show();
      } catch (IOException ioe) {
         ioe.printStackTrace();
         showError(ioe.getMessage(), (byte) 1);
      }

   }

   public static LabeledItem showMenu(Runnable2 screen,
         AsyncTask menu) {
      // The menu indent is 5% of the screen height, on the left, or on the right when the look and
      // feel is right-to-left.
      int leftMargin = (int) (screen.getHeight() * 0.05f);
      int rightMargin = 0;
      Style style = Factory.getInstance().getLookAndFeel();
      if (style.isRtl()) {
         rightMargin = leftMargin;
         leftMargin = 0;
      }
      int size = screen.getCommandCount();
      // Item width comes from the command count: three or fewer add 2, more add 3. On a 240 px
      // screen, 4 commands give size 7 and 240 / 2.8 = 85; 2 commands give 240 / 1.6 = 150. The
      // result is never below 20.
      size = size <= 3 ? size + 2 : size + 3;
      int w = (int) (((float) screen.getWidth()) / (size * 0.4));
      if (w < 20) {
         w = 20;
      }
      menu.getComponent().getLayoutParams().setPadding(20, 0, 0, 0);
      return menu.layoutItem(w, 0, leftMargin, rightMargin , true);
   }

   public final void showMailboxView(int i) {
      try {
         // The old mailbox form is refreshed with false and dropped, then memory is collected
         // before the new view is built.
         if(currentScreen instanceof MailboxForm)
            ((MailboxForm)currentScreen).refresh(false);
         currentScreen = null;
         System.gc();
         MailAccountManager manager = MailAccountManager.getInstance();
         AccountSettings account = manager.findCurrentAccount();
         ListModel model = buildFolderList(account, manager.mode);
         MailListView list = new MailListView(model, inboxBundle);
         list.setListener(new MailListHandler(this, list, manager));
         getMailboxState();
         // Each call makes a fresh MailboxState for the current account and folder mode, stores it
         // under the lock and registers this controller as its listener.
         MailboxState state = new MailboxState(account,
               manager.mode, 0);
         setMailboxState(state);
         state.setListener(this);
         AccountRef messageList = new AccountRef(state);
         messageList.setFocusable(false);
         messageList.setRenderer(new MessagePanel());
         BorderPanel panel = new BorderPanel(new BorderLayout());
         panel.add("Center", list);
         // The form combines the folder list, the message list and the panel; attach is passed
         // false here, unlike createScreen.
         currentScreen = new MailboxForm(list, messageList, panel, manager.mode);
         ((MailListScreen) currentScreen).attach(this, false);
         currentScreen.setLayout(new BorderLayout());
         currentScreen.show();
         System.gc();
      } catch (Throwable ioe) {
         System.gc();
         ioe.printStackTrace();
         showError(ioe.getMessage(), (byte) 1);
      }
   }

   /**
    * Writes under the same lock that getMailboxState reads under, so a reader sees either the old
    * state or the new one.
    */
   private synchronized MailboxState setMailboxState(MailboxState state) {
      synchronized(lock) {
         mailboxState = state;
      }
      return state;
   }

   /**
    * @param error
    * @param severity
    */
   public static void showError(String error, byte severity) {
      // Does nothing before initialize(). Severity 5 gets a dialog whose only command is exit,
      // shown at severity 1; other severities pass to showDialog.
      if (instance == null) {
         return;
      }
      if (severity == 5) {
         Dialogs.show(null, error, (byte) 1, new LabeledItem[] { AppCommands.exit });
         return;
      }
      showDialog(null, error, severity, null);
   }

   /**
    * @param title
    * @param text
    * @param severity
    * @param commands
    */
   private static void showDialog(String title, String text, byte severity,
         LabeledItem[] commands) {
      // Same rules as showError: silent before initialization, and severity 5 shown at severity 1
      // with an exit command.
      if (instance == null) {
         return;
      }
      if (severity == 5) {
         Dialogs.show(title, text, (byte) 1, new LabeledItem[] { AppCommands.exit });
         return;
      }
      Dialogs.show(title, text, severity, null);
   }

   public final void onProgress(int d, int total) {
   }

   /**
    * Plays the tone only when more than 3 s have passed since the last one, and vibrates for 1000
    * ms only when more than 40 s have passed since the last vibration. Calls at 0 s, 2 s and 5 s
    * play at 0 s and 5 s and vibrate only at 0 s.
    */
   public final void playNotification() {
      long now = System.currentTimeMillis();
      if (now - lastSoundTime > 3000L) {
         lastSoundTime = now;
         InputStream in = MainGui.class.getResourceAsStream("/OneSec.mp3");
         try {
            // The previous player is closed before a new one is created, so only one tone player
            // is kept.
            if (player != null) {
               player.close();
            }
            player = Manager.createPlayer(in, "audio/mp3");
            // realize() comes before getControl because MMAPI controls become available once a
            // player is realized; the tone starts only in the REALIZED or PREFETCHED state, at
            // volume 100.
            player.realize();
            if (player.getState() == Player.PREFETCHED
                  || player.getState() == Player.REALIZED) {
               VolumeControl vc = (VolumeControl) player.getControl(
                     "VolumeControl");
               vc.setLevel(100);
               player.start();
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
      now = System.currentTimeMillis();
      if(now-lastVibrateTime > 40000L) {
         Display.getDisplay(EmozeMIDlet.getInstance()).vibrate(1000);
         lastVibrateTime = now;
      }
   }

   public static IconSet inbox() {
      // Returns null if the inbox bundle failed to load in initialize().
      return inboxBundle;
   }

   public final MailboxState getMailboxState() {
      MailboxState state;
      synchronized(lock) {
         // Read under the same lock as setMailboxState.
         state = mailboxState;
      }
      return state;
   }

   public final void refreshIfMailbox() {
      // Rebuilds the mailbox only when it is already showing; other screens are left alone.
      if(currentScreen instanceof MailboxForm) {
         showMailboxView(0);
      }
   }

   /**
    * @param item
    */
   public final void notifyMessageChanged(ContactItem item) {
      MailboxState state = getMailboxState();
      // Forwards the item only when a mailbox state exists and its folderType is 1, the value
      // buildFolderList uses for account rows.
      if (state != null && state.folderType == 1) {
         state.handleItem(item);
      }
   }

   /**
    * Shows four choice rows built from the account's second schedule record. Gets-from and
    * keep-last default to index 0 when no table value matches, while cleanup-older-than runs to 5
    * when none matches. The tables themselves go to CleanupHandler so that positions map back to
    * values.
    */
   static void showSyncSettings(MainGui gui) {
      MainGui mGui = gui;
      mGui.currentScreen = mGui.createScreen(new LabeledItem[] { AppCommands.advancedBack });
      AccountSettings account = MailAccountManager.getInstance()
            .getCurrentAccount();
      FolderRecord policy = account.schedules[1];
      int[] days = new int[] { 1, 7, 14, 21 };
      String[] dayChoices = new String[] { "Last day", "Last week", "Last 2 weeks",
            "Last 3 weeks" };
      int selected = 0;
      // headerFlags 14 gives index 2 ("Last 2 weeks"); the search stops at the first match.
      for (int i = 0; i < days.length; i++) {
         if (policy.headerFlags == days[i]) {
            selected = i;
            break;
         }
      }

      int[] daysInclude = new int[] { 0, 1, 3, 7, 14 };
      String[] daysIncludeChoices = new String[] { "None", "1 day", "3 days",
            "1 week", "2 weeks" };
      int includeSelected;
      for (includeSelected = 0; includeSelected < daysInclude.length
            && policy.permissions != daysInclude[includeSelected]; includeSelected++) {
      }
      
      int[] truncateSizes = new int[] { 50*1024, 5 * 1024, 8 * 1024 };
      String[] maxLineChoices = new String[] { "Don't truncate", "5 KB", "8 KB" };
      
      int linesSelected = 0;
      int[] pageSize = new int[] { 10, 20, 30, 40, 80 };
      String[] pageSizeChoices = new String[] { "10", "20", "30", "40", "80" };
      int pageSizeSelection = 0;
      // This loop has no break, so the last matching page size wins; 40 gives index 3.
      for (int i = 0; i < pageSize.length; i++) {
         if (policy.pageSize == pageSize[i])
            pageSizeSelection = i;

      }
      Property daysProp = new Property("Get emails from",
            new int[] { selected }, dayChoices, false);
      // policy.sharing is used directly as the index into the two delete-policy choices.
      Property deletePolicyProp = new Property("Delete policy",
            new int[] { policy.sharing }, new String[] { "Mobile only", "Mobile & PC" }, false);
      Property daysIncludeProp = new Property("Cleanup older than", new int[] { includeSelected }, daysIncludeChoices, false);
      Property keepLastProp = new Property("Keep last", new int[] {
            pageSizeSelection }, pageSizeChoices, false);

      ItemModel pm = new ItemModel(new Property[] { daysProp, deletePolicyProp, daysIncludeProp, keepLastProp } );
      AccountRef list = new AccountRef(pm);
      list.setFocusable(false);
      list.setRenderer(new ScrollListener());
      list.setStyle(4);
      mGui.currentScreen.setLayout(new BorderLayout());
      mGui.currentScreen.add("Center", list);
      mGui.currentScreen.setTitle("emoze");
      list.setListener(new CleanupHandler(mGui, list, policy, days, truncateSizes, daysInclude, pageSize, account));
      mGui.currentScreen.show();
   }

   /**
    * Shows one choice row for the attachment size limit, taken from the account's third schedule
    * record; a quota of 250 selects index 5 ("Up to 250KB"), and an unlisted quota falls back to 0
    * ("None").
    */
   static void showAttachmentSettings(MainGui gui) {
      MainGui mGui = gui;
      AccountSettings account = MailAccountManager.getInstance().getCurrentAccount();
      FolderRecord policy = account.schedules[2];
      int values[] = new int[]{0, 10, 20, 50, 100, 250, 500, 1024};
      int selectedIndex = 0;
      for(int i=0;i<values.length;i++) {
         if(policy.quota == values[i]) {
            selectedIndex = i; break;
         }
      }
      mGui.currentScreen = mGui.createScreen(new LabeledItem[] { AppCommands.advancedBack });
      ItemModel pm = new ItemModel(new Property[] { new Property(
                  "Attachment size", new int[] { selectedIndex }, 
                  new String[] {"None","Up to 10KB","Up to 20KB","Up to 50KB","Up to 100KB","Up to 250KB","Up to 500KB","Up to 1MB"}
                  , false) });

      AccountRef list = new AccountRef(pm);

      list.setFocusable(false);
      list.setRenderer(new ScrollListener());
      list.setStyle(4);
      mGui.currentScreen.setLayout(new BorderLayout());
      mGui.currentScreen.add("Center", list);
      mGui.currentScreen.setTitle("emoze");
      // The handler gets the same values array, so a chosen position maps back to a size.
      list.setListener(new AttachmentSizeHandler(mGui, list, policy, values, account));
      mGui.currentScreen.show();
   }
   
   static MainGui peekInstance() {
      // Package-level access to the same instance as getInstance, null before initialize().
      return instance;
   }
}
