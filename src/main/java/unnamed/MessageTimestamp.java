/*
 * Date and time held as eight short fields. It converts from a java.util.Date, to and from a
 * 16-byte binary form, and back to milliseconds through Calendar. The formatting helpers rebuild a
 * Date from the fields, shift it by the local zone's raw offset, and print either day/month or
 * weekday, month, day, year and time.
 */
package unnamed;

import com.emoze.util.ByteUtils;
import java.util.Calendar;
import java.util.Date;

public final class MessageTimestamp {

	private short year;

	private short month;

	private short weekday;

	private short day;

	private short hour;

	private short minute;

	private short second;

	private short millisecond;

	public MessageTimestamp() {
		this.year = 0;
		this.month = 0;
		this.weekday = 0;
		this.day = 0;
		this.hour = 0;
		this.minute = 0;
		this.second = 0;
		this.millisecond = 0;
	}

	/**
	 * Calendar fields used: 1 YEAR, 2 MONTH (0-based, hence +1), 7 DAY_OF_WEEK, 5 DAY_OF_MONTH, 10
	 * HOUR, 9 AM_PM, 12 MINUTE, 13 SECOND, 14 MILLISECOND.
	 */
	public MessageTimestamp(Date date) {
		Calendar calendar;

		(calendar = Calendar.getInstance()).setTime(date);

		this.year = (short) calendar.get(1);
		this.month = (short) (calendar.get(2) + 1);
		this.weekday = (short) calendar.get(7);
		this.day = (short) calendar.get(5);
		this.hour = (short) calendar.get(10);

		// HOUR runs 0 to 11, so a PM value adds 12 to give 0 to 23; e.g. 3:15 PM gives hour 15.
		if (calendar.get(9) == 1) {
			this.hour += 12;
		}

		this.minute = (short) calendar.get(12);
		this.second = (short) calendar.get(13);
		this.millisecond = (short) calendar.get(14);
	}

	/**
	 * Writes the eight fields as consecutive shorts in declaration order, the layout readFrom
	 * reads at two bytes per field, and returns the distance advanced.
	 */
	public final int writeTo(byte[] buffer, int offset) {
		int start = offset;

		offset += ByteUtils.writeShort(buffer, this.year, offset);

		offset += ByteUtils.writeShort(buffer, this.month, offset);

		offset += ByteUtils.writeShort(buffer, this.weekday, offset);

		offset += ByteUtils.writeShort(buffer, this.day, offset);

		offset += ByteUtils.writeShort(buffer, this.hour, offset);

		offset += ByteUtils.writeShort(buffer, this.minute, offset);

		offset += ByteUtils.writeShort(buffer, this.second, offset);

		offset += ByteUtils.writeShort(buffer, this.millisecond, offset);

		return offset - start;
	}

	public final int readFrom(byte[] buffer, int bufferSize, int offset) {
		// With fewer than 16 bytes, every field is left unchanged and 0 bytes are reported.
		if (bufferSize < 16) {
			return 0;
		}

		this.year = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.month = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.weekday = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.day = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.hour = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.minute = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.second = ByteUtils.readShort(buffer, offset);
		offset += 2;

		this.millisecond = ByteUtils.readShort(buffer, offset);

		return 16;
	}

	/**
	 * Starts from a calendar set to the current moment and overwrites year, month, day, hour of
	 * day (11), minute, second and millisecond; weekday is not used. Any failure prints the trace
	 * and returns the current time.
	 */
	public static long toMillis(MessageTimestamp timestamp) {
		Calendar calendar;
		try {
			(calendar = Calendar.getInstance()).set(1, timestamp.year);

			calendar.set(2, timestamp.month - 1);
			calendar.set(5, timestamp.day);

			calendar.set(11, timestamp.hour);
			calendar.set(12, timestamp.minute);
			calendar.set(13, timestamp.second);
			calendar.set(14, timestamp.millisecond);
			
			Date date;
			return (date = calendar.getTime()).getTime();
			
		} catch (Throwable error) {
			error.printStackTrace();
		}

		return (new Date()).getTime();
	}

