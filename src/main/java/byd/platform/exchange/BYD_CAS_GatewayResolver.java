/*
 * CAS gateway resolver that remembers a request's parameters across the gateway round trip.
 * storeGatewayInformation saves a copy of the parameter map in the session under a key built from
 * the service URL. hasGatewayedAlready treats the presence of that entry as the mark of a
 * completed gateway and deletes the entry, so the next check for the same URL answers false. It
 * then puts the saved parameters back onto the request as attributes.
 */
package byd.platform.exchange;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.GatewayResolver;

public class BYD_CAS_GatewayResolver implements GatewayResolver {

    private static final String ORIGINAL_PARAMS = "BYD_ORIGINAL_PARAMS";

    public boolean hasGatewayedAlready(HttpServletRequest request, String serviceUrl) {

        HttpSession session = request.getSession(false);
        if (session == null) {
            return false;
        }

        String paramKey = getParamKey(request, serviceUrl);
        Map<String, Object> originalParams = (Map) session.getAttribute(paramKey);

        // The presence of the saved map decides the answer, not its contents, so an empty
        // parameter map still counts as gatewayed.
        boolean gatewayed = originalParams != null;

        // 此操作不能删除
        session.removeAttribute(paramKey);

        if (gatewayed) {
            // 已存在于request属性中的键不再覆盖
            Enumeration attributes = request.getAttributeNames();
            while (attributes.hasMoreElements()) {
                String key = attributes.nextElement().toString();

                // Dropping clashing names from the saved map keeps any attribute already set on
                // this request.
                if (originalParams.containsKey(key)) {
                    originalParams.remove(key);
                }
            }

            //将属性内容还是放回到request中
            for (Map.Entry<String, Object> entry : originalParams.entrySet()) {
                // The values come from getParameterMap, so each restored attribute holds the
                // String[] of the original parameter.
                request.setAttribute(entry.getKey(), entry.getValue());
            }
        }

        return gatewayed;
    }

    /**
     * Only the service URL varies the key and the request argument is unused, so a session holds
     * one saved map per service URL.
     */
    private String getParamKey(HttpServletRequest request, String serviceUrl) {
        return ORIGINAL_PARAMS + serviceUrl;
    }

    public String storeGatewayInformation(HttpServletRequest request, String serviceUrl) {

        //不存放key，而且原封不动的保存这个数据
        Map originalParams = request.getParameterMap();

        //将数据装载起来&覆盖前一次认证的数据
        request.getSession(true).setAttribute(getParamKey(request, serviceUrl), new HashMap(originalParams));

        // Storing a fresh HashMap copy replaces any earlier entry for the same URL. The URL is
        // returned unchanged.
        return serviceUrl;
    }
}
