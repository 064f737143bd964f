package model;

/**
 * 当前登录的客户信息
 */
public class CustomerInfo {
    public static String custId;
    public static String compId;
}
