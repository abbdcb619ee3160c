// Stand-in for the Hyphenate demo's UserDao. The app only declares a field of this type.
package com.hyphenate.chatuidemo.db;

public class UserDao {
}
