/*
 * Turns three lists of characteristic UUIDs into upper-case string lists for read, write and
 * notify.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CharFound {
    List<String> read = new ArrayList<>();
    List<String> write = new ArrayList<>();
    List<String> notify = new ArrayList<>();
    /**
     * The parameters read and notify shadow the fields, so bare names mean the arguments and
     * this.-prefixed names mean the lists being filled; longWrite goes into write, and all three
     * arguments must be non-null.
     */
    public CharFound(List<UUID> longWrite ,List<UUID> read ,List<UUID> notify) {
        for (int i = 0; i < read.size(); i++) {
            // Locale.US makes the upper-casing independent of the device language, so hex letters
            // such as abc always become ABC.
            this.read.add(read.get(i).toString().toUpperCase(Locale.US));
        }
        for (int i = 0; i < longWrite.size(); i++) {
            this.write.add(longWrite.get(i).toString().toUpperCase(Locale.US));
        }
        for (int i = 0; i < notify.size(); i++) {
            this.notify.add(notify.get(i).toString().toUpperCase(Locale.US));
        }
    }
}
