/*
 * Request bodies for the SDK server, written as nested static classes that offer setters only,
 * since Gson reads the private fields itself by reflection. CpOrder nests Product, Role and
 * Server, so one order body comes out as a JSON object with three inner objects.
 * VelvonexStatisticsUtil puts a Bean.User into its request parameters next to the event list. Any
 * field whose setter is never called stays null and is left out of the JSON.
 */
package com.velvonex.base.network;

import com.google.gson.annotations.SerializedName;

/**
 * The request bodies HttpHelper fills; Gson writes them with the protocol's snake_case names and
 * leaves out what was not set.
 */
public class Bean {

    /**
     * Account fields for the user-related calls; a call sets only the fields it needs and the rest
     * are omitted from the body.
     */
    public static class User {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("password")
        private String password;
        @SerializedName("new_password")
        private String newPassword;
        @SerializedName("mobile_phone")
        private String mobilePhone;
        @SerializedName("verify_code")
        private String verifyCode;
        @SerializedName("real_name")
        private String realName;
        @SerializedName("id_card")
        private String idCard;
        @SerializedName("area_code")
        private String areaCode;
        /**
         * Boxed Integer so it can stay null and be left out of the body; a primitive int would
         * always be written, as 0 when unset.
         */
        @SerializedName("age")
        private Integer age;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        /**
         * Takes a primitive and autoboxes it, so once this is called the age is always sent, even
         * when it is 0.
         */
        public void setAge(int age) {
            this.age = age;
        }
    }

    /**
     * Body that carries only the access token, written as {"access_token": ...}.
     */
    public static class VelvonexToken {
        @SerializedName("access_token")
        private String accessToken;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    /**
     * Every value is a string, so a caller copying from the bean Role must turn numbers into text,
     * for example power 1200000 into "1200000".
     */
    public static class Role {
        @SerializedName("role_id")
        private String roleId;
        @SerializedName("role_name")
        private String roleName;
        @SerializedName("role_level")
        private String roleLevel;
        @SerializedName("career_level")
        private String careerLevel;
        @SerializedName("power")
        private String power;
        @SerializedName("vip_level")
        private String vipLevel;

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public void setCareerLevel(String careerLevel) {
            this.careerLevel = careerLevel;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public void setVipLevel(String vipLevel) {
            this.vipLevel = vipLevel;
        }
    }

    /**
     * Written as its own object under "server" when nested in CpOrder.
     */
    public static class Server {
        @SerializedName("server_id")
        private String serverId;
        @SerializedName("server_name")
        private String serverName;

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }
    }

    /**
     * Written as its own object under "product" when nested in CpOrder.
     */
    public static class Product {
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_name")
        private String productName;
        /**
         * A string, so a count of 1 is sent as "1", not as a JSON number.
         */
        @SerializedName("product_count")
        private String productCount;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductCount(String productCount) {
            this.productCount = productCount;
        }
    }

    /**
     * The order body: with only the order number and product id set it comes out as
     * {"cp_order_no":"A1","product":{"product_id":"p1"}}, leaving out the unset keys.
     */
    public static class CpOrder {
        @SerializedName("cp_order_no")
        private String cpOrderNo;
        @SerializedName("notify_url")
        private String notifyUrl;
        /**
         * Money travels as text; this class does not format or check it.
         */
        @SerializedName("cp_money")
        private String cpMoney;
        @SerializedName("cp_currency")
        private String cpCurrency;
        /**
         * Role and server are filled through their own setters and nested the same way.
         */
        @SerializedName("product")
        private Product product;
        @SerializedName("role")
        private Role role;
        @SerializedName("server")
        private Server server;

        public void setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public void setCpMoney(String cpMoney) {
            this.cpMoney = cpMoney;
        }

        public void setCpCurrency(String cpCurrency) {
            this.cpCurrency = cpCurrency;
        }

        public void setProduct(Product product) {
            this.product = product;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public void setServer(Server server) {
            this.server = server;
        }
    }
}
