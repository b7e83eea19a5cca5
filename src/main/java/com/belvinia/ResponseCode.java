/*
 * Integer result codes, grouped by area in hex ranges: general outcomes at 0 to 7, user fields
 * from 0x65, groups near 0xb5, messages from 0xc9, logging at 0x12d and payments from 0x259.
 * Values repeat across groups, so a number must be read together with the field it belongs to.
 */
package com.belvinia;

public class ResponseCode {
    public final static int SUCCESS = 0x0;
    public final static int FAILURE = 0x1;
    public final static int SESSION_TIME_OUT = 0x2;
    public final static int PERMISSION_DENIED = 0x3;
    public final static int EXCEPTION = 0x4;
    public final static int NO_SERVER_AVAILABLE = 0x5;
    public final static int FILE_SIZE_LIMIT_EXCEEDED = 0x6;
    public final static int INVALID_PARAMETER = 0x7;

    /**
     * NOT_EXISTS and EXISTS reuse 0 and 1, the same values as SUCCESS and FAILURE.
     */
    public final static int NOT_EXISTS = 0x0;
    public final static int EXISTS = 0x1;

    /**
     * User field codes begin at 0x65 (101). There is no field for 0x6a, and the range continues
     * further down with INVALID_PHONE at 0x6c and USER_NOT_EXISTS at 0x6e.
     */
    public final static int INVALID_USERNAME = 0x65;
    public final static int INVALID_PASSWORD = 0x66;
    public final static int INVALID_NICKNAME = 0x67;
    public final static int INVALID_BIRTHDAY = 0x68;
    public final static int INVALID_GENDER = 0x69;
    public final static int INVALID_EMAIL = 0x6b;

    public final static int USERNAME_EXISTS = 0x70;
    public final static int EMAIL_EXISTS = 0x71;
    public final static int EMAIL_NOT_EXISTS = 0x72;
    public final static int INVALID_PHONE = 0x6c;
    public final static int INVALID_CLIENT_TYPE = 0x73;
    public final static int INVALID_DEVICE_TOKEN = 0x74;
    public final static int CLIENT_ID_ALREADY_EXISTS = 0x75;
    public final static int INVALID_VOTE_BOARD = 0x76;
    public final static int INVALID_VOTE_RESULT = 0x77;
    public final static int MEMO_LENGTH_EXCEEDED = 0x78;

    public final static int USER_NOT_EXISTS = 0x6e;
    public final static int WRONG_PASSWORD = 0x6f;
    public final static int USER_GROUP_NOT_EXISTS = 0xc0;

    public final static int USER_GROUP_CATEGORY_NOT_EXISTS = 0xbf;
    public final static int INVALID_USER_GROUP_NAME = 0xb5;
    public final static int USER_GROUP_ALREADY_CONTAINS_USER = 0xc1;

    /**
     * Payment codes fill 0x259 to 0x25f, that is 601 to 607, though not in declaration order.
     */
    public final static int ACCOUNT_NOT_EXISTS = 0x25d;
    public final static int ORDER_NOT_EXISTS = 0x259;
    public final static int INVALID_ORDER_STATUS = 0x25b;
    public final static int INVALID_ORDER_TYPE = 0x25a;
    public final static int INVALID_AMOUNT = 0x25c;
    public final static int INSUFFICIENT_BALANCE = 0x25e;
    public final static int INVALID_CARD = 0x25f;

    public final static int INVALID_LOG_LEVEL = 0x12d;
    public final static int INVALID_CLIENT_ID = 0x12e;
    /**
     * INVALID_CLIENT is 0x64, which is 100, outside the 0x12d range of the two codes above it.
     */
    public final static int INVALID_CLIENT = 0x64;

    public final static int INVALID_MESSAGE_TYPE = 0xc9;
    public final static int INVALID_MESSAGE_CONTENT = 0xca;
    public final static int MESSAGE_NOT_EXISTS = 0xcb;
    public final static int INVALID_MESSAGE_APPROVE_STATUS = 0xcc;


    public final static int INVALID_FROM_OR_FROM_ID = 0xcd;
    public final static int INVALID_TO_OR_TO_ID = 0xce;
    public final static int INVALID_IM_ID = 0xcf;

    public final static int TAG_NAME_EXISTS = 0x82;
    public final static int TAG_NAME_NOT_EXISTS = 0x83;

    public final static int DOCUMENT_EXISTS = 0x2bd;

    /**
     * These equal the HTTP status numbers 500 and 404.
     */
    public final static int HTTP_SERVER_ERROR = 0x1f4;
    public final static int HTTP_NOT_FOUND = 0x194;
}
