package model;

/**
 * Wi-Fi 扫描结果项；connected 为 "Y" 表示当前连接
 */
public class WifiItem {
    public String ssid;
    public String bssid;
    public String connected;
}
