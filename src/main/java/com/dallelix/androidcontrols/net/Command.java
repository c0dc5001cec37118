package com.dallelix.androidcontrols.net;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Webservice Command
 * 
 * 
 */
public abstract class Command implements Serializable {
    /**
     * result will call this method after getting bean Object
     *
     * @param in
     * @return
     * @throws Exception
     */
    public abstract BaseBean handleResponse(InputStream in) throws Exception;

    /**
     * Identifier
     *
     * @return
     */
    public abstract long getCommandId();

    /**
     * return request entity. return null if you are using get method
     *
     * @return
     * @throws Exception
     */
    public abstract HttpEntity getEntity() throws Exception;

    /**
     * get the request url
     *
     * @return
     */
    public abstract String getRequestUrl();

    /**
     * get extra http headers
     *
     * @return
     */
    public HashMap<String, String> getExtraHeaders() {
        // A fresh map per call, so callers may add or change entries without affecting other
        // commands.
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("Content-Type", "application/json");
        return extra;

    }

    /**
     * post commands, this will be executed after response returns.
     *
     * @param result
     * @return
     */
    public List<SubCommand> getPostCommands(BaseBean result) {
        // Null means no post commands; the service checks for null before looping.
        return null;
    }

    public List<SubCommand> getPreCommands() {
        return null;
    }

    /**
     * Receives each pre command's result in list order, before the main request is sent.
     */
    public void handlePreCommand(SubCommand subCommand, Serializable result) {

    }

    public void handlePostCommand(BaseBean myResult, SubCommand cmd,
                                  Serializable result) {

    }

}
