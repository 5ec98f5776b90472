package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

public class ATIVNoteFormat {
	/**
	 * Compares only the first num characters and returns 0 on a match, -1 otherwise, with no
	 * ordering. Both strings need at least num characters or substring throws.
	 */
	public static int strncmp(String str1, String str2, int num) {
		String str1N = str1.substring(0, num);
		String str2N = str2.substring(0, num);

		return str1N.equals(str2N) ? 0 : -1;
	}

   // Return true if the passed in string (marker text) is a ATIV specific marker.
   // This method returns true only if the string is at least 36 characters long
   // and starts with "ATIV".
   public static boolean IsATIVNote(String inNote) {

      // A marker is a 36-character prefix starting with "ATIV". The length test comes first so
      // shorter notes are rejected without reading a prefix.
      if (inNote.length() < 36) {
         LogUtil.e("ATIVNoteFormat", "Invalid characters received, returning string");
         return false;
      } else if (!inNote.startsWith("ATIV")) {
         LogUtil.e("ATIVNoteFormat", "Invalid note prefix, return string");
         return false;
      }

      return true;
   }
   
   // Return the original class string less the prefix "ATIV01234567890123456789012345678901" (36 characters).
   public static String ReadNote(String inNote) {

      String outNote;

      // The length check must come before strncmp, which throws on strings shorter than 4
      // characters.
      if (inNote.length() < 36) {
         LogUtil.e("ATIVNoteFormat", "Invalid characters received, returning string");
         outNote = inNote;
      } else if (strncmp(inNote, "ATIV", 4) != 0){
         LogUtil.e("ATIVNoteFormat", "Invalid characters received, returning string");
         outNote = inNote;
      } else {
         // Marker Text (Note) "ATIV01234567890123456789012345678901" is 36 characters in length.
         // In other words there are 36 characters to remove from inNote.
         outNote = inNote.substring(36);
      }

      // The "&#xD;" to newline replacement applies even when the note had no marker and is
      // returned whole.
      return outNote.replace("&#xD;", "\n");
   }

   // Take the original string and prepend the string with "ATIV01234567890123456789012345678901" (36 characters).
   // If the origNote is already prepended (i.e. is at least 36 characters long and starts with "ATIV"),
   // then uses the origNote's 36 character prefix instead of creating its own.
   public static String WriteNote(String inNote, String origNote) {
      StringBuilder outNote = new StringBuilder();
      
      // If the note has no valid marker, a fixed marker is built. Otherwise its own 36 characters
      // are kept, so an existing marker survives a rewrite.
      if (origNote.length() < 36 || strncmp(origNote, "ATIV", 4) != 0) {
         LogUtil.e("ATIVNoteFormat",
            "Invalid characters received, returning corrected string");
         
         outNote.append("ATIV");
         outNote.append("01234567890123456789012345678901");
         outNote.append(inNote);
      } else {
         outNote.append(origNote.substring(0, 36));
         outNote.append(inNote);
      }
 
      return (outNote.toString());
   }
}
