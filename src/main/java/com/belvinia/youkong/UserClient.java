/*
 * Wraps each user-account endpoint of a remote service as one method call. Each method copies its
 * arguments into either a URL-encoded form builder or a pair of maps, one for text fields and one
 * for files, then hands them with a URL constant and a Gson Type to an inherited post method and
 * returns the parsed ResponseResult. Calls without a file use the FormEncoding builder, and calls
 * that send a file use the map overload, with each file keyed by its form field name. The three
 * static Type tokens are the only state this class adds, and every call reads one of them. The two
 * overloads that take a User only unpack it and delegate, and httpFailure builds a JSON string for
 * a failed HTTP status.
 */
package com.belvinia.youkong;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belvinia.client.BasicClient;
import com.belvinia.youkong.config.UserClientServiceURL;
import com.squareup.mimecraft.FormEncoding;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserClient extends BasicClient {

    /**
     * Gson cannot see generic arguments on a plain Class because of erasure, so this anonymous
     * TypeToken subclass captures ResponseResult<User> as a full Type. It is built once and reused
     * by every call that expects a single user back.
     */
    protected final static Type USER_TYPE = new TypeToken<ResponseResult<User>>() {
    }.getType();

    /**
     * Same capture for a list payload; only purchaseWeixin uses it.
     */
    protected final static Type USERS_TYPE = new TypeToken<ResponseResult<List<User>>>() {
    }.getType();

    /**
     * Used by calls whose payload is not read into a User, so the data part is parsed without a
     * specific target class.
     */
    protected final static Type OBJECT_TYPE = new TypeToken<ResponseResult<Object>>() {
    }.getType();

    /**
     * 发送验证码
     *
     * @param phone
     * @param security
     * @param authCodeType
     * @return
     */
    public ResponseResult<Object> sendAuthCode(String phone, String security, String authCodeType)
            throws IOException {
        // All three fields are sent as given, with no null check.
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("phone", phone);
        builder.add("security", security);
        builder.add("authCodeType", authCodeType);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.SEND_AUTH_CODE, builder, OBJECT_TYPE);
        return responseResult;
    }

    /**
     * 发送语音验证码
     *
     * @param phone
     * @param security
     * @param authCodeType
     * @return
     * @throws IOException
     */
    public ResponseResult<Object> sendVoiceAuthCode(String phone, String security, String authCodeType) throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("phone", phone);
        builder.add("security", security);
        builder.add("authCodeType", authCodeType);
        // Builds the same form as sendAuthCode and differs only in the endpoint constant, so a
        // change to the fields must be made in both methods.
        ResponseResult<Object> responseResult = post(UserClientServiceURL.SEND_VOICE_AUTH_CODE, builder, OBJECT_TYPE);
        return responseResult;
    }

    /**
     * 校验验证码
     *
     * @param phone
     * @param authCode
     * @param authCodeType
     * @return
     */
    public ResponseResult<Object> checkAuthCode(String phone, String authCode, String authCodeType)
            throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("phone", phone);
        // Unlike the two send methods, the second field here is authCode rather than security.
        builder.add("authCode", authCode);
        builder.add("authCodeType", authCodeType);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.CHECK_AUTH_CODE, builder, OBJECT_TYPE);
        return responseResult;
    }

    /**
     * 提交微信
     *
     * @param access_token
     * @param userId
     * @param weixin
     * @return
     */
    public ResponseResult<Object> registerSubmitWeixin(String access_token, String userId, String weixin)
            throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        // access_token and userId are sent first in every call in this class that takes a token.
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        builder.add("weixin", weixin);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.REGISTER_SUBMIT_WEIXIN, builder, OBJECT_TYPE);
        return responseResult;
    }


    /**
     * 修改购买状态
     *
     * @param access_token
     * @param userId
     * @param buyStatus
     * @return
     */
    public ResponseResult<Object> updateBuyStatus(String access_token, String userId, String buyStatus)
            throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        // buyStatus is passed as a string, so any numeric or flag value must be formatted by the
        // caller.
        builder.add("buyStatus", buyStatus);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.UPDATE_BUY_STATUS, builder, OBJECT_TYPE);
        return responseResult;
    }


    /**
     * 用户登录
     *
     * @param phone
     * @param password
     * @param source
     * @param deviceToken
     * @param lng
     * @param lat
     * @param version
     * @return
     */
    public ResponseResult<User> login(String phone, String password, String source, String deviceToken, String lng, String lat, String version)
            throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        // All seven fields are added even when null, unlike register, which skips some optional
        // ones; lng and lat travel as strings, so their format is left to the caller.
        builder.add("phone", phone);
        builder.add("password", password);
        builder.add("source", source);
        builder.add("deviceToken", deviceToken);
        builder.add("lng", lng);
        builder.add("lat", lat);
        builder.add("version", version);
        ResponseResult<User> responseResult = post(UserClientServiceURL.LOGIN, builder, USER_TYPE);
        return responseResult;
    }


    /**
     * 微信用户登录
     * @param unionId
     * @param openId
     * @param source
     * @param deviceToken
     * @param lng
     * @param lat
     * @param version
     * @return
     * @throws IOException
     */
    public ResponseResult<User> weixinLogin(String unionId, String openId, String source, String deviceToken, String lng, String lat, String version)
            throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        // Same shape as login, with unionId and openId in place of phone and password, posted to
        // its own URL.
        builder.add("unionId", unionId);
        builder.add("openId", openId);
        builder.add("source", source);
        builder.add("deviceToken", deviceToken);
        builder.add("lng", lng);
        builder.add("lat", lat);
        builder.add("version", version);
        ResponseResult<User> responseResult = post(UserClientServiceURL.WEIXINLOGIN, builder, USER_TYPE);
        return responseResult;
    }


    /**
     * 用户注册
     *
     * @param user
     * @return
     */
    public ResponseResult<User> register(User user) throws IOException {
        // Arguments are positional and nearly all Strings, so the order here must match the long
        // overload exactly; a swap, such as lng with lat, still compiles and sends the wrong
        // fields. A null user throws NullPointerException on the first getter.
        return register(user.getPhone(),
                user.getAuthCode(),
                user.getPassword(),
                user.getSource(),
                user.getDeviceToken(),
                user.getWechatUrl(),
                user.getVersion(),
                user.getHeadImg(),
                user.getGender(),
                user.getBirthday(),
                user.getNick(),
                user.getUnionId(),
                user.getOpenId(),

                user.getLng(),
                user.getLat());
    }

    /**
     * 用户注册
     *
     * @param phone
     * @param authCode
     * @param password
     * @param source
     * @param deviceToken
     * @param wechatUrl
     * @param version
     * @param headImg
     * @param gender
     * @param birthday
     * @param nick
     * @param unionId
     * @param openId
     * @param lng
     * @param lat
     * @return
     */
    public ResponseResult<User> register(String phone,
                                         String authCode,
                                         String password,
                                         String source,
                                         String deviceToken,
                                         String wechatUrl,
                                         String version,
                                         File headImg,
                                         Integer gender,
                                         String birthday,
                                         String nick,
                                         String unionId,
                                         String openId,
                                         String lng,
                                         String lat) throws IOException {
        // Both branches below assign this, so it stays null only if post itself returns null.
        ResponseResult<User> responseResult = null;
        // Whether a head image is given picks the encoding: without one the request is a
        // URL-encoded form, and with one it goes through the map overload that also carries files.
        if (headImg == null) {
            FormEncoding.Builder builder = new FormEncoding.Builder();
            // The first five fields and nick are always added, even when null; the rest are added
            // only when non-null, so an absent value leaves no key in the form.
            builder.add("phone", phone);
            builder.add("authCode", authCode);
            builder.add("password", password);
            builder.add("source", source);
            builder.add("deviceToken", deviceToken);
            if (wechatUrl != null) {
                builder.add("wechatUrl", wechatUrl);
            }
            if (version != null) {
                builder.add("version", version);
            }
            if (gender != null) {
                // Concatenation turns the Integer into text, so 1 becomes "1"; the null check
                // matters because null + "" would send the literal text null.
                builder.add("gender", gender + "");
            }

            if (birthday != null) {
                builder.add("birthday", birthday);
            }
            builder.add("nick", nick);
            if (unionId != null) {
                builder.add("unionId", unionId);
            }
            if (openId != null) {
                builder.add("openId", openId);

            }

            if (lng != null) {
                builder.add("lng", lng);

            }
            if (lat != null) {
                builder.add("lat", lat);
            }

            responseResult = post(UserClientServiceURL.REGISTER, builder,
                    USER_TYPE);
        } else {
            // In this branch every text field is put into the map even when null, except gender,
            // so a null reaches post as a null value instead of being left out; what happens to it
            // is decided by the inherited post.
            Map<String, String> formParams = new HashMap<>();
            formParams.put("phone", phone);
            formParams.put("authCode", authCode);
            formParams.put("password", password);
            formParams.put("source", source);
            formParams.put("deviceToken", deviceToken);
            formParams.put("wechatUrl", wechatUrl);
            formParams.put("version", version);
            if (gender != null) {
                // Guarded for the same reason as in the form branch.
                formParams.put("gender", gender + "");
            }

            formParams.put("birthday", birthday);
            formParams.put("nick", nick);
            formParams.put("unionId", unionId);
            formParams.put("openId", openId);

            formParams.put("lng", lng);
            formParams.put("lat", lat);
            // The image is sent under the field name headImg, while the upload methods use file.
            Map<String, File> files = new HashMap<>();
            files.put("headImg", headImg);
            // Both branches post to the same REGISTER URL; only the body encoding differs.
            responseResult = post(UserClientServiceURL.REGISTER,
                    formParams,
                    files,
                    USER_TYPE);
        }
        return responseResult;
    }


    /**
     * 重置密码
     *
     * @param phone
     * @param authCode
     * @param newPassword
     * @return
     * @throws IOException
     */
    public ResponseResult<Object> resetPassword(String phone, String authCode, String newPassword) throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        // No access_token is sent here; the phone and authCode pair come first instead.
        builder.add("phone", phone);
        builder.add("authCode", authCode);
        builder.add("newPassword", newPassword);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.RESET_PASSWORD, builder, OBJECT_TYPE);
        return responseResult;
    }

    /**
     * 登出
     *
     * @param access_token
     * @param userId
     * @return
     * @throws IOException
     */
    public ResponseResult<Object> quit(String access_token, String userId) throws IOException {
        // Only the token pair is sent, and the payload is parsed without a target class.
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        ResponseResult<Object> responseResult = post(UserClientServiceURL.QUIT, builder, OBJECT_TYPE);
        return responseResult;
    }

    /**
     * 用户个人中心获取详细信息
     *
     * @param access_token
     * @param userId
     * @return
     * @throws IOException
     */
    public ResponseResult<User> userSelfDetailInfo(String access_token, String userId) throws IOException {
        // Sends the same token pair as quit but parses through USER_TYPE, so the payload comes
        // back as a User.
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        ResponseResult<User> responseResult = post(UserClientServiceURL.USER_SELF_DETAIL_INFO, builder, USER_TYPE);
        return responseResult;
    }

    /**
     * 获取用户详细信息
     *
     * @param access_token
     * @param userId
     * @param toUserId
     * @return
     * @throws IOException
     */
    public ResponseResult<User> userBusinessInfo(String access_token, String userId, String toUserId) throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        // toUserId is added after the caller's own token pair, which is sent as in the other
        // signed-in calls.
        builder.add("toUserId", toUserId);
        ResponseResult<User> responseResult = post(UserClientServiceURL.USER_BUSINESS_INFO, builder, USER_TYPE);
        return responseResult;

    }


    /**
     * 编辑用户详细信息
     *
     * @param user
     * @return
     * @throws IOException
     */
    public ResponseResult<User> updateDetailInfo(User user) throws IOException {
        // As with register(User), arguments are positional; height is the lone Integer and weixin
        // comes last, so the order here must track the long overload.
        return updateDetailInfo(user.getAccess_token(), user.getUserId(), user.getBirthday(), user.getHeight(),
                user.getPersonalInfo(), user.getNick(), user.getLng(), user.getLat(), user.getVersion(), user.getWeixin());
    }

    /**
     * 编辑用户详细信息
     *
     * @param access_token
     * @param userId
     * @param birthday
     * @param height
     * @param personalInfo
     * @param nick
     * @param lng
     * @param lat
     * @param version
     * @param weixin
     * @return
     * @throws IOException
     */
    public ResponseResult<User> updateDetailInfo(String access_token, String userId, String birthday, Integer height,
                                                 String personalInfo, String nick, String lng, String lat, String version, String weixin) throws IOException {
        // Only the token pair is always sent; every other field is omitted from the form when
        // null.
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        if (birthday != null) {
            builder.add("birthday", birthday);
        }
        if (height != null) {
            // A height of 175 goes out as "175"; the null check stops the text null from being
            // sent.
            builder.add("height", height + "");
        }
        if (personalInfo != null) {
            builder.add("personalInfo", personalInfo);

        }
        if (nick != null) {
            builder.add("nick", nick);
        }
        if (lng != null) {
            builder.add("lng", lng);
        }
        if (lat != null) {
            builder.add("lat", lat);
        }
        if (version != null) {
            builder.add("version", version);
        }

        if (weixin != null) {
            builder.add("weixin", weixin);
        }


        ResponseResult<User> responseResult = post(UserClientServiceURL.UPDATE_DETAIL_INFO, builder, USER_TYPE);
        return responseResult;
    }

    /**
     * 删除个人展示照片
     *
     * @param access_token
     * @param userId
     * @param img
     * @return
     * @throws IOException
     */
    public ResponseResult<User> delUserSelfPic(String access_token, String userId, String img) throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        // img goes as a plain text field, not a file part, unlike the upload methods; the response
        // is still parsed as a User.
        builder.add("img", img);
        ResponseResult<User> responseResult = post(UserClientServiceURL.DEL_USER_SELF_PIC, builder, USER_TYPE);
        return responseResult;
    }

    /**
     * 查看购买的微信
     *
     * @param access_token
     * @param userId
     * @param start
     * @param size
     * @return
     * @throws IOException
     */
    public ResponseResult<List<User>> purchaseWeixin(
            String access_token, String userId, String start, String size) throws IOException {
        FormEncoding.Builder builder = new FormEncoding.Builder();
        builder.add("access_token", access_token);
        builder.add("userId", userId);
        // start and size are sent as strings exactly as given, so any paging arithmetic is left to
        // the caller; the payload is parsed as a List of User through USERS_TYPE.
        builder.add("start", start);
        builder.add("size", size);
        ResponseResult<List<User>> responseResult = post(UserClientServiceURL.PURCHASE_WEIXIN, builder, USERS_TYPE);
        return responseResult;
    }

    /**
     * 上传个人展示照片
     *
     * @param access_token
     * @param userId
     * @param file
     * @return
     * @throws IOException
     */
    public ResponseResult<User> uploadUserSelfPic(String access_token, String userId, File file) throws IOException {
        // Sending a file requires the map-based post overload: text fields go in formParams and
        // the file under the field name file.
        Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", access_token);
        formParams.put("userId", userId);
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        ResponseResult<User> responseResult = post(UserClientServiceURL.UPLOAD_USER_SELF_PIC, formParams, files, USER_TYPE);
        return responseResult;
    }


    /**
     * 上传头像
     *
     * @param access_token
     * @param userId
     * @param file
     * @return
     * @throws IOException
     */
    public ResponseResult<User> uploadHead(String access_token, String userId, File file) throws IOException {
        // Identical to uploadUserSelfPic apart from the URL, so field names must be kept in step.
        Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", access_token);
        formParams.put("userId", userId);
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        ResponseResult<User> responseResult = post(UserClientServiceURL.UPLOAD_HEAD, formParams, files, USER_TYPE);
        return responseResult;
    }

    @Override
    public String httpFailure(int code) {
        // For code 404 this returns the JSON text {"result":{"code":"404"}}; the status is stored
        // as a string, not a number, nested under result.
        JsonObject responseResult = new JsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("code", code + "");
        responseResult.add("result", result);
        return responseResult.toString();
    }
}
