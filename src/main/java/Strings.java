/*
 * Loads the localized text table from a language pack resource whose bytes are each XORed with a
 * fixed value. The decoded pack is a run of entries, each a UTF language name, an int length and
 * that many bytes of content. load lists the names and reads the first language. Switching
 * language reopens and decodes the whole pack, skips to the chosen entry and fills the shared
 * 55-slot strings array. load must run before the other methods, which index languageNames.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public abstract class Strings {
   public static final String[] strings = new String[55];
   private static String[] languageNames;
   private static int languageCount;
   private static int languageIndex;

   // Reads the whole XOR-encoded language pack into memory and decodes it.
   private static DataInputStream openPack() {
      InputStream pack = strings.getClass().getResourceAsStream("/lang.pak");
      DataInputStream in = new DataInputStream(pack);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();

      try {
         while(true) {
            // Reading stops at the end-of-stream exception, and the catch block returns the
            // decoded bytes.
            buf.write((byte)(in.readByte() ^ -35));
         }
      } catch (Exception e) {
         byte[] decoded = buf.toByteArray();
         ByteArrayInputStream decodedStream = new ByteArrayInputStream(decoded);
         return new DataInputStream(decodedStream);
      }
   }

   public static void load() {
      DataInputStream in = openPack();
      Vector names = new Vector();

      try {
         while(true) {
            names.addElement(in.readUTF());
            // Skips over each entry's content. The read after the last entry throws and ends the
            // list, so two entries give languageCount 2.
            in.skip(in.readInt());
         }
      } catch (Exception e) {
         languageCount = names.size();
         languageNames = new String[languageCount];

         for(int i = 0; i < languageCount; ++i) {
            languageNames[i] = (String)names.elementAt(i);
         }

         languageIndex = 0;
         readCurrentStrings();
      }
   }

   public static void nextLanguage() {
      ++languageIndex;
      // Index wraps: with two languages, index 1 goes to 0.
      if (languageIndex >= languageCount) {
         languageIndex = 0;
      }

      readCurrentStrings();
   }

   public static void previousLanguage() {
      --languageIndex;
      if (languageIndex < 0) {
         languageIndex = languageCount - 1;
      }

      readCurrentStrings();
   }

   public static boolean selectLanguage(String code) {
      for(int i = 0; i < languageNames.length; ++i) {
         if (code.equals(languageNames[i])) {
            languageIndex = i;
            readCurrentStrings();
            return true;
         }
      }

      return false;
   }

   public static String currentLanguage() {
      return languageNames[languageIndex];
   }

   public static int getLanguageCount() {
      return languageCount;
   }

   private static void readCurrentStrings() {
      DataInputStream in = openPack();

      try {
         for(int i = 0; i < languageIndex; ++i) {
            in.readUTF();
            in.skip(in.readInt());
         }

         // Reads past the chosen entry's name and length; its content starts with the strings.
         in.readUTF();
         in.readInt();

         // The loop stops after 55 strings. Any read failure, including an entry with fewer
         // strings, becomes the RuntimeException below.
         for(int i = 0; i < 55 && (strings[i] = in.readUTF()) != null; ++i) {
         }

      } catch (Exception e) {
         throw new RuntimeException("Lang error!");
      }
   }
}
