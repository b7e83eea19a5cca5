/*
 * Integer codes shared across the program for flags, client and server kinds, gender, online
 * state, votes, message types and media, approval, payment orders and group roles. Each group is a
 * run of public static final int fields rather than an enum. Any int therefore compiles where a
 * code is expected, and nothing checks that it belongs to the right group. Groups reuse small
 * values such as 0, 1 and 2, so a number has meaning only together with the field it is read from.
 */
package com.belvinia;

public class Constant {
    public final static String API_VERSION = "1.0.0";
    /**
     * Integer flags, 0 for false and 1 for true, for fields kept as ints rather than booleans.
     */
    public final static int FALSE = 0x0;
    public final static int TRUE = 0x1;

    /**
     * Client types skip 0x4, so these values cannot be treated as a contiguous range from 0 to 5.
     */
    public final static int CLIENT_TYPE_ANDROID = 0x0;
    public final static int CLIENT_TYPE_IOS = 0x1;
    public final static int CLIENT_TYPE_WP = 0x2;
    public final static int CLIENT_TYPE_OTHER = 0x3;
    public final static int CLIENT_TYPE_WEB = 0x5;

    /**
     * Server types skip 0x5 in the same way.
     */
    public final static int SERVER_TYPE_USER = 0x0;
    public final static int SERVER_TYPE_MESSAGE = 0x1;
    public final static int SERVER_TYPE_MESSAGE_SHORT = 0x2;
    public final static int SERVER_TYPE_PAY = 0x3;
    public final static int SERVER_TYPE_IOS_PUSH = 0x4;
    public final static int SERVER_TYPE_RECOMMEND = 0x6;
    public final static int SERVER_TYPE_CHOUTI_DATA = 0x7;
    public final static int SERVER_TYPE_YOU_KONG = 0x8;

    /**
     * Gender values do not follow declaration order: female is 0, male 1 and unknown 2.
     */
    public final static int GENDER_MALE = 0x1;
    public final static int GENDER_FEMALE = 0x0;
    public final static int GENDER_UNKNOWN = 0x2;

    public final static int ONLINE_NO = 0x0;
    public final static int ONLINE_YES = 0x1;

    public final static int VOTE_UNVOTE = 0x0;
    public final static int VOTE_YES = 0x1;
    public final static int VOTE_NO = 0x2;
    public final static int VOTE_RESERVED = 0x3;

    /**
     * Board types start at 0 like the VOTE_ values above, so a board type and a vote can be told
     * apart only by where they are stored.
     */
    public final static int VOTE_BOARD_TYPE_YES = 0x0;
    public final static int VOTE_BOARD_TYPE_YES_NO = 0x1;
    public final static int VOTE_BOARD_TYPE_YES_NO_RESERVED = 0x2;

    /**
     * In the 0x0 to 0x7 range each request has an even code and its reply the next odd one, for
     * example TIME 0x4 and TIME_REPLY 0x5. Later ranges start at 0x33, 0x64 and 0x97.
     */
    public final static int MESSAGE_TYPE_PING = 0x0;
    public final static int MESSAGE_TYPE_PONG = 0x1;
    public final static int MESSAGE_TYPE_UNREADS_NUM = 0x2;
    public final static int MESSAGE_TYPE_UNREADS_NUM_REPLY = 0x3;
    public final static int MESSAGE_TYPE_TIME = 0x4;
    public final static int MESSAGE_TYPE_TIME_REPLY = 0x5;
    public final static int MESSAGE_TYPE_WHO_AM_I = 0x6;
    public final static int MESSAGE_TYPE_WHO_AM_I_REPLY = 0x7;
    public final static int MESSAGE_TYPE_WELCOME = 0x33;
    public final static int MESSAGE_TYPE_INVALID_TOKEN = 0x34;
    public final static int MESSAGE_TYPE_INVALID_FORMAT = 0x35;
    public final static int MESSAGE_TYPE_CHAT = 0x64;
    public final static int MESSAGE_TYPE_CHAT_ACK_SUCCESS = 0x65;
    public final static int MESSAGE_TYPE_CHAT_ACK_FAIL = 0x67;
    /**
     * CHAT_PUSH_ACK sits one below CHAT_PUSH, so the even-request, odd-reply pattern does not
     * carry into the chat range.
     */
    public final static int MESSAGE_TYPE_CHAT_PUSH = 0x69;
    public final static int MESSAGE_TYPE_CHAT_PUSH_ACK = 0x68;
    public final static int MESSAGE_TYPE_GROUP_APPLY = 0x97;
    public final static int MESSAGE_TYPE_GROUP_INVITE = 0x98;
    public final static int MESSAGE_TYPE_FRIENDSHIP_APPLY = 0x99;

