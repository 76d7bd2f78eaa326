/*
 * Static helpers for servlet code. They cover reading request parameters while rejecting values
 * that contain any character in badChars, and reaching the session and cookies through the request
 * Spring binds to the current thread. They also unwrap reflection exceptions and build a per-app
 * cookie key from configuration, the server port and the application path. The no-request
 * overloads depend on getCurrentRequest and getCurrentResponse, so they work only while a request
 * is bound to the calling thread.
 */
package cn.fenrovex.agpflow.api.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WebHelper {


    static Logger log = LoggerFactory.getLogger(WebHelper.class);

    /**
     * Returns the message of the innermost exception found by getTagException, which may itself be
     * null.
     */
    public static String getExceptionMessage(Exception ex)
    {
        Exception npe = getTagException(ex);
        return npe.getMessage();
    }

    // Unwraps nested reflection exceptions down to the original cause.
    public static Exception getTagException(Exception ex) {
        Exception npe = ex;

        // The loop stops at the first wrapper whose target is not an Exception, such as an Error,
        // and returns that wrapper. For example, ITE(ITE(IOException)) yields the IOException,
        // while ITE(StackOverflowError) yields the ITE itself.
        while (npe instanceof InvocationTargetException
                && ((InvocationTargetException)npe).getTargetException() instanceof Exception) {
            npe = (Exception)((InvocationTargetException)npe).getTargetException();
        }
        return (npe);
    }

    public static String getUrl(javax.servlet.http.HttpServletRequest request) {
        if (StringUtils.isEmpty(request.getQueryString()))
            return request.getRequestURL() + "";

        return request.getRequestURL() + "?" + request.getQueryString();
    }

    public static Object getAttribute(HttpServletRequest request, String name) {
        return request.getAttribute(name);
    }

    /**
     * Looks up the name in this order: exact parameter name, then a case-insensitive parameter
     * name, then the request attribute. The bad-character check runs between the parameter lookups
     * and the attribute fallback.
     */
    public static String getParameter(javax.servlet.http.HttpServletRequest request, String name) {
        String str = request.getParameter(name);
        // Fall back to a case-insensitive match on the parameter name.
        if (StringUtils.isEmpty(str) && StringUtils.isEmpty(str)) {
            for(Enumeration<String> ens = request.getParameterNames();ens.hasMoreElements();){
                String n= ens.nextElement();
                if(n.equalsIgnoreCase(name)){
                    str = request.getParameter(n);
                    break;
                }
            }
        }
        // A value such as "1;2" or "a,b" throws AppException naming the parameter. Null or empty
        // values pass through to the attribute fallback.
        if (str != null && !str.isEmpty() && StringUtils.indexOf(str, badChars) >= 0)
            throw new AppException("BadHttpArgument 参数" + name + " 值无效!");

        if (str == null || str.isEmpty()) {
            str = Convert.toString(request.getAttribute(name));
        }

        return str;
    }

    /**
     * Same nine-character test as the parameter readers, but the exception message quotes the text
     * itself. Null and empty text pass.
     */
    public static void checkBadChar(String text) {
        if (text != null && !text.isEmpty() && StringUtils.indexOf(text, badChars) >= 0)
            throw new AppException("参数" + text + " 值非法!");
    }

    /**
     * Returns null when no request is bound to the thread, for example on threads outside request
     * handling.
     */
    public static HttpServletRequest getCurrentRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null)
            return null;
        return attributes.getRequest();
    }

    public static HttpServletResponse getCurrentResponse() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes.getResponse();
    }

    /**
     * Uses the servlet getSession(), which creates a session when none exists, so reading an
     * attribute can start a session.
     */
    public static Object GetSession(HttpServletRequest request, String name) {
        return request.getSession().getAttribute(name);
    }

    public static void SetSession(HttpServletRequest request, String name, Object obj) {
        request.getSession().setAttribute(name, obj);
    }

    public static Object GetSession(String name) {
        HttpServletRequest request = getCurrentRequest();
        return request.getSession().getAttribute(name);
    }

    public static void SetSession(String name, Object obj) {
        HttpServletRequest request = getCurrentRequest();
        request.getSession().setAttribute(name, obj);
    }

    public static void RemoveSession(String name) {
        HttpServletRequest request = getCurrentRequest();
        request.getSession().removeAttribute(name);
    }

    public static Cookie[] GetCookies() {

        HttpServletRequest request = getCurrentRequest();
        return request.getCookies();
    }

    public static void AddCookie(String name, String value) {
        HttpServletResponse response = getCurrentResponse();
        response.addCookie(new Cookie(name, value));
    }

    public static String GetCookie(String name, String defaultValue) {
        HttpServletRequest request = getCurrentRequest();
        return getCookie(request, name, defaultValue);
    }

    /**
     * A null request falls back to the thread-bound one. A request with no cookies returns the
     * default. Otherwise the first cookie whose name matches key exactly, with case counting,
     * supplies the value.
     */
    public static String getCookie(HttpServletRequest request, String key, String defaultValue) {
        if (request == null)
            request = getCurrentRequest();
        if(request.getCookies() == null)
            return defaultValue;
        for (Cookie c : request.getCookies()) {
            if (c.getName().equals(key)) {
                return c.getValue();
            }
        }
        return defaultValue;
    }

    /**
     * Nine characters that make a parameter value invalid for getParameter, GetValue and
     * checkBadChar.
     */
    private static final char[] badChars = new char[] { ',', '(', ')', '"', '<', '>', '&', ';', '+' };

    public static String GetValue(javax.servlet.http.HttpServletRequest request , String key) {
        return GetValue(request, key, false);
    }

    /**
     * Reads only the exact parameter name, with no case-insensitive or attribute fallback. Null or
     * empty values are returned unchecked, and any other value containing a badChars character
     * throws AppException.
     */
    public static String GetValue(javax.servlet.http.HttpServletRequest request, String key, boolean queryOnly) {
        String value = null;
        value = request.getParameter(key);
        if (value == null || value.isEmpty()) {
            return value;
        }
        if (StringUtils.indexOf(value, badChars) >= 0)
            throw new AppException("BadHttpArgument 参数" + key + " 值无效!");
        return value;
    }

    /**
     * Builds the key in steps. A blank appId becomes the current app id, or "default" if that is
     * blank too. A configured SystemPrefixKey that differs from appId wins outright: "sys" with
     * key "token" gives "sys_token". Without a bound request the result is appId_keyName.
     * Otherwise the port and application path are added: on port 8080, with a path "/web/crm" and
     * appId "crm", it gives "P8080_.web.crm_crm_token".
     */
    public static String getAppCookieKey(String appId, String keyName) {
        HttpServletRequest request;
        int port;
        String vPath;
        String temp;
        if (StringUtils.isBlank(appId)) {
            appId = AppContext.getCurrentAppId();
        }
        if (StringUtils.isBlank(appId)) {
            appId = "default";
        }
        String valCode = ConfigManager.getProperty("SystemPrefixKey");
        if (!StringUtils.isBlank(valCode) && !appId.equals(valCode)) {
            return valCode + "_" + keyName;
        }
        request = WebHelper.getCurrentRequest();
        if (request == null) {
            return appId + "_" + keyName;
        }
        port = request.getServerPort();
        // Slashes and backslashes become dots and colons are dropped, so "C:\app" becomes "C.app",
        // keeping the key free of path separators.
        vPath = PathFileHelper.getApplicationPath(appId, true).replace('\\', '.').replace('/', '.');
        vPath = vPath.replace(":", "");
        // Port 80 adds no prefix, so on port 80 the example above becomes ".web.crm_crm_token".
        temp = (port == 80 ? "" : "P" + port + "_");
        if (!StringUtils.isBlank(vPath)) {
            return temp + vPath + "_" + appId + "_" + keyName;
        }
        return temp + appId + "_" + keyName;
    }
}
