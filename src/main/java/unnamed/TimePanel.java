/*
 * Time-of-day picker that holds minutes since midnight (0 to 1439) in minutes. Up and down change
 * the hour or the minute, left and right choose which one by moving the highlight, and each change
 * is reported to the listener. refresh rewrites both labels from minutes before painting.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class TimePanel extends BorderPanel {

	int minutes;

	private boolean hourSelected;

	private CommandDispatcher listener;

	private Label hourLabel;

	private Label minuteLabel;
	
	public TimePanel(int time) {
		// The 2x3 grid takes, in order, a blank, the "HH:mm" hint and a blank on the first row,
		// then a spacer, the hour:minute fields and a spacer on the second.
		super(new GridLayout(2, 3));
		
		setFocusable(true);
		
		this.hourLabel = new StyledLabel(formatHour(time));
		this.minuteLabel = new StyledLabel(formatMinute(time));
		
		Label colonLabel;
		(colonLabel = new Label(":")).getLayoutParams().setBackground(16777215);
		
		this.minutes = time;
		
		// The minute starts highlighted, which matches hourSelected starting false.
		this.minuteLabel.getLayoutParams().setBackground(
				this.minuteLabel.getLayoutParams().getHighlightColor());
		this.hourLabel.getLayoutParams().setBackground(16777215);
		
		this.minuteLabel.setColumns(10);
		this.hourLabel.setColumns(10);
		
		this.minuteLabel.setFocusable(isFocusable());
		this.hourLabel.setFocusable(isFocusable());
		
		this.hourLabel.setAlignment(4);
		colonLabel.setAlignment(4);
		this.minuteLabel.setAlignment(4);
		
		this.minuteLabel.getLayoutParams().setMargin(0, 0, 0, 0);
		this.hourLabel.getLayoutParams().setMargin(0, 0, 0, 0);
		colonLabel.getLayoutParams().setMargin(0, 0, 0, 0);
		
		colonLabel.getLayoutParams().setSpacing(0, 0);
		
		colonLabel.setColumns(2);
		
		Border border = Border.create(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		this.hourLabel.getLayoutParams().setFont(border);
		this.minuteLabel.getLayoutParams().setFont(border);
		
		// The inner row has five cells: blank, hour, colon, minute, blank.
		BorderPanel fieldsPanel;
		(fieldsPanel = new BorderPanel(new GridLayout(1, 5))).add(new Label(""));
		
		fieldsPanel.add(this.hourLabel);
		
		fieldsPanel.add(colonLabel);
		
		fieldsPanel.add(this.minuteLabel);
		fieldsPanel.add(new Label(""));
		
		Label leftSpacer;
		(leftSpacer = new Label(" ")).setFocusable(isFocusable());
		
		Label rightSpacer;
		(rightSpacer = new Label(" ")).setFocusable(isFocusable());
		
		BorderPanel formatPanel = new BorderPanel(new GridLayout(1, 1));
		Label formatLabel;
		(formatLabel = new Label("HH:mm")).setAlignment(4);
		formatPanel.add(formatLabel);
		
		add(new Label(" "));
		
		add(formatPanel);
		
		add(new Label(" "));
		
		fieldsPanel.getLayoutParams().setBackground(16777215);
		add(leftSpacer);
		add(fieldsPanel);
		add(rightSpacer);
	}

	/**
	 * Two-digit hour, wrapped at 1440 minutes; e.g. 605 / 60 = 10 gives "10", and 65 gives 1,
	 * padded to "01".
	 */
	public static String formatHour(int time) {
		String text;
		if ((text = new StringBuffer(String.valueOf(time %
				1440 / 60)).toString()).length() == 1) {
			text = new StringBuffer("0").append(text).toString();
		}
		return text;
	}

	/**
	 * e.g. 65 % 60 = 5 gives "05".
	 */
	public static String formatMinute(int time) {
		String text;
		if ((text = new StringBuffer(String.valueOf(time % 60)).toString())
				.length() == 1) {
			text = new StringBuffer("0").append(text).toString();
		}

		return text;
	}
	
	/**
	 * setListener must be called before any up or down key arrives, since those keys call the
	 * listener without a null check.
	 */
	public final void onKey(int key) {
		switch (Display2.getInstance().getGameAction(key)) {
		case Canvas.DOWN:
			// Down does not wrap: the hour drops only when at least 60 minutes remain (30 stays
			// 30), and the minute stops at 0.
			if (this.hourSelected) {
				if (this.minutes >= 60) {
					this.minutes = (this.minutes - 60) % 1440;
				}
			} else if (this.minutes > 0) {
				this.minutes = (this.minutes - 1) % 1440;
			}
			
			this.listener.valueChanged(this.minutes);
			break;
		case Canvas.UP:
			if (this.hourSelected) {
				// Up wraps past midnight; e.g. 1410 + 60 = 1470 % 1440 = 30.
				this.minutes = (this.minutes + 60) % 1440;
			} else {
				this.minutes = (this.minutes + 1) % 1440;
			}
			
			this.listener.valueChanged(this.minutes);
			break;
		case Canvas.RIGHT:
			this.hourLabel.getLayoutParams().setBackground(16777215);
			this.minuteLabel.getLayoutParams().setBackground(
					this.minuteLabel.getLayoutParams().getHighlightColor());
			this.hourSelected = false;
			break;
		case Canvas.LEFT:
			this.hourLabel.getLayoutParams().setBackground(
					this.hourLabel.getLayoutParams().getHighlightColor());
			this.minuteLabel.getLayoutParams().setBackground(16777215);
			this.hourSelected = true;
			break;
		}
		
		// Every key, handled or not, is passed on to the base panel.
		super.onKey(key);
	}
	
	/**
	 * The labels change here rather than in onKey, so a new value appears on the next refresh.
	 */
	public final void refresh(Graphics graphics) {
		this.hourLabel.setText(formatHour(this.minutes));
		this.minuteLabel.setText(formatMinute(this.minutes));
		super.refresh(graphics);
	}
	
	public final void setListener(CommandDispatcher listener) {
		this.listener = listener;
	}
	
}