    public final static int MESSAGE_NOT_READ = 0x0;
    public final static int MESSAGE_READ = 0x1;

    public final static int USER_TYPE_NORMAL = 0x0;
    public final static int USER_TYPE_ADMIN = 0x1;

    public final static int USER_SYSTEM = 0x0;

    public final static int APPROVE_STATUS_UNPROCESSED = 0x0;
    public final static int APPROVE_STATUS_APPROVED = 0x1;
    public final static int APPROVE_STATUS_REFUSED = 0x2;

    public final static int MESSAGE_MEDIA_TYPE_TEXT = 0x0;
    public final static int MESSAGE_MEDIA_TYPE_IMAGE = 0x1;
    public final static int MESSAGE_MEDIA_TYPE_VOICE = 0x2;

    public final static int DEFAULT_GROUP_ID = 0x0;

    /**
     * Each order type has its own status group below; charge, internal transfer and purchase all
     * use 0 for new and 1 for paid.
     */
    public final static int PAY_ORDER_TYPE_CHARGE = 0x0;
    public final static int PAY_ORDER_TYPE_PURCHASE = 0x1;
    public final static int PAY_ORDER_TYPE_INTERNAL_TRANSFER = 0x2;
    public final static int PAY_ORDER_TYPE_WITHDRAW = 0x3;

    public final static int PAY_ACCOUNT_TYPE_CASH = 0x0;
    public final static int PAY_ACCOUNT_TYPE_COIN = 0x1;

    public final static int PAY_CHANNEL_ALI = 0x0;
    public final static int PAY_CHANNEL_WEIXIN = 0x1;
    public final static int PAY_CHANNEL_APPLE = 0x2;
    public final static int PAY_CHANNEL_AINONG = 0x3;

    public final static int PAY_CHARGE_ORDER_STATUS_NEW = 0x0;
    public final static int PAY_CHARGE_ORDER_STATUS_PAID = 0x1;

    public final static int PAY_INTERNAL_TRANSFER_ORDER_STATUS_NEW = 0x0;
    public final static int PAY_INTERNAL_TRANSFER_ORDER_STATUS_PAID = 0x1;

    public final static int PAY_PURCHASE_ORDER_STATUS_NEW = 0x0;
    public final static int PAY_PURCHASE_ORDER_STATUS_PAID = 0x1;

    /**
     * Withdraw orders have five statuses, 0 to 4, in declaration order.
     */
    public final static int PAY_WITHDRAW_ORDER_STATUS_NEW = 0x0;
    public final static int PAY_WITHDRAW_ORDER_STATUS_SUBMITING = 0x1;
    public final static int PAY_WITHDRAW_ORDER_STATUS_SUBMITED = 0x2;
    public final static int PAY_WITHDRAW_ORDER_STATUS_CLOSED = 0x3;
    public final static int PAY_WITHDRAW_ORDER_STATUS_COMPLETED = 0x4;

    /**
     * Group roles are written in decimal and make admin 0, whereas USER_TYPE_ADMIN is 1.
     */
    public final static int GROUP_ROLE_ADMIN = 0;
    public final static int GROUP_ROLE_USER = 1;
}
