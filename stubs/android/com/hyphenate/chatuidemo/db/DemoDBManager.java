// Stand-in for the Hyphenate demo's DemoDBManager. The stand-in chat keeps no database, so there
// is nothing to close.
package com.hyphenate.chatuidemo.db;

public class DemoDBManager {

    private static final DemoDBManager instance = new DemoDBManager();

    public static DemoDBManager getInstance() {
        return instance;
    }

    public void closeDB() {
    }
}
