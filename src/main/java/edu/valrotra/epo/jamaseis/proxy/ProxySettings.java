/*
 * Builds, once when the class loads, fixed groups of proxy settings for FTP, general credentials,
 * HTTP/HTTPS and SOCKS. Each setting ties a localized label from TextHandler to one or more system
 * property keys. Every setting passes through add as it is created, so the shared list holds all
 * of them in declaration order: FTP, general, HTTP, then SOCKS. getProxySettings exposes that list
 * for iteration.
 */
package edu.valrotra.epo.jamaseis.proxy;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.ArrayList;
import java.util.List;

public class ProxySettings {
    public static final ProxySetting[] FTP_PROXY_SETTINGS;
    public static final ProxySetting[] GENERAL_PROXY_SETTINGS;
    public static final ProxySetting[] HTTP_PROXY_SETTINGS;
    /**
     * These two keys are read when the static block runs, so assigning a new value to them
     * afterwards does not change the settings already built.
     */
    public static String PROXY_PASSWORD_KEY = "java.net.socks.password";
    public static String PROXY_USERNAME_KEY = "java.net.socks.username";
    /**
     * This must be declared above the static block because static initializers run in textual
     * order; otherwise add would be called on a null list.
     */
    private static final List<ProxySetting> proxySettings = new ArrayList<>();
    public static final ProxySetting[] SOCKS_PROXY_SETTINGS;

    static {
// -Dftp.proxyHost=your-proxy-host -Dftp.proxyPort=port-number
        FTP_PROXY_SETTINGS = new ProxySetting[] {
            add(new ProxySetting(TextHandler.getInstance().get("FTP_PROXY_ADDRESS"), ProxySetting.ValueType.ADDRESS, "ftp.proxyHost", "ftp.proxyPort")),
            add(new ProxySetting(TextHandler.getInstance().get("FTP_NON_PROXY_HOSTS"), ProxySetting.ValueType.TEXT, "ftp.nonProxyHosts"))
            };
        GENERAL_PROXY_SETTINGS = new ProxySetting[] { add(new ProxySetting(TextHandler.getInstance().get("PROXY_USER_NAME"), ProxySetting.ValueType.TEXT, PROXY_USERNAME_KEY)),
            add(new ProxySetting(TextHandler.getInstance().get("PROXY_PASSWORD"), ProxySetting.ValueType.PASSWORD, PROXY_PASSWORD_KEY)),
            add(new ProxySetting(TextHandler.getInstance().get("USE_SYSTEM_PROXIES"), ProxySetting.ValueType.BOOLEAN, "java.net.useSystemProxies")),
            };
// -Dhttp.proxyHost=your-proxy-host -Dhttp.proxyPort=port-number
        HTTP_PROXY_SETTINGS = new ProxySetting[] {
            add(new ProxySetting(TextHandler.getInstance().get("HTTP_PROXY_ADDRESS"), ProxySetting.ValueType.ADDRESS,
                "http.proxyHost", "http.proxyPort",
                "https.proxyHost", "https.proxyPort")),
            add(new ProxySetting(TextHandler.getInstance().get("HTTP_NON_PROXY_HOSTS"), ProxySetting.ValueType.TEXT, "http.nonProxyHosts"))
            };
// -DsocksProxyHost=your-proxy-host -DsocksProxyPort=port-number
        SOCKS_PROXY_SETTINGS = new ProxySetting[] {
            add(new ProxySetting(TextHandler.getInstance().get("SOCKS_PROXY_ADDRESS"), ProxySetting.ValueType.ADDRESS, "socksProxyHost", "socksProxyPort"))
            };
    }

    /**
     * Returns its argument so each setting can be registered inline inside an array initializer.
     */
    private static ProxySetting add(final ProxySetting proxySetting) {
        proxySettings.add(proxySetting);
        return proxySetting;
    }

    /**
     * Returns the backing list itself, so callers see every registered setting in registration
     * order.
     */
    public static Iterable<ProxySetting> getProxySettings() {
        return proxySettings;
    }
}
