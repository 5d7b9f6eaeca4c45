package com.atomikos.j2ee.admin.config;

import java.io.Serializable;

/**
 * Transfer record for one resource link of an application: the global resource it points to,
 * the local name the application uses for it, and its type.
 */

public class LinkTO implements Serializable{

    private String globalName;
    private String localName;
    private String type;

    public String getGlobalName() {
        return globalName;
    }

    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
