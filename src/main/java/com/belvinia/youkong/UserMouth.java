/*
 * Marks a User subclass for storage in the xUtils user_mouth table.
 */
package com.belvinia.youkong;

import org.xutils.db.annotation.Table;

@Table(name = "user_mouth")
public class UserMouth extends User {
}
