/*
 * Turns a numeric sort type into its localized label, and converts sort codes to and from a second
 * numbering. Each code from 0 to 15 is mapped to a different value in the same range. Values
 * outside the handled cases fall back to a fixed result instead of failing.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;

import com.quadalix.seltania.R;

public class SortByUtils {
   /**
    * Codes 0 to 15 each read a different string resource through the context's resources, so the
    * label follows the current locale; for example, 6 gives the title label. Any other code gives
    * an empty string.
    */
   public static String getSortTypeName(Context context, int sortType) {
      switch (sortType) {
         case 0:
            return (context.getResources().getString(R.string.v2_sorttype_status));
         case 1:
            return (context.getResources().getString(R.string.v2_sorttype_duedate));
         case 2:
            return (context.getResources().getString(R.string.v2_sorttype_note));
         case 3:
            return (context.getResources().getString(R.string.v2_sorttype_url));
         case 4:
            return (context.getResources().getString(R.string.v2_sorttype_priority));
         case 5:
            return (context.getResources().getString(R.string.v2_sorttype_list));
         case 6:
            return (context.getResources().getString(R.string.v2_sorttype_title));
         case 7:
            return (context.getResources().getString(R.string.v2_sorttype_manually));
         case 8:
            return (context.getResources().getString(R.string.v2_sorttype_done));
         case 9:
            return (context.getResources().getString(R.string.v2_sorttype_tag));
         case 10:
            return (context.getResources().getString(R.string.v2_sorttype_location));
         case 11:
            return (context.getResources().getString(R.string.v2_sorttype_startdate));
         case 12:
            return (context.getResources().getString(R.string.v2_sorttype_separated));
         case 13:
            return (context.getResources().getString(R.string.v2_sorttype_creationdate));
         case 14:
            return (context.getResources().getString(R.string.v2_sorttype_duration));
         case 15:
            return (context.getResources().getString(R.string.v2_sorttype_modificationdate));
      }

      return ("");
   }

   // Unknown values fall back to 1
   public static int toDbSortOrder(int sortOrder) {
      // Code 4 has no case, so it takes the fallback 1. Example: 3 becomes 11.
      switch (sortOrder) {
         // Code 0 is the only value that maps to itself, in this direction and in the reverse one.
         case 0: return (0);
         case 1: return (4);
         case 2: return (5);
         case 3: return (11);
         case 5: return (13);
         case 6: return (15);
         case 7: return (2);
         case 8: return (6);
         case 9: return (7);
         case 10: return (9);
         case 11: return (10);
         case 12: return (14);
         case 13: return (3);
         case 14: return (8);
         case 15: return (12);
      }

      // A code outside 0 to 15 also lands here, so a round trip changes it: 20 becomes 1 and reads
      // back as 4.
      return (1);
   }

   // Inverse of toDbSortOrder; unknown values fall back to 1
   public static int fromDbSortOrder(int sortOrder) {
      // Reverses the mapping for 0 to 15: 11 gives 3, so 3 → 11 → 3. The database value 1 maps
      // back to 4, and 4 takes the fallback.
      switch (sortOrder) {
         case 0: return (0);
         case 1: return (4);
         case 2: return (7);
         case 3: return (13);
         case 5: return (2);
         case 6: return (8);
         case 7: return (9);
         case 8: return (14);
         case 9: return (10);
         case 10: return (11);
         case 11: return (3);
         case 12: return (15);
         case 13: return (5);
         case 14: return (12);
         case 15: return (6);
      }

      // Database values outside 0 to 15 end here too; for example, 16 reads back as code 1.
      return (1);
   }
}
