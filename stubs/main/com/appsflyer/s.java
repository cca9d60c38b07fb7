/*
 * Stand-in for the attribution SDK's s (outside code that can't be had): the callback type b through
 * which a deep-link attribution, or its failure, arrives.
 */
package com.appsflyer;

import java.util.Map;

final class s {
    interface b {
        void ॱ(Map<String, String> attributionInfo);

        void ॱ(String error);
    }
}
