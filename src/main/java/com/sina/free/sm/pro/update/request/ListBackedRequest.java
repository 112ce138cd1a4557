/*
 * Builds only the mxml root; no request element or operation is added.
 */
package com.sina.free.sm.pro.update.request;

import java.util.ArrayList;

public class ListBackedRequest extends XmlRequest {

    public ListBackedRequest(ArrayList queue) {
        super();
    }
}
