/*
 * Compares dates given as "yyyy-MM-dd" text, parsing both on every call.
 */
package app.prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Utilty class to compare dates in A-B / B-A format
public class DateComparator {

  /**
   * Returns 1 when dateOne is later than dateTwo, 2 when it is earlier, and 0 when they are equal;
   * for example, dateOne one day after dateTwo gives 1.
   */
  public static int compareDatesDescending(String dateOne, String dateTwo) {
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      Date dateTwoDate = dateFormatter.parse(dateTwo);
      Date dateOneDate = dateFormatter.parse(dateOne);

      // The result codes are 1, 2 and 0, not a signed comparator value, so this cannot be passed
      // straight to a sort.
      if (dateTwoDate.before(dateOneDate)) {
        return 1;
      } else if (dateTwoDate.after(dateOneDate)) {
        return 2;
      } else if (dateTwoDate.equals(dateOneDate)) {
        return 0;
      }
    } catch (ParseException e) {
      // A parse failure falls through to return 0, the same value as equal dates.
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Mirror of the descending form: returns 1 when dateOne is earlier than dateTwo, 2 when it is
   * later, 0 when they are equal.
   */
  public static int compareDatesAscending(String dateOne, String dateTwo) {
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      Date dateOneDate = dateFormatter.parse(dateOne);
      Date dateTwoDate = dateFormatter.parse(dateTwo);

      if (dateOneDate.before(dateTwoDate)) {
        return 1;
      } else if (dateOneDate.after(dateTwoDate)) {
        return 2;
      } else if (dateOneDate.equals(dateTwoDate)) {
        return 0;
      }
    } catch (ParseException e) {
      // Unparseable input also ends in 0 here.
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * True only when dateOne falls strictly before dateTwo; equal dates and unparseable text both
   * give false.
   */
  public static boolean isBefore(String dateOne, String dateTwo) {
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      Date dateOneDate = dateFormatter.parse(dateOne);
      Date dateTwoDate = dateFormatter.parse(dateTwo);

      if (dateOneDate.before(dateTwoDate)) {
        return true;
      } else {
        return false;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Like isBefore, but equal dates also count; a parse error gives false.
   */
  public static boolean isBeforeOrEqual(String dateOne, String dateTwo) {
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      Date dateOneDate = dateFormatter.parse(dateOne);
      Date dateTwoDate = dateFormatter.parse(dateTwo);

      if (dateOneDate.before(dateTwoDate)) {
        return true;
      } else if (dateOneDate.equals(dateTwoDate)) {
        return true;
      } else {
        return false;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return false;
  }

}
