/*
 * Reads /setting.ini into static settings, splitting it into lines on CRLF and each line into
 * words on spaces; lines with fewer than two words are skipped. An npc line sets npcName, a voc
 * line adds a name and a flag, a hero line adds a name, and map lines are ignored. The collected
 * lists then replace ItemData's vocNames, vocFlags and playerNames arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SettingsLoader {

   public static boolean enabled = true;
   public static String npcName = "Npc";


   public static void load() {
      try {
         DataInputStream stream;
         // The buffer is sized from available() and filled by one read.
         byte[] data = new byte[(stream = Util.openResource("/setting.ini")).available()];
         stream.read(data);
         stream.close();
         String[] lines = Util.split(new String(data), "\r\n");
         Vector vocNames = new Vector();
         Vector vocFlags = new Vector();
         Vector heroNames = new Vector();

         for(int i = 0; i < lines.length; ++i) {
            String[] parts = Util.split(lines[i], " ");
            if(parts.length >= 2) {
               if(parts[0].equals("npc")) {
                  npcName = parts[1];
               } else if(!parts[0].equals("map")) {
                  if(parts[0].equals("voc")) {
                     vocNames.addElement(parts[1]);
                     vocFlags.addElement(parts[2]);
                  } else if(parts[0].equals("hero")) {
                     heroNames.addElement(parts[1]);
                  }
               }
            }
         }

         ItemData.vocNames = new String[vocNames.size()];
         ItemData.vocFlags = new boolean[vocNames.size()];

         for(int i = 0; i < vocNames.size(); ++i) {
            ItemData.vocNames[i] = vocNames.elementAt(i).toString();
            // A flag counts as set only for the exact text true; anything else gives false.
            ItemData.vocFlags[i] = vocFlags.elementAt(i).toString().equals("true");
         }

         ItemData.playerNames = new String[heroNames.size()];

         for(int i = 0; i < heroNames.size(); ++i) {
            ItemData.playerNames[i] = heroNames.elementAt(i).toString();
         }
      } catch (IOException e) {
         // An IOException can only come from opening or reading the resource, so the method
         // returns quietly and ItemData keeps its previous arrays.
         ;
      }
   }
}
