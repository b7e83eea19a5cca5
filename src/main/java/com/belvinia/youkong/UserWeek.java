/*
 * Maps User into the user_week table through the xUtils Table annotation.
 */
package com.belvinia.youkong;

import org.xutils.db.annotation.Table;

@Table(name = "user_week")
public class UserWeek extends User {
}
