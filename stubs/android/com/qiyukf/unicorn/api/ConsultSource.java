// Stand-in for the Qiyu customer-service SDK (com.qiyukf): where a consultation was started from.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    private final String uri;
    private final String title;
    private final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
