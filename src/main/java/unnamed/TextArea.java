package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public class TextArea extends Component {
   private int maxRows;
   private int columns;
   private int cachedWidth;
   private Vector lineCache;
   private Vector listeners;
   private String text;
   private int width;
   private boolean autoGrow;
   private static boolean debugMode;
   private int constraints;
   private boolean editable;
   private boolean pendingClick;
   private static int defaultWidth;
   private static boolean measureOnly;
   private static String componentName;
   private int padding;

   public TextArea(int rows, int columns) {
      this("", defaultWidth, rows, columns, 0);
   }

   public TextArea(String text, int rows, int columns) {
      this(text, defaultWidth, rows, columns, 0);
   }

   public TextArea(String text, int maxWidth) {
      this(text, maxWidth, 1, 1, 0);
   }

   public TextArea(String text) {
      this(text, Math.max(defaultWidth, text.length()), 1, 1, 0);
   }

   public TextArea() {
      this("");
   }

   private TextArea(String text, int width, int maxRows, int columns, int padding) {
      this.listeners = null;
      this.autoGrow = true;
      this.pendingClick = false;
      this.constraints = 0;
      this.editable = true;
      this.text = "";
      this.width = defaultWidth;
      this.maxRows = 1;
      this.columns = 1;
      this.cachedWidth = -1;
      this.padding = 2;
      this.width = width;
      this.setText(text);
      this.constraints = 0;
      this.maxRows = maxRows;
      this.columns = columns;
      this.setScrollable(true);
      this.setBordered(true);
      this.setFocusable(true);
   }

   public final void setConstraints(int constraints) {
      this.constraints = constraints;
   }

   public final int getConstraints() {
      return this.constraints;
   }

   public void setText(String text) {
      this.text = text != null ? text : "";
      this.setNeedsLayout(true);
      if (this.width < this.text.length()) {
         this.width = this.text.length() + 1;
      }

      this.lineCache = null;
      this.clearLayout();
   }

   public final String getText() {
      return this.text;
   }

   public final void disableEditing(boolean flag) {
      this.editable = false;
   }

   public final void setMaxWidth(int width) {
      this.width = width;
   }

   public void handleKeyPress(int keyCode) {
      super.handleKeyPress(keyCode);
      int keyAction = Display2.getInstance().getGameAction(keyCode);
      this.pendingClick = keyAction == Canvas.FIRE;
      Rect newScrollPos = new Rect(getScrollX(), getScrollY(), getWidth(), getHeight());
      Border border = getLayoutParams().getFont();
      if (keyAction == Canvas.DOWN) {
         // scroll one line further while text remains below the visible area
         if (getScrollY() + getHeight() < (this.padding + getLayoutParams().getFont().getHeight()) * this.getLineCount()) {
            newScrollPos.setY(newScrollPos.getY() + border.getHeight() + this.padding);
            scrollRectToVisible(newScrollPos, this);
            return;
         }

         setHandlesInput(false);
      } else if (keyAction == Canvas.UP) {
         if (getScrollY() > 0) {
            newScrollPos.setY(Math.max(0, newScrollPos.getY() - border.getHeight() - this.padding));
            scrollRectToVisible(newScrollPos, this);
            return;
         }

         setHandlesInput(false);
      }

   }

   protected final void refresh() {
      this.startEditing();
   }

   protected final boolean isScrollable() {
      return this.editable;
   }

   public void handleKeyRelease(int keyCode) {
      int keyAction = Display2.getInstance().getGameAction(keyCode);
      TextArea holder = this;
      if (holder.editable && holder.pendingClick && keyAction == Canvas.FIRE) {
         holder.pendingClick = false;
         holder.startEditing();
      }

   }

   public final boolean isOverflowing() {
      return (this.padding + getLayoutParams().getFont().getHeight()) * this.getLineCount() > getHeight();
   }

   protected final void paintScrollbar(Graphics graphics) {
      int totalHeight = (this.padding + getLayoutParams().getFont().getHeight()) * this.getLineCount();
      float startFraction = (float)this.getScrollY() / (float)totalHeight;
      float endFraction = (float)this.getHeight() / (float)totalHeight;
      Factory.getInstance().getLookAndFeel().drawScrollbar(graphics, this, startFraction, endFraction);
   }

   void startEditing() {
      TextArea holder = this;
      if (holder.editable) {
         this.openEditor();
      }

   }

   final void openEditor() {
      Display2.getInstance().editText(this, this.width, this.constraints, this.text);
   }

   public final void setSize(int width, int height) {
      super.setSize(width, height);
   }

   final void updateScrollState() {
      super.updateScrollState();
      this.setHandlesInput(this.isOverflowing());
   }

   void onHide() {
      super.onHide();
      this.setHandlesInput(false);
   }

   public final int getColumns() {
      return this.columns;
   }

   public final int getMaxRows() {
      return this.maxRows;
   }

   public final void resetRows(int rows) {
      this.setNeedsLayout(true);
      this.maxRows = rows;
   }

   protected String getComponentName() {
      return componentName;
   }

   final void onLayout() {
      super.onLayout();
      this.wrapText();
   }

   // Splits the text into lines that fit the current width; the result is cached per width
   private Vector wrapText() {
      if (this.lineCache == null || this.cachedWidth != this.getWidth()) {
         TextArea holder = this;
         long currentTime = System.currentTimeMillis();
         holder.lineCache = new Vector();
         holder.cachedWidth = holder.getWidth();
         if (holder.maxRows == 1) {
            Vector newCache = holder.lineCache;
            newCache.addElement(holder.text);
         } else if (holder.text != null && !holder.text.equals("")) {
            char[] charBuffer = holder.text.toCharArray();
            Border border = holder.getLayoutParams().getFont();
            int letterWidth = border.getAdvance('W');
            int maxWidth;
            if ((maxWidth = holder.getWidth() - holder.getLayoutParams().getPadding(3) - holder.getLayoutParams().getPadding(1) - holder.getLayoutParams().getMargin(3) - holder.getLayoutParams().getMargin(1)) <= 0) {
               maxWidth = Math.min(10, holder.columns) * letterWidth;
            }

            int charsPerLine = Math.max(1, maxWidth / letterWidth);
            int startPos = 0;
            int endPos = charsPerLine;
            int length;
            if ((length = charBuffer.length) / charsPerLine > Math.max(2, holder.maxRows)) {
               // leave room for the scrollbar
               maxWidth -= Factory.getInstance().getLookAndFeel().getScrollbarWidth();
            }

            if (length <= charsPerLine) {
               holder.lineCache.addElement(new String(charBuffer));
            } else {
               for(; endPos < length; endPos = startPos) {
                  if (endPos > length) {
                     endPos = length;
                  }

                  int breakPos = -1;
                  String line = "";
                  int fitEnd = endPos;
                  int j;
                  for(j = endPos; j < length; ++j) {
                     int lineLength = j - startPos + 1;
                     if (!(lineLength * letterWidth < maxWidth || border.getCharsWidth(charBuffer, startPos, lineLength) < maxWidth)) {
                        break;
                     }

                     char c;
                     if ((c = charBuffer[j]) == ' ' || c == '\n' || c == '\t') {
                        breakPos = j;
                     }

                     ++fitEnd;
                  }

                  if (j == length || charBuffer[j] == ' ' || charBuffer[j] == '\n') {
                     breakPos = j;
                  }

                  if (breakPos != -1) {
                     int newline;
                     if ((newline = indexOfChar(charBuffer, '\n', startPos + 1)) > -1 && newline < breakPos) {
                        breakPos = newline;
                     }

                     line = new String(charBuffer, startPos, breakPos - startPos);
                     startPos = breakPos + 1;
                  } else {
                     for(int k = endPos; breakPos == -1 && k >= startPos; --k) {
                        char c;
                        if ((c = charBuffer[k]) == ' ' || c == '\n' || c == '\t') {
                           breakPos = k;
                           line = new String(charBuffer, startPos, breakPos - startPos);
                           startPos = breakPos + 1;
                        }
                     }

                     if (breakPos == -1) {
                        fitEnd = Math.max(fitEnd, startPos + 1); // at least one character a line
                        line = new String(charBuffer, startPos, fitEnd - startPos);
                        startPos = fitEnd;
                     }
                  }

                  holder.lineCache.addElement(line);
               }
            }

            System.out.println("Init time: " + (System.currentTimeMillis() - currentTime));
         }

         this.setNeedsLayout(true);
      }

      return this.lineCache;
   }

   public final int getLineCount() {
      Vector lines = this.wrapText();
      lines.trimToSize();
      int count = lines.size();
      if (this.autoGrow) {
         this.maxRows = Math.max(this.maxRows, count);
      }

      return count;
   }

   public final String getLine(int index) {
      Vector lines = this.wrapText();
      return (String)lines.elementAt(index);
   }

   private static int indexOfChar(char[] chars, char target, int start) {
      for(int index = start; index < chars.length; ++index) {
         if (chars[index] == '\n') {
            return index;
         }
      }

      return -1;
   }

   public final int getPadding() {
      return this.padding;
   }

   public void paintComponent(Graphics graphics) {
      Factory.getInstance().getLookAndFeel().drawTextArea(graphics, this);
   }

   protected Dimension createRenderer() {
      return Factory.getInstance().getLookAndFeel().getTextAreaSize(this);
   }

   public final void addListener(EventHandler listener) {
      if (this.listeners == null) {
         this.listeners = new Vector();
      }

      if (!this.listeners.contains(listener)) {
         this.listeners.addElement(listener);
      }

   }

   final void fireListeners() {
      if (this.listeners != null) {
         EngineEvent event = new EngineEvent(this);

         for(int i = 0; i < this.listeners.size(); ++i) {
            ((EventHandler)this.listeners.elementAt(i)).onEvent(event);
         }
      }

   }

   void setTextValue(String value) {
      this.setText(value);
   }

   public static void setDefaultWidth(int width) {
      defaultWidth = width;
   }

   static {
      defaultWidth = 124;
      debugMode = false;
      measureOnly = false;
      componentName = "TextArea";
   }
}