	/**
	 * Returns day and month without padding or year; e.g. day 5 with Calendar month index 2 gives
	 * "5/3".
	 */
	public static String formatDate(MessageTimestamp timestamp, boolean shortMonth) {
		Calendar calendar = Calendar.getInstance();
		Date date = toDate(timestamp);
		// shift by the local raw time zone offset
		int offset = calendar.getTimeZone().getRawOffset();
		date.setTime(date.getTime() + offset);

		Calendar cal;
		(cal = Calendar.getInstance()).setTime(date);

		int day = cal.get(5);

		int month = cal.get(2) + 1;

		String out = new StringBuffer(String.valueOf(day))
				.append("/").append(month).toString();
		return out;
	}

	/**
	 * Builds "weekday month day year hour:minute:second" with three-letter English names and
	 * unpadded numbers; e.g. hour 9, minute 7 and second 3 end in "9:7:3". Like formatDate, it
	 * shifts by the raw offset first.
	 */
	public static String formatDateTime(MessageTimestamp timestamp,
			boolean fullYear) {
		Calendar calendar = Calendar.getInstance();
		Date date = toDate(timestamp);

		int offset = calendar.getTimeZone().getRawOffset();
		date.setTime(date.getTime() + offset);

		calendar.setTime(date);

		StringBuffer sb = new StringBuffer("");
		String weekday = null;

		Calendar weekdayCalendar;
		(weekdayCalendar = Calendar.getInstance()).setTime(date);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		switch (weekdayCalendar.get(7)) {
		case 1:
			weekday = "Sun";
			break;
			
		case 2:
			weekday = "Mon";
			break;
			
		case 3:
			weekday = "Tue";
			break;
			
		case 4:
			weekday = "Wed";
			break;
			
		case 5:
			weekday = "Thu";
			break;
			
		case 6:
			weekday = "Fri";
			break;
			
		case 7:
			weekday = "Sat";
			break;
		}

		sb = sb.append(weekday);

		String result = sb.toString();

		sb = new StringBuffer(String.valueOf(result)).append(" ");

		String monthStr = null;

		Calendar monthCalendar;
		(monthCalendar = Calendar.getInstance()).setTime(date);

		// MONTH is 0-based: 0 for January through 11 for December.
		switch (monthCalendar.get(2)) {
		case 0:
			monthStr = "Jan";
			break;
			
		case 1:
			monthStr = "Feb";
			break;
			
		case 2:
			monthStr = "Mar";
			break;
			
		case 3:
			monthStr = "Apr";
			break;
			
		case 4:
			monthStr = "May";
			break;
			
		case 5:
			monthStr = "Jun";
			break;
			
		case 6:
			monthStr = "Jul";
			break;
			
		case 7:
			monthStr = "Aug";
			break;
			
		case 8:
			monthStr = "Sep";
			break;
			
		case 9:
			monthStr = "Oct";
			break;
			
		case 10:
			monthStr = "Nov";
			break;
			
		case 11:
			monthStr = "Dec";
		}

		sb = sb.append(monthStr);
		result = sb.toString();

		result = new StringBuffer(String.valueOf(result)).append(" ").append(
				calendar.get(5)).toString();

		result = new StringBuffer(String.valueOf(result)).append(" ")
				.append(calendar.get(1)).toString();

		// Uses HOUR_OF_DAY (11), so the hour runs 0 to 23.
		result = new StringBuffer(String.valueOf(result)).append(" ").append(
				calendar.get(11)).append(":").append(calendar.get(12))
				.append(":").append(calendar.get(13)).toString();

		return result;
	}

	private static Date toDate(MessageTimestamp timestamp) {
		Date date = new Date(toMillis(timestamp));

		return date;
	}

	/**
	 * Uses Date.toString on the rebuilt time, so unlike the formatters it applies no extra
	 * raw-offset shift.
	 */
	@Override
	public final String toString() {
		Date date = toDate(this);

		return date.toString();
	}

}
