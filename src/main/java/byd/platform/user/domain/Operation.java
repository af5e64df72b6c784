/*
 * Describes one user operation: the resource and action it targets, the request data, and the live
 * servlet request and response.
 */
package byd.platform.user.domain;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户的一次操作：资源、动作及请求数据
 */
public class Operation {

    private String resource;
    private String action;
    /**
     * Raw Map, so its key and value types are not checked here.
     */
    private Map requestData;
    /**
     * Holds the container's own request and response objects, so a handler given this Operation
     * can read the HTTP exchange and write its reply.
     */
    private HttpServletRequest request;
    private HttpServletResponse response;

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRequestData(Map requestData) {
        this.requestData = requestData;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }
}
